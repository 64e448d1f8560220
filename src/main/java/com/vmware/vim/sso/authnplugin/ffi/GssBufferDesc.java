/*
 * Java mirror of the native GSS buffer descriptor, a length plus a pointer, used both for tokens
 * built from Java bytes and for buffers the library fills.
 */
package com.vmware.vim.sso.authnplugin.ffi;

import com.sun.jna.Memory;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

public class GssBufferDesc extends Structure {
   public NativeLong length;
   public Pointer value;

   public GssBufferDesc()
   {
      length = new NativeLong(0);
      value = null;
   }

   public GssBufferDesc(String s)
   {
      // Uses the platform default charset.
      this(s.getBytes());
   }

   public GssBufferDesc(byte[] bytes)
   {
      final Memory value = new Memory(bytes.length);
      value.write(0, bytes, 0, bytes.length);
      this.length = new NativeLong(bytes.length);
      this.value = value;
   }

   @Override
   public String toString()
   {
      return new String(toByteArray());
   }

   public byte[] toByteArray() {
      // A null pointer reads as empty; otherwise length bytes are copied out of native memory.
      return (this.value == null)
         ? new byte[0]
         : this.value.getByteArray(0, this.length.intValue());
   }
}
