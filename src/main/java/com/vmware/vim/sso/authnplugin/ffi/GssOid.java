package com.vmware.vim.sso.authnplugin.ffi;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.vmware.vim.sso.authnplugin.NegotiationException;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

public class GssOid extends Structure implements Structure.ByReference {
   public int length;
   public Pointer elements;

   public GssOid()
   {
      this.length = 0;
      this.elements = null;
   }

   public GssOid(Oid oid)
   {
      byte[] der;
      try {
         // getDER returns tag, length and value; the native struct holds only the value bytes.
         der = oid.getDER();
      } catch (GSSException e) {
         throw new IllegalStateException(
            "Unexpected excpetion encoding Oid to DER", e);
      }
      // Skip the DER type and length bytes
      final int valueLength = der.length - 2;
      final Memory valueBytes = new Memory(valueLength);
      valueBytes.write(0, der, 2, valueLength);
      this.length = valueLength;
      this.elements = valueBytes;
   }

   /**
    * The bytes are taken as raw OID value bytes without tag or length.
    */
   public GssOid(byte[] gssOidBytes)
   {
      this.length = gssOidBytes.length;

      final Memory elements = new Memory(this.length);
      elements.write(0, gssOidBytes, 0, this.length);
      this.elements = elements;
   }

   public Oid toOid() throws NegotiationException
   {
      // Note that the Oid abstraction requires that the returned buffer
      // include the type and length bytes
      final byte[] der = new byte[length + 2];

      // OID type
      der[0] = 0x6;
      // Note that we assume that the OID length fits in one octet
      der[1] = (byte)length;

      // Take the OID elements from the struct & copy them to the DER
      byte[] value = this.elements.getByteArray(0, this.length);
      for (int i = 0; i < this.length; i++) {
         der[i + 2] = value[i];
      }

      try {
         return new Oid(der);
      } catch (GSSException e) {
         throw new NegotiationException(e);
      }
   }
}
