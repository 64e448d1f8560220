/*
 * JNA binding to the native GSS-API library, with one method per C function of the same name. Each
 * method returns the major status, which GssHelper checks. One-element arrays act as C
 * out-parameters that the library fills: the minor status, handles, buffers and OID sets. Returned
 * buffers, names, credentials, contexts and OID sets are freed through the matching release call.
 */
package com.vmware.vim.sso.authnplugin.ffi;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.vmware.vim.sso.authnplugin.ffi.Typedef.GssCredIdT;
import com.vmware.vim.sso.authnplugin.ffi.Typedef.GssCtxIdT;
import com.vmware.vim.sso.authnplugin.ffi.Typedef.GssNameT;

public interface LibGssApi extends Library {
   /**
    * messageContext is read and rewritten: pass 0 first, and call again until it returns to 0.
    */
   public int gss_display_status(
      int[] minorStatus,
      int statusValue,
      int statusType,
      GssOid mechType,
      int[] messageContext,
      GssBufferDesc[] statusString);

   public int gss_display_name(
      int[] minorStatus,
      GssNameT inputName,
      GssBufferDesc[] outputNameBuffer,
      GssOid[] outputNameType);

   public int gss_import_name(
      int[] minorStatus,
      GssBufferDesc inputNameBuffer,
      GssOid inputNameType,
      GssNameT[] outputName);

   public int gss_release_name(int[] minorStatus, GssNameT[] name);

   public int gss_acquire_cred(
      int[] minorStatus,
      GssNameT desiredName,
      int timeReq,
      GssOidSet desiredMechs,
      int credUsage,
      GssCredIdT[] outputCredHandle,
      GssOidSet[] actualMechs,
      int[] timeRec);

   public int gss_add_cred(
      int[] minorStatus,
      GssCredIdT inputCredHandle,
      GssNameT desiredName,
      GssOid desiredMech,
      int credUsage,
      int initiatorTimeReq,
      int acceptorTimeReq,
      GssCredIdT[] outputCredHandle,
      GssOidSet[] actualMechs,
      int[] initiatorTimeRec,
      int[] acceptorTimeRec);

   public int gss_release_cred(
      int[] minorStatus,
      GssCredIdT[] credHandle);

   /**
    * contextHandle carries state across repeated calls for one negotiation. outputToken receives
    * the token for the peer.
    */
   public int gss_accept_sec_context(
      int[] minorStatus,
      GssCtxIdT[] contextHandle,
      GssCredIdT acceptorCredHandle,
      GssBufferDesc[] inputToken,
      Pointer chanBindings,
      GssNameT[] srcName,
      GssOid[] mechType,
      GssBufferDesc[] outputToken,
      int[] retFlags,
      int[] timeRec,
      GssCredIdT[] delegatedCredHandle);

   public int gss_delete_sec_context(
      int[] minorStatus,
      GssCtxIdT[] contextHandle,
      GssBufferDesc[] outputToken);

   public int gss_release_buffer(int[] minorStatus, GssBufferDesc[] buffer);

   public int gss_create_empty_oid_set(int[] minorStatus, GssOidSet[] oidSet);

   public int gss_add_oid_set_member(
      int[] minorStatus,
      GssOid memberOid,
      GssOidSet[] oidSet);

   public int gss_release_oid_set(
      int[] minorStatus,
      GssOidSet[] oidSet);

   /**
    * Returns its code directly, with no minor-status out-parameter.
    */
   public int krb5_gss_register_acceptor_identity(String identity);
}
