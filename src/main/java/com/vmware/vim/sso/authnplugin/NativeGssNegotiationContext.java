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

/**
 * An implementation of {@link NegotiationContext} that uses a native
 * GSS-API library through JNA.
 */
public class NativeGssNegotiationContext implements NegotiationContext {
   private final static Log log = LogFactory.getLog(NativeGssNegotiationContext.class);
   /**
    * Handles are passed in single-element arrays so the native calls can write the output back
    * into them.
    */
   private final LibGssApi _api;
   private final GssHelper _apiHelper;
   private Typedef.GssCredIdT _serviceCred;
   private Typedef.GssCtxIdT[] _context;

   /**
    * The GSS context handle is kept in a single-element array so that the
    * native calls can update it in place.
    */
   public NativeGssNegotiationContext(LibGssApi gssApi, String[] serviceNames) throws NegotiationException {
      ValidateUtil.validateNonNull("serviceNames", serviceNames);

      _api = gssApi;
      _apiHelper = new GssHelper(_api);
      _context = new Typedef.GssCtxIdT[] {null};

      // With no configured service names, credentials are acquired for the default acceptor
      // identity of any name.
      _serviceCred = (serviceNames.length == 0) ? getDefaultAcceptorCredentials() :
                                                  getAcceptorCredForNames(serviceNames);
   }

   @Override
   public NegotiationResult negotiate(byte[] clientToken) throws NegotiationException {
      if (_context == null)
         throw new IllegalStateException("Cannot `negotate' with disposed context");

      final GssBufferDesc[] clientBuffer = new GssBufferDesc[] {new GssBufferDesc(clientToken)};
      final GssBufferDesc[] serverBuffer = new GssBufferDesc[] {null};
      final Typedef.GssNameT[] srcName = new Typedef.GssNameT[] {null};

      try {
         GssOid[] effectiveMech = new GssOid[] {null};
         log.trace("Begin gss_accept_sec_context");
         int[] minor = {0};
         // _context starts holding null for the first leg; the native call fills in the handle,
         // which later legs reuse.
         int major = _api.gss_accept_sec_context(minor,            // minor status result
                  _context,            // previous or empty context
                  _serviceCred,        // service credentials
                  clientBuffer,        // client input token
                  null,                // OPTIONAL: tag matching (null)
                  srcName,             // OPTIONAL: source user name
                  effectiveMech,       // OPTIONAL: effective mech Id if output enabled
                  serverBuffer,        // the handler of the returned output token
                  null,                // OPTIONAL: null
                  null,                // OPTIONAL: null
                  null);               // Should always be null according to spec
         // checkStatus is expected to throw on a failing status; a continue-needed status passes
         // and leaves major nonzero.
         _apiHelper.checkStatus("gss_accept_sec_context", major, minor[0]);

         // A missing output token becomes an empty array, so callers never receive a null leg.
         final byte[] serverLeg = serverBuffer[0] != null ? serverBuffer[0].toByteArray() : new byte[0];
         final Oid mech = effectiveMech[0] != null ? effectiveMech[0].toOid() : null;

         // A major status of 0 means the context is complete
         final NegotiationResult.UserId authnUser = major == 0 ?
                  getAuthenticatedUserId(srcName[0], mech) : null;

         return new NegotiationResult(serverLeg, mech, authnUser);

      } finally {
         // Release the output token and the source name in all cases.
         _api.gss_release_buffer(new int[1], serverBuffer);
         // Runs on both success and failure, because either buffer or the name may have been
         // allocated before an error.
         _api.gss_release_name(new int[1],  srcName);
      }
   }

   @Override
   public void dispose() {
      // This function is safe to call multiple times (idempotent).
      if (_context != null) {
         // Releases the credential and the security context together, once only; the null checks
         // make repeated calls no-ops.
         _api.gss_release_cred(new int[1], new Typedef.GssCredIdT[] {_serviceCred});
         _api.gss_delete_sec_context(new int[1],  _context, null);
         _serviceCred = null;
         _context = null;
      }
   }

   @Override
   protected void finalize() {
      // A fallback for contexts the caller never disposed; safe to repeat because dispose checks
      // for null.
      dispose();
   }

   private Typedef.GssCredIdT getDefaultAcceptorCredentials() throws NegotiationException {
      Typedef.GssCredIdT[] credential = new Typedef.GssCredIdT[1];
      GssOidSet desiredMechs[] = _apiHelper.createOidSet(new GssOid[] {
               Constants.gss_mech_krb5, Constants.gss_mech_ntlmssp});
      try {
         int[] minor = new int[1];
         // Acquires accept-only credentials (usage 2) with the default lifetime (-1), limited to
         // Kerberos 5 and NTLMSSP.
         int major = _api.gss_acquire_cred(minor,     // minor status (result)
                  null,      // desired name (NULL)
                  -1,        // default lifetime (-1)
                  desiredMechs[0],    // desired mechanism set (krb5/ntlmssp)
                  2,         // accept-only credential usage
                  credential,
                  null,      // Actual mechanism set (NULL)
                  null);     // actual lifetime
         _apiHelper.checkStatus("gss_acquire_cred", major, minor[0]);
      } catch (NegotiationException e) {
         // On failure a partly acquired credential is released before the exception propagates.
         _api.gss_release_cred(new int[1], credential);
         throw e;
      } finally {
         // The OID set is needed only for this call and is freed on every path.
         _api.gss_release_oid_set(new int[1], desiredMechs);
      }

      return credential[0];
   }

   private Typedef.GssCredIdT getAcceptorCredForNames(String[] names) throws NegotiationException {
      Typedef.GssCredIdT credential = null;
      try {
         for (String nameStr : names) {
            // Every name is imported as a Kerberos principal name, so entries must use principal
            // syntax.
            Typedef.GssNameT[] name = createName(nameStr, Constants.GSS_KRB5_NT_PRINCIPAL_NAME);
            try {
               log.trace("gss_add_cred for " + nameStr);
               credential = addCredential(credential, name[0]);
            } finally {
               // The imported name is released after each iteration, whether or not adding the
               // credential succeeded.
               _api.gss_release_name(new int[1], name);
            }
         }
      } catch (NegotiationException e) {
         // Credentials built from earlier names are released if a later name fails, so no partial
         // credential is kept.
         if (credential != null)
            _api.gss_release_cred(new int[1], new Typedef.GssCredIdT[] {credential});
         throw e;
      }

      return credential;
   }

   private Typedef.GssNameT[] createName(String sourceName, GssOid nameType) throws NegotiationException {
      final GssBufferDesc sourceNameBuffer = new GssBufferDesc(sourceName);

      Typedef.GssNameT name[] = {null};
      int[] minor = {0};
      int major = _api.gss_import_name(minor, sourceNameBuffer, nameType, name);
      _apiHelper.checkStatus("gss_import_name", major, minor[0], null);

      return name;
   }

   private Typedef.GssCredIdT addCredential(final Typedef.GssCredIdT toCredential, final Typedef.GssNameT desiredName)
            throws NegotiationException {
      assert desiredName != null;

      // A new credential is returned only when there is no credential to add to.
      Typedef.GssCredIdT[] outputCredential = toCredential == null ?
               new Typedef.GssCredIdT[1] : null;

      int[] minor = {0};
      // For the first name toCredential is null and a new credential is written into
      // outputCredential; later names are added to the existing one.
      int major = _api.gss_add_cred(minor, toCredential, desiredName,
               Constants.gss_mech_krb5, 2,
               -1, -1, outputCredential, null, null, null);

      // Duplicate credentials are ignored and the service registration continues.
      if (GssHelper.gssErrorCode(major) == 1114112) {
         log.trace("gss_add_cred: credential already available");
      } else {
         _apiHelper.checkStatus("gss_add_cred", major, minor[0]);
      }

      // Returns the newly created credential on the first call and the one passed in on later
      // calls.
      return toCredential == null ? outputCredential[0] : toCredential;
   }

   private NegotiationResult.UserId getAuthenticatedUserId(Typedef.GssNameT srcName, Oid authnMech)
            throws NegotiationException {
      assert (srcName != null);
      assert (authnMech != null);

      // Extract username from the completed GSS negotiation context
      GssOid[] displayedType;
      GssBufferDesc[] displayBuffer = new GssBufferDesc[] {null};
      String nameString;
      Oid nameType;

      try {
         displayedType = new GssOid[] {null};
         int[] minor = {0};
         int major = _api.gss_display_name(minor, srcName, displayBuffer, displayedType);
         _apiHelper.checkStatus("gss_display_name", major, minor[0]);
         // The display buffer is read into a Java string before the finally block frees its native
         // memory.
         nameString = displayBuffer[0].toString();
         nameType = displayedType[0].toOid();

         log.trace(String.format("gss context established with src_name = %s of type = %s",
                  nameString, nameType.toString()));
      } finally {
         _api.gss_release_buffer(new int[1], displayBuffer);
      }

      return getAuthenticatedUserId(nameString, nameType, authnMech);
   }

   private NegotiationResult.UserId getAuthenticatedUserId(String nameString, Oid nameType, Oid authnMech)
            throws NegotiationException {
      assert nameString != null;
      assert nameType != null;
      assert authnMech != null;

      // Kerberos principal names map to UPNs; NTLMSSP user names map to NT names.
      if (nameType.equals(SPNegoConstants.KRB5_NT_PRINCIPAL_NAME)) {
         return NegotiationResult.UserId.fromUpn(nameString);
      } else if (nameType.equals(GSSName.NT_USER_NAME)
               && authnMech.equals(SPNegoConstants.GSS_MECH_NTLMSSP)) {
         return NegotiationResult.UserId.fromNTName(nameString);
      } else {
         throw new NegotiationException(String.format(
                  "Authentication succeeded but the username is of unknown type (%s for mechanism %s)",
                  nameType.toString(), authnMech.toString()));
      }
   }
}
