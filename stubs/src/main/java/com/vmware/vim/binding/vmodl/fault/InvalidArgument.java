/*
 * Stand-in for com.vmware.vim.binding.vmodl.fault.InvalidArgument of the web-service framework (not
 * to be had): an argument of the call is not valid.
 */
package com.vmware.vim.binding.vmodl.fault;

public class InvalidArgument extends InvalidRequest {
   private static final long serialVersionUID = 1L;

   private String invalidProperty;

   public String getInvalidProperty() {
      return invalidProperty;
   }

   public void setInvalidProperty(String invalidProperty) {
      this.invalidProperty = invalidProperty;
   }
}
