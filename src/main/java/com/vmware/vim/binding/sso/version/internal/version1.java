/*
 * Declares a runtime-retained annotation type that marks internal SSO bindings, carrying version
 * id version1 and wsdl name internalsso, and lists version0 and the public sso version1 marker as
 * compatible.
 */
package com.vmware.vim.binding.sso.version.internal;

import com.vmware.vim.binding.vmodl.compatible;
import com.vmware.vim.binding.vmodl.internal;
import com.vmware.vim.binding.vmodl.version.version0;
import com.vmware.vim.binding.vmodl.versionId;
import com.vmware.vim.binding.vmodl.wsdlName;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * RUNTIME retention keeps this marker and its metadata readable through reflection.
 */
@versionId("version1")
@wsdlName("internalsso")
@internal
@compatible({version0.class, com.vmware.vim.binding.sso.version.version1.class})
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface version1 {
}
