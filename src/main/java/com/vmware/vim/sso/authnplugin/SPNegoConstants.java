/*
 * JGSS Oid constants for the SPNEGO, Kerberos 5 and NTLMSSP mechanisms and the Kerberos principal
 * name type.
 */
package com.vmware.vim.sso.authnplugin;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

public class SPNegoConstants {

   public final static Oid GSS_MECH_SPNEGO = toOid("1.3.6.1.5.5.2");
   public final static Oid GSS_MECH_KERBEROS5 = toOid("1.2.840.113554.1.2.2");
   public final static Oid GSS_MECH_NTLMSSP = toOid("1.3.6.1.4.1.311.2.2.10");
   public final static Oid KRB5_NT_PRINCIPAL_NAME = toOid("1.2.840.113554.1.2.2.1");

   /**
    * Rethrows as unchecked, so a malformed string would fail class initialization.
    */
   private static Oid toOid(String name) {
      try {
         return new Oid(name);
      } catch (GSSException e) {
         throw new IllegalStateException(e);
      }
   }
}
