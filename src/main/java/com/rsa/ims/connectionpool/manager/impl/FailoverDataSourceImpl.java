/*
 * Wraps a primary and a secondary DataSource behind one delegating DataSource and switches the
 * delegate target between them. A failed getConnection hands the error to the shared
 * FailoverController, which calls failover on this and every other registered object, pointing the
 * target at the secondary; the call is then retried once. Later, the controller's timer probes
 * testPrimaryConnection and, if the primary answers, calls restore to point the target back.
 * Whether the object is in failure is derived only from which DataSource is the current target.
 */
package com.rsa.ims.connectionpool.manager.impl;

import com.rsa.ims.connectionpool.manager.FailoverAware;
import com.rsa.ims.connectionpool.manager.PoolMetaDataProvider;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * Implements failover for a primary and secondary datasource.
 */
public class FailoverDataSourceImpl extends DelegatingDataSource implements FailoverAware, PoolMetaDataProvider {
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(FailoverDataSourceImpl.class);
    private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(FailoverDataSourceImpl.class);

    private final DataSource primaryDataSource;
    private final DataSource secondaryDataSource;
    private final String name;

    /**
     * The controller may be shared by several pools. The constructor registers this object with
     * it, so it takes part in every failover and restore the controller runs.
     */
    private final FailoverController controller;

    public FailoverDataSourceImpl(String name, DataSource datasource, DataSource secondaryDataSource,
                                  FailoverController controller) {

        this.name = name;
        this.primaryDataSource = datasource;
        this.secondaryDataSource = secondaryDataSource;
        this.controller = controller;
        controller.registerFailoverAware(this);

        // Set the current target data source to be the primary one.
        this.setTargetDataSource(datasource);
    }

    public DataSource getPrimaryDataSource() {
        return primaryDataSource;
    }

    public DataSource getSecondaryDataSource() {
        return secondaryDataSource;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Connection getConnection() throws SQLException {
        // The retry is bounded to one attempt. handleFactoryError calls failover on this object,
        // so the target becomes the secondary and the retry sees isInFailure as true. A second
        // SQLException is then thrown to the caller. For example, with the primary down and the
        // secondary up, the caller gets a secondary connection; with both down, the secondary's
        // exception is thrown. If the object is already failed over, the first error is rethrown
        // without involving the controller.
        try {
            return super.getConnection();

        } catch (SQLException exception) {
            if (!isInFailure()) {
                controller.handleFactoryError(exception);
                return getConnection();
            } else {
                throw exception;
            }
        }
    }

    @Override
    public Connection getConnection(String user, String password) throws SQLException {
        // Uses the same one-retry failover as the no-argument form, passing the same credentials
        // to both attempts.
        try {
            return super.getConnection(user, password);

        } catch (SQLException exception) {
            if (!isInFailure()) {
                controller.handleFactoryError(exception);
                return getConnection(user, password);
            } else {
                throw exception;
            }
        }
    }

    /* ******* Interface methods implemented below *********** */
    @Override
    public void failover(final Exception e) {
        // Failover is a single target change. Connections already handed out are not touched. The
        // audit entry records success along with the triggering error.
        this.setTargetDataSource(secondaryDataSource);
        AUDIT_LOG.logSystemEvent(SystemActionKey.CONN_POOL_FAILOVER, Result.SUCCESS, null, e, name);
    }

    @Override
    public void restore() {
        // Only switches back when the target is not the primary. A repeated restore is traced at
        // WARN and changes nothing.
        if (isInFailure()) {
            this.setTargetDataSource(primaryDataSource);
            AUDIT_LOG.logSystemEvent(SystemActionKey.CONN_POOL_RESTORE, Result.WARN, null, new String[] { name });
        } else {
            TRACE_LOG.log(Level.WARN,
                          "Attempt to restore primary data source while not in a failover state.");
        }
    }

    @Override
    public boolean isInFailure() {
        // Compares by reference with the primary instance, not with equals.
        return (this.getTargetDataSource() != primaryDataSource);
    }

    /**
     * @return always false for data source pools.
     */
    public boolean isSecureConnectionUsed() {
        return false;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean testPrimaryConnection() {
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, new StringBuilder("Testing primary connection for pool ").append(name)
                                                                                                   .toString());
        }
        // A successful open counts as the primary being back. The connection is closed at once,
        // and a failure to close is ignored. A SQLException on open leaves restore false.
        boolean restore = false;
        try {
            Connection conn = primaryDataSource.getConnection();
            try {
                conn.close();
            } catch (SQLException se) {
                // If we can get a connection, not being able to close it is OK.
            }
            restore = true;
        } catch (SQLException se) {
            // NOOP. This is ok and will simply result in "restore" remaining false
        }
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, new StringBuilder("Primary connection for pool ").append(name)
                                                                                           .append((restore ? " restored"
                                                                                                           : " still down"))
                                                                                           .toString());
        }
        return restore;
    }

    @Override
    public boolean testSecondaryConnection() {
        // Always false, so the controller's timer restores only when the primary answers
        // testPrimaryConnection.
        boolean restore;
        restore = false;
        return restore;
    }

    @Override
    public String toString() {
        // isInFailure is evaluated at call time, so the printed mode reflects the current target.
        final ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("Name", name);
        tsb.append("Primary Data Source", primaryDataSource);
        tsb.append("Secondary Data Source", secondaryDataSource);
        tsb.append("Read Only", isReadOnly());
        tsb.append("In Failover Mode", isInFailure());
        return tsb.toString();
    }
}
