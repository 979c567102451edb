package norvenex.v6;

import norvenex.Parameters;

public class DataObjectRoot 
{
	// Instanta parinte
	ValidatorImpl _validator;
	// Parametrii
	Parameters _params;
	// Parintele ierarhic
	DataObjectRoot _parent;
	// Lista de atribute conforme cu schema 
	Object _attribFullList[];
	
	public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent, int attribCount)
	{
		_validator = validator;
		_parent = parent;
		_params = (Parameters)_validator.getParams();
		
		// A count of 0 is raised to 1 so the list always has at least one slot.
		if(attribCount == 0)
			attribCount = 1; // pentru a evita cazul in care declararea listei sa fie eronata
		
		_attribFullList = new Object[attribCount];
		for(int i=0; i < attribCount; i++)
			_attribFullList[i] = null;				
	}

	public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent)
	{
		this(validator, parent, 1);
	}

	/* metoda este apelata la startVaidationTag */
	protected void startValidation(int idTag)
	{
		// idTag indexes _attribFullList and must be below the attribCount given to the
		// constructor.
		_validator.initializeAtribList(_attribFullList[idTag]);
	}
	
	/* metoda este apelata la endVaidationTag, etapa endCheck */
	protected void endValidation(int idTag)
	{
		Object fullList = _validator.finalizeAttribCheck();
		// A null result keeps the list stored earlier for that tag.
		if(fullList != null)
	    {
			_attribFullList[idTag] = fullList;
	    }
	}

	public void setParent(DataObjectRoot parent)
	{
		_parent = parent;
	}
	
	public void setParams()
	{
		_params = (Parameters)_validator.getParams();
	}	
}
