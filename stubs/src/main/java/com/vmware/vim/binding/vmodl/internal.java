/*
 * Stand-in for the VMODL binding annotation com.vmware.vim.binding.vmodl.internal of the web-service
 * framework (not to be had): marks an internal version.
 */
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface internal {
}
