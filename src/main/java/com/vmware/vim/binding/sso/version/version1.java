/*
 * Declares the public SSO version marker, id version1 and wsdl name sso, that binding types and
 * members reference through versionClass.
 */
package com.vmware.vim.binding.sso.version;

import com.vmware.vim.binding.vmodl.compatible;
import com.vmware.vim.binding.vmodl.version.version0;
import com.vmware.vim.binding.vmodl.versionId;
import com.vmware.vim.binding.vmodl.wsdlName;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Lists only version0 as compatible, whereas the internal marker also lists this one.
 */
@versionId("version1")
@wsdlName("sso")
@compatible(version0.class)
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface version1 {
}
