/*
 * Runs two LDAP slot operations for an identity source inside SecurityContext.doAsSystem, so each
 * executes as the system user. One deletes the slot the source uses and then refreshes the
 * connection manager. The other finds the slot name from the source's user pool name and looks up
 * its connection info. Both methods are static and share only the trace logger and line separator.
 */
package com.rsa.riat.replication.internal.utils;

import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.admin.util.ConnectionPoolConfigHelper;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.SlotAdministration;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;

/**
 * This class provides the methods required to process IdentitySource replicated data.
 *
 */

public class IdentitySourceReplicationUtils {

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(IdentitySourceReplicationUtils.class);
	
    private static final String NL = System.getProperty("line.separator");

    public static void deleteLDAPSlot(final ConnectionPoolConfigHelper connectionPoolConfigHelper, final IdentitySource identitySource) throws Exception {
        // Checking isEnabled first avoids building the message string when verbose tracing is off.
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Deleting ldap slot for existing IdentitySource: " + NL +
                  identitySource.getGuid());
        }

        // delete the slot used by the IdentitySource as the system user
        SecurityContext.doAsSystem(new PrivilegedExceptionAction<Object>() {
            @Override
            public Object run() throws Exception {
                // The slot is deleted before the refresh so that the refreshed connection manager
                // is built without it.
                connectionPoolConfigHelper.deleteSlotUsedByIdentitySource(identitySource);

                // refresh the connection manager to apply changes
                connectionPoolConfigHelper.refreshConnectionManager();

                // The action has no result; null only satisfies the
                // PrivilegedExceptionAction<Object> contract.
                return null;
            }
        });
    }

    public static ConnectionInfo retrieveConnectionInfo(final SlotAdministration slotAdmin, final IdentitySource identitySource) throws Exception {
    	return SecurityContext.doAsSystem(new PrivilegedExceptionAction<ConnectionInfo>() {
    		@Override
    		public ConnectionInfo run() throws Exception {
                // A null slot name means the pool name maps to no slot, and the method returns
                // null without calling lookupConnectionInfo.
                String slotName = slotAdmin.extractSlotName(identitySource.getUserPoolName());
                // Only the first element of the lookup array is returned; an empty array would
                // throw ArrayIndexOutOfBoundsException here.
                return (slotName == null) ? null : slotAdmin.lookupConnectionInfo(slotName)[0];
            }
        });
    }
    
}
