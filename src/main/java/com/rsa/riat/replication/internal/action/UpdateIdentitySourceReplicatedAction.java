/*
 * Replays an identity source update on a receiving node. For a non-internal source, apply first
 * reads the stored record so connection pool names can be copied between it and the incoming
 * object. It then writes the incoming identity source and flushes the caches. Internal sources
 * skip the lookup, and no slot or Kerberos work is done. Failures are wrapped in a
 * ReplicationFailureException.
 */
package com.rsa.riat.replication.internal.action;

import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.dal.IdentitySourceAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.admin.util.ConnectionPoolConfigHelper;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.utils.TraceLogUtil;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.springframework.beans.factory.BeanFactory;

public class UpdateIdentitySourceReplicatedAction implements ReplicatedAction {
    private static final long serialVersionUID = 1L;

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(UpdateIdentitySourceReplicatedAction.class);
    private static final String NL = System.getProperty("line.separator");

    private final IdentitySource identitySource;

    public UpdateIdentitySourceReplicatedAction(IdentitySource identitySource) {
        this.identitySource = identitySource;
    }

    public IdentitySource getIdentitySource() {
        return identitySource;
    }

    @Override
    public void apply(BeanFactory beanFactory) throws ReplicationFailureException {
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, new StringBuilder().append('_').append(NL).append(
                    "Replaying call to IdentitySourceAccess.update() ").append(NL).append("    Arguments: ").append(
                    "IdentitySource=").append(identitySource).toString());
        }

        IdentitySourceAccess identitySourceAccess = (IdentitySourceAccess) beanFactory
                .getBean("IdentitySourceAccessSQL");
        IdentitySourceAdministration identitySourceAdministration = (IdentitySourceAdministration) beanFactory
                .getBean("IdentitySourceAdministration");
        ConnectionPoolConfigHelper connectionPoolConfigHelper = (ConnectionPoolConfigHelper) beanFactory
                .getBean("ConnectionPoolConfigHelper");
        try {
            // Only external sources have a stored record consulted here; an internal one goes
            // straight to update.
            if (!identitySource.isInternal()) {
                IdentitySource existingIdentitySource = identitySourceAccess.lookup(identitySource.getGuid());
                // copyPoolNames receives the incoming and the stored identity source before update
                // writes the incoming one, so pool names are settled before persistence.
                connectionPoolConfigHelper.copyPoolNames(identitySource, existingIdentitySource);
            }
            identitySourceAccess.update(identitySource);
            // The flush follows the write so later reads through IdentitySourceAdministration see
            // the updated record.
            identitySourceAdministration.flushCaches();

        } catch (Exception e) {
            // Lookup, pool name copy and update failures all surface as
            // ReplicationFailureException.
            throw new ReplicationFailureException(e);
        }

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(512);

        sb.append("UpdateIdentitySourceReplicatedAction[").append(NL);
        sb.append("Parameters:").append(NL);
        {
            sb.append("IdentitySource:").append(NL);
            TraceLogUtil.appendPrettyObject(sb, identitySource);
            sb.append(NL);
        }
        sb.append("]").append(NL);

        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Only identitySource takes part, matching equals; the seeds are odd as HashCodeBuilder
        // requires.
        return new HashCodeBuilder(45346541, 367934511).append(identitySource).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateIdentitySourceReplicatedAction)) {
            return false;
        }
        UpdateIdentitySourceReplicatedAction other = (UpdateIdentitySourceReplicatedAction) obj;
        return new EqualsBuilder().append(identitySource, other.identitySource).isEquals();
    }
}
