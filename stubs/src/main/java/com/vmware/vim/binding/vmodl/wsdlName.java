/*
 * Stand-in for the VMODL binding annotation com.vmware.vim.binding.vmodl.wsdlName of the web-service
 * framework (not to be had): gives the WSDL name of a type or method.
 */
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface wsdlName {
   String value();
}
