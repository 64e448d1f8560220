/*
 * Stand-in for the VMODL binding annotation com.vmware.vim.binding.vmodl.data of the web-service
 * framework (not to be had): marks a data object type.
 */
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface data {
}
