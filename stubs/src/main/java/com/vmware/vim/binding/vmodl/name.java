/*
 * Stand-in for the VMODL binding annotation com.vmware.vim.binding.vmodl.name of the web-service
 * framework (not to be had): gives the wire name of a parameter.
 */
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface name {
   String value();
}
