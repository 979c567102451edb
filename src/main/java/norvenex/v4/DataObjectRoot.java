/*
 * Stores the attribute list the validator returns when a tag's check ends, hands it back when that
 * tag's next check starts, and caches the validator's parameters.
 */
package norvenex.v4;

import norvenex.Parameters;

public class DataObjectRoot {
   ValidatorImpl _validator;
   Parameters _params;
   DataObjectRoot _parent;
   // The attribute list kept for tag 0, the only tag.
   Object[] _attribFullList = new Object[1];

   public DataObjectRoot (ValidatorImpl validator, DataObjectRoot parent) {
      _validator = validator;
      _parent = parent;
      _params = (Parameters)_validator.getParams();
   }

   protected void startValidation(int idTag) {
      // Passes null on the first call, before any endValidation has stored a list.
      _validator.initializeAtribList(_attribFullList[idTag]);
   }

   protected void endValidation(int idTag) {
      Object fullList = _validator.finalizeAttribCheck();
      // A null result keeps the list already stored.
      if (fullList != null)
         _attribFullList[idTag] = fullList;
   }

   public void setParams() {
      _params = (Parameters)_validator.getParams();
   }
}
