/*
 * Stand-in for the VMODL binding annotation com.vmware.vim.binding.vmodl.propertyOrder of the web-service
 * framework (not to be had): gives the wire order of a data object's properties.
 */
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface propertyOrder {
   String[] value();
}
