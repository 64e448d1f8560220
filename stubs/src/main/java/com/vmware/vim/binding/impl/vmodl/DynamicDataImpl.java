/*
 * Stand-in for com.vmware.vim.binding.impl.vmodl.DynamicDataImpl of the web-service framework (not
 * to be had): the base of the data objects passed in calls.
 */
package com.vmware.vim.binding.impl.vmodl;

import java.io.Serializable;

public class DynamicDataImpl implements Serializable {
   private static final long serialVersionUID = 1L;

   @Override
   public String toString() {
      return "com.vmware.vim.binding.impl.vmodl.DynamicDataImpl";
   }
}
