/*
 * Wraps a LibGssApi binding and turns GSS major and minor status codes into normal returns or
 * NegotiationException. checkStatus runs after each native call. On failure it renders the major
 * code and, if nonzero, the minor code through statusToString, then logs and throws. createOidSet
 * builds a native OID set with the same checks.
 */
package com.vmware.vim.sso.authnplugin.ffi;

import com.vmware.vim.sso.authnplugin.NegotiationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GssHelper {

   private final static Log log = LogFactory.getLog(GssHelper.class);

   private final LibGssApi _api;

   public GssHelper(LibGssApi api)
   {
      _api = api;
   }

   public static boolean gssOk(int major_status) {
      // Only the upper 16 bits, the calling and routine error fields, count. So
      // GSS_S_CONTINUE_NEEDED (1) passes, while GSS_S_DUPLICATE_ELEMENT (0x00110000) fails.
      return 0 == (major_status & (0xffff << 16));
   }

   public static boolean gssFailed(int major_status)
   {
      return !gssOk(major_status);
   }

   public static int gssErrorCode(int major_status)
   {
      // Keeps the routine error byte, so 0x00110001 gives 0x00110000, for comparison with
      // GSS_S_DUPLICATE_ELEMENT.
      return major_status & Constants.GSS_C_ROUTINE_ERROR_MASK;
   }

   public void checkStatus( String func, int major, int minor )
      throws NegotiationException
   {
      checkStatus(func, major, minor, null);
   }

   public void checkStatus( String func, int major, int minor, GssOid mech)
      throws NegotiationException
   {
      if (gssFailed(major)) {
         final StringBuilder errorMessage = new StringBuilder(func);
         errorMessage.append(":  ").append(statusToString(major, Constants.GSS_C_GSS_CODE, null));
         if (minor != 0) {
            errorMessage.append(";; mechanism level: ").append(statusToString(minor, Constants.GSS_C_MECH_CODE, mech));
         } else {
            errorMessage.append(";; (underlying mechanism produced no error)");
         }
         String errorStr = errorMessage.toString();
         log.info(errorStr);
         throw new NegotiationException(errorStr);
      }

      if (log.isTraceEnabled()) {
         log.trace(String.format("Call %s was successful (major = 0x%x minor = 0x%x)", func, major, minor));
      }
   }

   public String statusToString(int statusCode, int statusCodeType, GssOid mech)
   {
      final StringBuilder statusString = new StringBuilder();

      assert gssFailed(statusCode);

      // Starts at 0, and the library leaves it nonzero while more messages remain. Each pass
      // appends one message, joined by "; ".
      final int[] msgCtx = { 0 };

      do {
         final int[] dsMinor = { 0 };
         final GssBufferDesc[] statusStrBuffer = { null };

         try {
            final int dsMajor =
               _api.gss_display_status(dsMinor, statusCode, statusCodeType, mech,
                  msgCtx, statusStrBuffer);
            // Ends the loop, but the finally block still releases this pass's buffer.
            if (gssFailed(dsMajor)) {
               log.warn(String.format("gss_display_message failure (code = 0x%x)", dsMajor));
               // Give up and return whatever we have so far
               break;
            }

            statusString.append(statusStrBuffer[0].toString());
            if (msgCtx[0] != 0) {
               statusString.append("; ");
            }
         } finally {
            // Always release the status string buffer
            _api.gss_release_buffer(new int[1], statusStrBuffer);
         }
      } while (msgCtx[0] != 0);

      return statusString.toString();
   }

   public GssOidSet[] createOidSet(GssOid[] oids)
      throws NegotiationException
   {
      final GssOidSet[] oidSet = new GssOidSet[1];
      final int[] minor = new int[1];
      final int major = _api.gss_create_empty_oid_set(minor, oidSet);
      checkStatus("gss_create_empty_oid_set", major, minor[0]);

      try {
         for (GssOid oid : oids) {
            final int[] minor1 = new int[1];
            final int major1 = _api.gss_add_oid_set_member(minor1, oid, oidSet);
            checkStatus("gss_add_oid_set_member", major1, minor1[0]);
         }
   
         // The caller owns the returned set. If any member fails to be added, the set is released
         // here before rethrowing. An empty oids array yields an empty set.
         return oidSet;
      } catch (NegotiationException e) {
         _api.gss_release_oid_set(new int[1], oidSet);
         throw e;
      }
   }
}
