/*
 * Stand-in for com.vmware.vim.binding.vmodl.Binary of the web-service framework (not to be had): a
 * binary value carried whole in a call or reply.
 */
package com.vmware.vim.binding.vmodl;

import java.io.Serializable;

public final class Binary implements Serializable {
   private static final long serialVersionUID = 1L;

   private final byte[] data;

   public Binary(byte[] data) {
      this.data = data;
   }

   public byte[] getData() {
      return data;
   }

   @Override
   public String toString() {
      return "Binary[" + (data == null ? 0 : data.length) + " bytes]";
   }
}
