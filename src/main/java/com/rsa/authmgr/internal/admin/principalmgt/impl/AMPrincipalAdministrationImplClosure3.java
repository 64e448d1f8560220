/*
 * Wraps a lookup of the groups a principal belongs to as a PrivilegedExceptionAction. run asks the
 * owner's groupAdmin for the group GUIDs of principalId within identitySourceId, passing false as
 * the third argument. Failures are logged through AMPrincipalAdministrationImpl's shared logger. A
 * privilege failure is rethrown as is, while a missing entry is replaced by a new
 * DataNotFoundException carrying the principal and identity source ids. The three message strings
 * are built once at class load.
 */
package com.rsa.authmgr.internal.admin.principalmgt.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.logging.Level;

import java.security.PrivilegedExceptionAction;

/**
 * Privileged action that looks up the groups a principal is a member of in an identity source.
 */
class AMPrincipalAdministrationImplClosure3 implements PrivilegedExceptionAction<GUID[]> {
    final AMPrincipalAdministrationImpl owner;
	
    private final GUID identitySourceId;
	
	private final GUID principalId;
	
    /**
     * Index 0 and 1 are the two leading arguments of the not-found exception, index 1 is also the
     * not-found log text, and index 2 is the privilege-failure log text.
     */
    private static final String[] messages = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")) };
    
	AMPrincipalAdministrationImplClosure3( AMPrincipalAdministrationImpl owner, final GUID idsrcId, final GUID principal) {
       this.owner = owner;
    	identitySourceId = idsrcId;
		principalId = principal;
	}
	
    @Override
    public GUID[] run() throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
        // Captured once so both catch blocks see the value as it was when run began.
        boolean flag = AMPrincipalAdministrationImpl.controlFlag;
        try {
            return owner.groupAdmin.getMemberOfGroupsForPrincipal(identitySourceId,
                    principalId, false);
        } catch (InsufficientPrivilegeException e) {
            // The log entry is written only if WARN is enabled and the captured flag is false; the
            // same exception object is then rethrown.
            if (AMPrincipalAdministrationImpl.logger.isEnabled(Level.WARN) && !flag) {
                AMPrincipalAdministrationImpl.logger.log(Level.INFO, messages[2]);
            }
            throw e;
        } catch (DataNotFoundException e) {
            if (AMPrincipalAdministrationImpl.logger.isEnabled(Level.WARN) && !flag) {
                AMPrincipalAdministrationImpl.logger.log(Level.INFO, messages[1]);
            }
            // The caught exception is replaced, not wrapped; the arguments are the principal id
            // followed by the identity source id.
            throw new DataNotFoundException(messages[1], messages[0],
                    new Object[] { principalId.getId(), identitySourceId.getId() });
        }
    }
	 /**
	  * Arrays shorter than two chars have element 0 xored with 79 before decoding.
	  */
	 private static char[] toXorChars( String s ) {
	      char[] array = s.toCharArray();
	      if (array.length < 2)
	         array[0] ^= 79;
	      return array;
	   }

	   /**
	    * Decodes in place with keys cycling by index modulo 5 through 44, 119, 87, 39, 79, then
	    * interns the result.
	    */
	   private static String xorDecode( final char[] array ) {
	      char[] chars = array;
	      for (int i = 0, length = chars.length; i < length; i++)
	         chars[i] ^= i % 5 == 0 ? 44 : (i % 5 == 1 ? 119 : (i % 5 == 2 ? 87 : (i % 5 == 3 ? 39 : 79)));
	      return new String(chars).intern();
	   }
	   
}
