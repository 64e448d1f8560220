/*
 * Stand-in for the VMODL binding annotation com.vmware.vim.binding.vmodl.map of the web-service
 * framework (not to be had): marks a map-valued property.
 */
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface map {
}
