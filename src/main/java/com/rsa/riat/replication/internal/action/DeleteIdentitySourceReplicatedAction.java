/*
 * Replays the deletion of an identity source, identified only by its GUID, on a receiving node.
 * apply first reads the stored record, because the slot release and the Kerberos check both need
 * it and it is gone after the delete. It then releases the LDAP slot under the system security
 * context, deletes the record and flushes the caches. For an AD source it also refreshes the
 * Kerberos configuration. Any failure is wrapped in a ReplicationFailureException.
 */
package com.rsa.riat.replication.internal.action;

import com.rsa.common.GUID;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.dal.IdentitySourceAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.admin.util.ConnectionPoolConfigHelper;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.utils.RefreshKerberosConfUtils;
import com.rsa.riat.replication.internal.utils.TraceLogUtil;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.springframework.beans.factory.BeanFactory;

public class DeleteIdentitySourceReplicatedAction implements ReplicatedAction {
    private static final long serialVersionUID = 1L;

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(DeleteIdentitySourceReplicatedAction.class);
    private static final String NL = System.getProperty("line.separator");

    /**
     * The whole replicated payload; equals, hashCode and toString use only this value.
     */
    private final GUID guid;

    public DeleteIdentitySourceReplicatedAction(GUID guid) {
        this.guid = guid;
    }

    public GUID getGuid() {
        return guid;
    }

    @Override
    public void apply(BeanFactory beanFactory) throws ReplicationFailureException {
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, new StringBuilder().append('_').append(NL).append(
                    "Replaying call to IdentitySourceAccess.delete() ").append(NL).append("    Arguments: ").append(
                    "GUID=").append(guid).toString());
        }

        IdentitySourceAccess identitySourceAccess = (IdentitySourceAccess) beanFactory
                .getBean("IdentitySourceAccessSQL");
        IdentitySourceAdministration identitySourceAdministration = (IdentitySourceAdministration) beanFactory
                .getBean("IdentitySourceAdministration");
        try {
            // Must run before delete, since existingIdentitySource is used both for freeing the
            // slot and for the isAD check after the row is removed.
            IdentitySource existingIdentitySource = identitySourceAccess.lookup(this.guid);
            // Slot release comes before the record delete; if it throws, the record stays in
            // place.
            deleteLDAPSlot(beanFactory, existingIdentitySource);
            identitySourceAccess.delete(this.guid);
            identitySourceAdministration.flushCaches();
            // Unlike the add action, no GSS-API check is made here, because this action carries no
            // connection info.
            if (existingIdentitySource.isAD()) {
                RefreshKerberosConfUtils.refreshKerberosConfFile(beanFactory);
            }
        } catch (Exception e) {
            // All exceptions, runtime ones included, reach the caller as
            // ReplicationFailureException.
            throw new ReplicationFailureException(e);
        }

    }

    /**
     * It will delete ldap slot for existingIdentitySource by System security context.
     * 
     * @param beanFactory
     * @param existingIdentitySource
     * @throws Exception
     */
    private void deleteLDAPSlot(final BeanFactory beanFactory, final IdentitySource existingIdentitySource)
            throws Exception {
        final ConnectionPoolConfigHelper connectionPoolConfigHelper = (ConnectionPoolConfigHelper) beanFactory
                .getBean("ConnectionPoolConfigHelper");
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Deleting ldap slot for existing IdentitySource: " + NL + existingIdentitySource);
        }
        SecurityContext.doAsSystem(new PrivilegedExceptionAction<Object>() {

            public Object run() throws Exception {
                // The slot is found from the stored identity source, and the connection manager is
                // refreshed only after the slot is released.
                connectionPoolConfigHelper.deleteSlotUsedByIdentitySource(existingIdentitySource);
                connectionPoolConfigHelper.refreshConnectionManager();
                return null;
            }
        });
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(512);

        sb.append("DeleteIdentitySourceReplicatedAction[").append(NL);
        sb.append("Parameters:").append(NL);
        {
            sb.append("GUID:").append(NL);
            TraceLogUtil.appendPrettyObject(sb, this.guid);
            sb.append(NL);
        }
        sb.append("]").append(NL);

        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Uses the same odd seeds as the other actions; HashCodeBuilder rejects even ones.
        return new HashCodeBuilder(45346541, 367934511).append(guid).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Returns false for null and for other action types, even when their hash codes match.
        if (!(obj instanceof DeleteIdentitySourceReplicatedAction)) {
            return false;
        }
        DeleteIdentitySourceReplicatedAction other = (DeleteIdentitySourceReplicatedAction) obj;
        return new EqualsBuilder().append(guid, other.guid).isEquals();
    }
}
