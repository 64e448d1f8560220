/*
 * Stand-in for com.vmware.vim.binding.vmodl.fault.NotSupported of the web-service framework (not to be
 * had).
 */
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;

public class NotSupported extends RuntimeFault {
   private static final long serialVersionUID = 1L;
}
