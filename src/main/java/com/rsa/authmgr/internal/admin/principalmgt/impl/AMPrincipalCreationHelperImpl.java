/*
 * Makes sure an AMPrincipal record exists for a given GUID, creating it when missing. setAmpAdmin
 * must inject ampAdministration before ensureAssociatedAMPrincipalExists is called. The check and
 * the insert run as the system through SecurityContext.doAsSystem. lookup is tried first, and only
 * a DataNotFoundException leads to add of a new AMPrincipal with that id. Any exception leaving
 * the privileged action is audited as a failed CREATE_AM_PRINCIPAL system event and rethrown as
 * SystemException.
 */
package com.rsa.authmgr.internal.admin.principalmgt.impl;

import com.rsa.authmgr.internal.admin.principalmgt.AMPrincipalAdministration;
import com.rsa.authmgr.internal.admin.principalmgt.AMPrincipalCreationHelper;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipal;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;

public class AMPrincipalCreationHelperImpl implements AMPrincipalCreationHelper {
  private AMPrincipalAdministration ampAdministration;

  /**
   * Shared by all instances; used only to record the failure event below.
   */
  protected static AuditLog audSysLogger = AuditLogFactory
        .getLog(AMPrincipalCreationHelperImpl.class);
  
  /**
   * Index 0 is the SystemException message; index 1 is the audit argument used in place of the
   * GUID text.
   */
  private static final String[] messages = {
	  xorDecode(toXorChars("")),
	  xorDecode(toXorChars("")),
  };

  public void setAmpAdmin(AMPrincipalAdministration ampAdmin) {
    this.ampAdministration = ampAdmin;
  }

  @Override
  public void ensureAssociatedAMPrincipalExists(final GUID guid) {
     try {
        SecurityContext.doAsSystem(new PrivilegedExceptionAction<Object>() {

           @Override
           public Object run() throws Exception {
              try {
                 // If the lookup succeeds, nothing is written and the action returns null.
                 ampAdministration.lookup(guid);
              } catch (DataNotFoundException ex) {
                  // Errors from lookup other than DataNotFoundException, and any error from add,
                  // leave run and reach the outer catch.
                  final AMPrincipal ampPrincipal = new AMPrincipal();
                  ampPrincipal.setId(guid);
                  ampAdministration.add(ampPrincipal);
                }
              return null;
           }
        });
     } catch (Exception ex) {
        // The audit argument is messages[1] when guid is null and
        // AMPrincipalAdministrationImpl.controlFlag is false; otherwise it is guid.toString().
        audSysLogger.logSystemEvent(AMSystemActionKey.CREATE_AM_PRINCIPAL, Result.FAIL,
              AMReasonKey.AM_UNEXPECTED_PROBLEM_LOCATING_AM_PRINCIPAL_ENTRY,
              new String[] { !AMPrincipalAdministrationImpl.controlFlag && guid == null ? messages[1] : guid.toString() });
        throw new SystemException(messages[0], ex);
     }
  }

  /**
   * Arrays shorter than two chars have element 0 xored with 48 before decoding.
   */
  private static char[] toXorChars( String s ) {
     char[] array = s.toCharArray();
     if (array.length < 2)
        array[0] ^= 48;
     return array;
  }

  /**
   * Decodes in place with keys cycling by index modulo 5 through 23, 39, 12, 84, 48, then interns
   * the result.
   */
  private static String xorDecode( final char[] array ) {
     char[] chars = array;
     for (int i = 0, length = chars.length; i < length; i++)
        chars[i] ^= i % 5 == 0 ? 23 : (i % 5 == 1 ? 39 : (i % 5 == 2 ? 12 : (i % 5 == 3 ? 84 : 48)));
     return new String(chars).intern();
  }
}
