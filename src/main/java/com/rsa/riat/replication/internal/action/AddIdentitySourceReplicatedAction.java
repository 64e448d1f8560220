/*
 * Replays the addition of an identity source on a receiving node. apply looks up its collaborators
 * by bean name from the given BeanFactory and stamps the carried ConnectionInfo with this node's
 * home instance id. It then assigns an LDAP slot and binds it to the identity source under the
 * system security context, stores the identity source and flushes the administration caches. Any
 * failure in these steps leaves apply as a ReplicationFailureException. equals and hashCode
 * compare only the identity source and the connection info.
 */
package com.rsa.riat.replication.internal.action;

import com.rsa.common.GUID;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.dal.IdentitySourceAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.admin.util.ConnectionPoolConfigHelper;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.SlotAdministration;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ldapslotmgt.ConnectionInfoDTO;
import com.rsa.ldapslotmgt.Converter;
import com.rsa.riat.replication.exceptions.ReplicationAbortException;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.utils.RefreshKerberosConfUtils;
import com.rsa.riat.replication.internal.utils.TraceLogUtil;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.springframework.beans.factory.BeanFactory;

public class AddIdentitySourceReplicatedAction implements ReplicatedAction {
    private static final long serialVersionUID = 1L;

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(AddIdentitySourceReplicatedAction.class);
    private static final String NL = System.getProperty("line.separator");

    private final IdentitySource identitySource;

    /**
     * Not final because setConnectionInfo may replace it, and apply changes its instance guid in
     * place.
     */
    private ConnectionInfo connectionInfo;

    /**
     * Only stored and exposed through isFullUpdate; apply, equals and hashCode do not read it.
     */
    private final boolean fullUpdate;

    public AddIdentitySourceReplicatedAction(IdentitySource identitySource, ConnectionInfo connectionInfo, boolean fullUpdate) {
        this.identitySource = identitySource;
        this.connectionInfo = connectionInfo;
        this.fullUpdate = fullUpdate;
    }

    public AddIdentitySourceReplicatedAction(IdentitySource identitySource, ConnectionInfo connectionInfo) {
        this(identitySource, connectionInfo, false);
    }

    public IdentitySource getIdentitySource() {
        return identitySource;
    }

    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public void setConnectionInfo(ConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public boolean isFullUpdate() {
        return fullUpdate;
    }

    @Override
    public void apply(BeanFactory beanFactory) throws ReplicationAbortException, ReplicationFailureException {
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, new StringBuilder().append('_').append(NL).append(
                    "Replaying call to IdentitySourceAccess.add() ").append(NL).append("    Arguments: ").append(
                    "IdentitySource=").append(identitySource).append(NL).append("ConnectionInfo=").append(
                    connectionInfo).toString());
        }

        IdentitySourceAccess identitySourceAccess = (IdentitySourceAccess) beanFactory
                .getBean("IdentitySourceAccessSQL");
        IdentitySourceAdministration identitySourceAdministration = (IdentitySourceAdministration) beanFactory
                .getBean("IdentitySourceAdministration");
        GUID instanceId = (GUID) beanFactory.getBean("HomeInstanceID");
        // The instance id comes from this node's HomeInstanceID bean, not from the replicated
        // data, and is set before addLDAPSlot so the slot receives the local value.
        connectionInfo.setInstanceGuid(instanceId.getId());
        try {
            // The slot is set up before the identity source is stored; if slot setup throws, add
            // and the cache flush are never reached.
            addLDAPSlot(beanFactory);

            identitySourceAccess.add(identitySource);
            identitySourceAdministration.flushCaches();
            // Refresh the kerberos config file if the
            // identitySource is Active Directory using Kerberos
            if (identitySource.isAD() && connectionInfo.isGssApiSupported()) {
                RefreshKerberosConfUtils.refreshKerberosConfFile(beanFactory);
            }
        } catch (Exception e) {
            // Catching Exception also wraps runtime errors, so every failure from the steps above
            // reaches the caller as a ReplicationFailureException.
            throw new ReplicationFailureException(e);
        }
    }

    /**
     * It will add Ldap slot for newly added IdentitySource
     * 
     * @param beanFactory
     * @throws Exception
     */
    private void addLDAPSlot(final BeanFactory beanFactory) throws Exception {

        final SlotAdministration slotAdmin = (SlotAdministration) beanFactory.getBean("SlotAdministration");
        final ConnectionPoolConfigHelper connectionPoolConfigHelper = (ConnectionPoolConfigHelper) beanFactory
                .getBean("ConnectionPoolConfigHelper");
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Adding ldap slot for IdentitySource");
        }
        // addLDAPSlot declares Exception, so whatever leaves doAsSystem is wrapped by the catch in
        // apply.
        SecurityContext.doAsSystem(new PrivilegedExceptionAction<Object>() {

            public Object run() throws Exception {
                // The slot name returned here is the link between the new slot and the identity
                // source configured on the next call.
                String slotname = slotAdmin.addConnectionInfoToNextAvailableSlot(new ConnectionInfo[] { connectionInfo });
                ConnectionInfoDTO connectionInfoDTO = Converter.convert(connectionInfo);
                connectionPoolConfigHelper.configureIdentitySourceToUseSlot(slotAdmin, slotname, identitySource,
                        new ConnectionInfoDTO[] { connectionInfoDTO });
                // The connection manager is refreshed only after the identity source is bound to
                // the slot.
                connectionPoolConfigHelper.refreshConnectionManager();
                return null;
            }
        });
    }

    @Override
    public String toString() {
        // 512 only presizes the buffer; longer output still grows it.
        StringBuilder sb = new StringBuilder(512);

        sb.append("AddIdentitySourceReplicatedAction[").append(NL);
        sb.append("Parameters:").append(NL);
        {
            sb.append("IdentitySource:").append(NL);
            TraceLogUtil.appendPrettyObject(sb, identitySource);
            sb.append(NL);

            sb.append("ConnectionInfo:").append(NL);
            TraceLogUtil.appendPrettyObject(sb, connectionInfo);
            sb.append(NL);

        }
        sb.append("]").append(NL);

        return sb.toString();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder rejects even seeds, so both numbers are odd; fullUpdate is left out to
        // match equals.
        return new HashCodeBuilder(45346541, 367934511).append(identitySource).append(connectionInfo).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also returns false for null, so no separate null check is needed.
        if (!(obj instanceof AddIdentitySourceReplicatedAction)) {
            return false;
        }
        AddIdentitySourceReplicatedAction other = (AddIdentitySourceReplicatedAction) obj;
        return new EqualsBuilder().append(identitySource, other.identitySource).append(connectionInfo,
                other.connectionInfo).isEquals();
    }
}
