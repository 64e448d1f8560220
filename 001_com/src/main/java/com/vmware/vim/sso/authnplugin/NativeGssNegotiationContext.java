/*
 * Performs server-side SPNEGO acceptance through a native GSS-API library reached via the
 * LibGssApi binding. With no service names, the constructor acquires default acceptor credentials
 * for Kerberos and NTLM SSP. With names, it builds a Kerberos credential name by name using
 * gss_add_cred. negotiate runs gss_accept_sec_context against a context handle held in a
 * one-element array, so the native call creates it on the first leg and updates it on later ones.
 * When the major status is zero, the peer name is mapped to a user id by its name type. dispose,
 * and finalize as a fallback, release the credential and the context.
 */
package com.vmware.vim.sso.authnplugin;

import com.vmware.vim.sso.authnplugin.ffi.Constants;
import com.vmware.vim.sso.authnplugin.ffi.GssBufferDesc;
import com.vmware.vim.sso.authnplugin.ffi.GssHelper;
import com.vmware.vim.sso.authnplugin.ffi.GssOid;
import com.vmware.vim.sso.authnplugin.ffi.GssOidSet;
import com.vmware.vim.sso.authnplugin.ffi.LibGssApi;
import com.vmware.vim.sso.authnplugin.ffi.Typedef;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

// Some ordinal numbers are strongly modeled after the GSSAPI declarations.
public class NativeGssNegotiationContext implements NegotiationContext {

   private static final Log log = LogFactory.getLog(NativeGssNegotiationContext.class);

   /**
    * The API used to perform the negotiation.
    */
   private final LibGssApi _api;
   private final GssHelper _apiHelper;
   private Typedef.GssCredIdT _serviceCred;
   /**
    * A one-element array used as an in/out handle for the native calls; the array itself being
    * null marks the instance as disposed.
    */
   private Typedef.GssCtxIdT[] _context;

   public NativeGssNegotiationContext(LibGssApi gssApi, String[] serviceNames)
         throws NegotiationException {
      if (serviceNames != null && serviceNames.length == 0) {
      }
      this._api = gssApi;
      this._apiHelper = new GssHelper(this._api);
      // Slot 0 starts as null (no context), so the first accept call creates the security context
      // and writes its handle back.
      this._context = new Typedef.GssCtxIdT[] { null };
      // For example, an empty name list takes the default credentials, while { "HTTP/host@REALM" }
      // builds a Kerberos-only credential for that principal.
      this._serviceCred = (serviceNames.length == 0)
         ? getDefaultAcceptorCredentials()
         : getAcceptorCredForNames(serviceNames);
   }

   public NegotiationResult negotiate(byte[] clientToken) throws NegotiationException {
      if (_context == null) {
         throw new IllegalStateException("Cannot `negotate' with disposed context");
      }

      GssBufferDesc[] clientBuffer = new GssBufferDesc[] { new GssBufferDesc(clientToken) };

      GssBufferDesc[] serverBuffer = new GssBufferDesc[] { null };
      Typedef.GssNameT[] srcName = new Typedef.GssNameT[] { null };
      try {
         GssOid[] effectiveMech = new GssOid[] { null };

         int minor[] = { 0 };
         log.trace("Begin gss_accept_sec_context");
         // Arguments follow the gss_accept_sec_context order; the nulls are channel bindings,
         // returned flags, time remaining and delegated credential, none of which are used.
         int major = _api.gss_accept_sec_context(
            minor, _context, _serviceCred, clientBuffer, null,
            srcName, effectiveMech, serverBuffer, null, null, null
         );
         // The status is checked before any output slot is read.
         _apiHelper.checkStatus("gss_accept_sec_context", major, minor[0]);

         // A missing output token becomes an empty array, so the result never carries a null
         // server leg.
         byte[] serverLeg = (serverBuffer[0] != null) ? serverBuffer[0].toByteArray() : new byte[0];
         Oid mech = (effectiveMech[0] != null) ? effectiveMech[0].toOid() : null;
         // Major 0 is GSS_S_COMPLETE; a continue-needed status has a nonzero major, so it yields
         // no user and the caller must send serverLeg back.
         NegotiationResult.UserId authnUser = (major == 0) ? getAuthenticatedUserId(srcName[0], mech) : null;
         return new NegotiationResult(serverLeg, mech, authnUser);
      } finally {
         // In finally, so the native output buffer and source name are freed even when the status
         // check throws.
         _api.gss_release_buffer(new int[] { 0 }, serverBuffer);
         _api.gss_release_name(new int[] { 0 }, srcName);
      }
   }

   public void dispose() {
      // The null check makes dispose idempotent, so finalize after an explicit dispose does
      // nothing.
      if (_context != null) {
         // Both native handles are released before the fields are cleared, so the handles are
         // still available for the release calls.
         _api.gss_release_cred(new int[] { 0 }, new Typedef.GssCredIdT[] { _serviceCred });
         _api.gss_delete_sec_context(new int[] { 0 }, _context, null);
         _serviceCred = null;
         _context = null;
      }
   }

   @Override
   protected void finalize() {
      dispose();
   }
   /**
    * Retrieve the default acceptor credentials for the Kerberos and NTLM SSP mechanisms, used to accept the
    * SPNEGO token.
    */
   private Typedef.GssCredIdT getDefaultAcceptorCredentials() throws NegotiationException {
      Typedef.GssCredIdT[] credential = new Typedef.GssCredIdT[1];
      // The desired mechanism set is allocated natively and freed in the finally block on both
      // paths.
      GssOidSet[] desiredMechs = _apiHelper.createOidSet(
         new GssOid[] { Constants.gss_mech_krb5, Constants.gss_mech_ntlmssp }
      );
      try {
         int[] minor = new int[1];
         int major = _api.gss_acquire_cred(
            minor, null /* DESIRED_NAME */ , -1, desiredMechs[0], 2 /* GSS_C_ACCEPT */ ,
            credential, null, null
         );
         _apiHelper.checkStatus("gss_acquire_cred", major, minor[0]);
      } catch (NegotiationException e) {
         // A credential handle that may have been partly acquired is released before the exception
         // is rethrown.
         _api.gss_release_cred(new int[] { 0 }, credential);
         throw e;
      } finally {
         _api.gss_release_oid_set(new int[] { 0 }, desiredMechs);
      }
      return credential[0];
   }

   /**
    * The first name creates the credential and later names are added to it; if any step fails,
    * whatever was built so far is released.
    */
   private Typedef.GssCredIdT getAcceptorCredForNames(String[] names) throws NegotiationException {
      Typedef.GssCredIdT credential = null;
      try {
         for (String nameStr : names) {
            Typedef.GssNameT[] name = createName(nameStr, Constants.GSS_KRB5_NT_PRINCIPAL_NAME);
            try {
               log.trace("gss_add_cred for " + nameStr);
               credential = addCredential(credential, name[0]);
            } finally {
               // Each imported name is freed after its add, whether the add succeeded or not.
               _api.gss_release_name(new int[] { 0 }, name);
            }
         }
         return credential;
      } catch (NegotiationException e) {
         // no need to bother to check the status of the following call as the exception is fatal anyway
         if (credential != null) {
            _api.gss_release_cred(new int[] { 0 }, new Typedef.GssCredIdT[] { credential });
         }
         throw e;
      }
   }

   private Typedef.GssNameT[] createName(String sourceName, GssOid nameType)
         throws NegotiationException {
      // Each name string is imported as a Kerberos principal such as "HTTP/host@REALM".
      GssBufferDesc sourceNameBuffer = new GssBufferDesc(sourceName);
         Typedef.GssNameT[] name = new Typedef.GssNameT[] { null };
         int[] minor = { 0 };
         int major = _api.gss_import_name(minor, sourceNameBuffer, nameType, name);
         _apiHelper.checkStatus("gss_import_name", major, minor[0], null);
      return name;
   }

   /**
    * Upserts configured acceptor credential with another credential desired.
    */
   private Typedef.GssCredIdT addCredential(
      Typedef.GssCredIdT toCredential,
      Typedef.GssNameT desiredName) throws NegotiationException {
      assert desiredName != null;
      // With no credential yet, the native call writes a new handle into this slot; with a null
      // output slot, the name is added to toCredential in place.
      Typedef.GssCredIdT[] outputCredential = (toCredential == null) ? new Typedef.GssCredIdT[1] : null;
      int[] minor = { 0 };
      int major = _api.gss_add_cred(
         minor, toCredential, desiredName, Constants.gss_mech_krb5, 2 /* GSS_C_ACCEPT */ ,
         -1 /* GSS_C_INDEFINITE */ , -1, /* GSS_C_INDEFINITE */
         outputCredential, null, null, null
      );
      // A duplicate element, such as the same principal listed twice, is treated as success
      // instead of failing the whole build.
      if (GssHelper.gssErrorCode(major) == 0x110000 /* GSS_S_DUPLICATE_ELEMENT */) {
         log.trace("gss_add_cred: credential already available");
      } else {
         _apiHelper.checkStatus("gss_add_cred", major, minor[0]);
      }
      // Returns either the newly created handle or the one that was extended in place.
      return (toCredential == null) ? outputCredential[0] : toCredential;
   }

   /**
    * Extract the authenticated user-id among the results of the negotiation.
    */
   private NegotiationResult.UserId getAuthenticatedUserId(Typedef.GssNameT srcName, Oid AuthnMech)
         throws NegotiationException {
      assert srcName != null;
      assert AuthnMech != null;

      String nameString;
      Oid nameType;
      GssBufferDesc[] displayBuffer = new GssBufferDesc[] { null };
      try {
         GssOid[] displayedType = new GssOid[] { null };

         int minor[] = { 0 };
         // gss_display_name yields both the printable name and its name-type OID, and the mapping
         // below depends on that OID.
         int major = _api.gss_display_name(minor, srcName, displayBuffer, displayedType);
         _apiHelper.checkStatus("gss_display_name", major, minor[0]);

         nameString = displayBuffer[0].toString();
         nameType = displayedType[0].toOid();
         log.trace(String.format("gss context established with src_name = %s of type = %s",
            nameString, nameType.toString()));
      } finally {
         // Only the display buffer is released here; the caller owns srcName and releases it in
         // negotiate.
         _api.gss_release_buffer(new int[] { 0 }, displayBuffer);
      }
      return getAuthenticatedUserId(nameString, nameType, AuthnMech);
   }

   /**
    * Maps the displayed name to a user id: Kerberos principal names become UPNs, user names authenticated
    * through NTLM SSP become NT names; any other name type fails.
    */
   private NegotiationResult.UserId getAuthenticatedUserId(
      String nameString,
      Oid nameType,
      Oid authnMech) throws NegotiationException {
      assert nameString != null;
      assert nameType != null;
      assert authnMech != null;

      if (nameType.equals(SPNegoConstants.KRB5_NT_PRINCIPAL_NAME)) {
         return NegotiationResult.UserId.fromUpn(nameString);
      } else if (nameType.equals(GSSName.NT_USER_NAME) && authnMech.equals(SPNegoConstants.GSS_MECH_NTLMSSP)) {
         return NegotiationResult.UserId.fromNTName(nameString);
      } else {
         throw new NegotiationException(String.format(
               "Authentication succeeded but the username is of unknown type (%s for mechanism %s)",
               nameType.toString(), authnMech.toString()
         ));
      }
   }
}
