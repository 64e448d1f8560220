/*
 * Java copies of GSS-API status, usage and status-type constants, plus native OID structures for
 * name types and mechanisms, used when calling LibGssApi and decoding its results.
 */
package com.vmware.vim.sso.authnplugin.ffi;

import com.vmware.vim.sso.authnplugin.SPNegoConstants;

public class Constants {

    public static final int GSS_C_INDEFINITE = -1;
    public static final int GSS_S_COMPLETE = 0;
    public static final int GSS_S_CONTINUE_NEEDED = 1;
    public static final int GSS_C_ROUTINE_ERROR_OFFSET = 16;
    /**
     * 0xff << 16 is 0x00ff0000, the routine error byte that GssHelper.gssErrorCode keeps.
     */
    public static final int GSS_C_ROUTINE_ERROR_MASK = 0xff << GSS_C_ROUTINE_ERROR_OFFSET;
    public static final int GSS_S_DUPLICATE_ELEMENT = 17 << GSS_C_ROUTINE_ERROR_OFFSET;

    public static final int GSS_C_BOTH = 0;
    public static final int GSS_C_INITIATE = 1;
    public static final int GSS_C_ACCEPT = 2;

    // Status code type bindings
    public static final int GSS_C_GSS_CODE = 1;
    public static final int GSS_C_MECH_CODE = 2;

    // OID bindings
    public static final GssOid GSS_C_NT_HOSTBASED_SERVICE =
       new GssOid(new byte[] {42, -122, 72, -122, -9, 18, 1, 2, 1, 4});
    /**
     * Built from the Oid values in SPNegoConstants; GssOid drops their DER tag and length bytes.
     */
    public static final GssOid GSS_KRB5_NT_PRINCIPAL_NAME =
       new GssOid(SPNegoConstants.KRB5_NT_PRINCIPAL_NAME);
    public static final GssOid gss_mech_krb5 =
         new GssOid(SPNegoConstants.GSS_MECH_KERBEROS5);
    public static final GssOid gss_mech_ntlmssp =
         new GssOid(SPNegoConstants.GSS_MECH_NTLMSSP);
}
