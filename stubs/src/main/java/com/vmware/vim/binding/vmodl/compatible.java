/*
 * Stand-in for the VMODL binding annotation com.vmware.vim.binding.vmodl.compatible of the web-service
 * framework (not to be had): names the versions a version is compatible with.
 */
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface compatible {
   Class<?>[] value();
}
