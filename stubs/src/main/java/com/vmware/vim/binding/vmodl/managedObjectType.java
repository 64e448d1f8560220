/*
 * Stand-in for the VMODL binding annotation com.vmware.vim.binding.vmodl.managedObjectType of the web-service
 * framework (not to be had): names the managed type a reference points to.
 */
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface managedObjectType {
   String value();
}
