/*
 * Stand-in for com.vmware.vim.binding.vmodl.MethodFault of the web-service framework (not to be
 * had): the base of the faults a remote call reports.
 */
package com.vmware.vim.binding.vmodl;

public class MethodFault extends RuntimeException {
   private static final long serialVersionUID = 1L;

   private String message;
   private Throwable faultCause;

   public MethodFault() {
   }

   @Override
   public String getMessage() {
      return message;
   }

   public void setMessage(String message) {
      this.message = message;
   }

   public Throwable getFaultCause() {
      return faultCause;
   }

   public void setFaultCause(Throwable faultCause) {
      this.faultCause = faultCause;
   }

   @Override
   public String toString() {
      return getClass().getName() + ": message = " + message + ", faultCause = " + faultCause;
   }
}
