/*
 * Stand-in for the VMODL binding annotation com.vmware.vim.binding.vmodl.privilege of the web-service
 * framework (not to be had): names the privilege a method requires; the authorizer reads it.
 */
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface privilege {
   String value();
}
