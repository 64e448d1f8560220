/*
 * Stand-in for com.vmware.vim.binding.vmodl.version.version0 of the web-service framework (not to
 * be had): the base version every other version is compatible with.
 */
package com.vmware.vim.binding.vmodl.version;

import com.vmware.vim.binding.vmodl.versionId;
import com.vmware.vim.binding.vmodl.wsdlName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@versionId("version0")
@wsdlName("vmodl")
@Retention(RetentionPolicy.RUNTIME)
public @interface version0 {
}
