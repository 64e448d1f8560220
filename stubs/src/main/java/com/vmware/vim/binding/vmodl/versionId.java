/*
 * Stand-in for the VMODL binding annotation com.vmware.vim.binding.vmodl.versionId of the web-service
 * framework (not to be had): gives the identifier of a version.
 */
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface versionId {
   String value();
}
