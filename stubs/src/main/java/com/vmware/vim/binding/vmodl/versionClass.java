/*
 * Stand-in for the VMODL binding annotation com.vmware.vim.binding.vmodl.versionClass of the web-service
 * framework (not to be had): names the version a type or member belongs to.
 */
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface versionClass {
   Class<?> value();
}
