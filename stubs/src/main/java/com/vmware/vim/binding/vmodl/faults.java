/*
 * Stand-in for the VMODL binding annotation com.vmware.vim.binding.vmodl.faults of the web-service
 * framework (not to be had): lists the WSDL names of the faults a method may throw.
 */
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface faults {
   String[] value();
}
