/*
 * Stand-in for com.vmware.vim.vmomi.server.common.BindingInfo of the web-service framework (not to
 * be had): describes the transport a request came over.
 */
package com.vmware.vim.vmomi.server.common;

public interface BindingInfo {
}
