/*
 * Stand-in for com.vmware.vim.binding.vmodl.RuntimeFault of the web-service framework (not to be
 * had): a fault any call may report.
 */
package com.vmware.vim.binding.vmodl;

public class RuntimeFault extends MethodFault {
   private static final long serialVersionUID = 1L;
}
