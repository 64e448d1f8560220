/*
 * Stand-in for the VMODL binding annotation com.vmware.vim.binding.vmodl.list of the web-service
 * framework (not to be had): marks a list-valued property or parameter.
 */
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface list {
}
