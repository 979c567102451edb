/*
 * Base for validated data objects: keeps the validator, its parameters, a parent link and one
 * attribute-list slot per tag id. startValidation hands a tag's slot to the validator, and
 * endValidation stores the validator's finalized list back in that slot, keeping the old list when
 * the validator returns null. The two calls therefore bracket each tag's checks.
 */
package norvenex.v5;

import norvenex.Parameters;

public class DataObjectRoot{

    ValidatorImpl _validator;
    Parameters _params;
    DataObjectRoot _parent;
    Object [] _attribFullList;
    
    public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent, int count){
        this._validator = validator;
        this._parent = parent;
        _params =(Parameters)_validator.getParams();
        // A count of zero still gets one slot, so idTag 0 stays usable.
        if (count == 0)
            count = 1;
        _attribFullList = new Object[count];
        for (int i = 0; i < count; i++){
            _attribFullList[i] = null;
        }

    }

    public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent){
        this(validator, parent, 1);
    }

    protected void startValidation(int idTag){
        _validator.initializeAtribList(_attribFullList[idTag]);
    }

    protected void endValidation(int idTag){
        Object fullList = _validator.finalizeAttribCheck();
        if (fullList != null)
            _attribFullList[idTag] = fullList;
    }
    public void setParent(DataObjectRoot parent){
        this._parent = parent;
    }
    public void setParams(){
        _params =(Parameters)_validator.getParams();
    }
}
