/*
 * Wraps a primary InitialContextFactory and an optional secondary one behind a single factory
 * whose inherited target factory decides where context requests go. The failover and restore
 * methods move that target between primary, secondary and an internal error-reporting factory.
 * getInitialContext tries the current target and, on a NamingException, takes the controller's
 * lock, passes the error to the controller and retries. The test methods open throwaway contexts
 * so that the primary or secondary can be probed while the target points elsewhere.
 */
package com.rsa.ims.connectionpool.manager.impl;

import com.rsa.ims.connectionpool.manager.FailoverAware;
import com.rsa.ims.connectionpool.manager.TestableInitialContextFactory;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class FailoverContextFactoryImpl extends PoolMetaDataProviderImpl
        implements FailoverAware {

    private static final TraceLog TRACE_LOG = TraceLog
            .getTraceLogger(FailoverContextFactoryImpl.class);

    private static final AuditLog AUDIT_LOG = AuditLogFactory
            .getLog(FailoverContextFactoryImpl.class);

    /**
     * Environment key that ConnectionManagerImpl sets to Boolean.TRUE to request the secondary
     * directly; getInitialContext removes it before passing the environment on.
     */
    static final String FORCE_FAILOVER = "com.rsa.ims.connectionpool.manager.force_failover";

    private final InitialContextFactory primaryContextFactory;
    private final InitialContextFactory secondaryContextFactory;
    private final ErrorReportingContextFactoryImpl errorReportingContextFactory;
    private final boolean hasFailover;
    private final FailoverController controller;

    public FailoverContextFactoryImpl(String name,
            InitialContextFactory primaryContextFactory,
            InitialContextFactory secondaryContextFactory,
            boolean reportReadOnly, FailoverController controller) {
        super(primaryContextFactory, name, reportReadOnly);
        this.primaryContextFactory = primaryContextFactory;
        this.controller = controller;
        // Java requires the super call first, so this check runs after the parent has already been
        // given the primary factory.
        if (primaryContextFactory == null || controller == null) {
            throw new IllegalArgumentException(
                    "Neither primary context factory or failover controller can be null");
        }
        errorReportingContextFactory = new ErrorReportingContextFactoryImpl();
        // With no secondary, the error-reporting factory takes its place, so failing over sends
        // callers the stored primary error instead of a connection.
        if (secondaryContextFactory == null) {
            this.secondaryContextFactory = errorReportingContextFactory;
            hasFailover = false;
        } else {
            this.secondaryContextFactory = secondaryContextFactory;
            hasFailover = true;
        }
        controller.registerFailoverAware(this);
    }

    public InitialContextFactory getPrimaryContextFactory() {
        return primaryContextFactory;
    }

    public InitialContextFactory getSecondaryContextFactory() {
        return secondaryContextFactory;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("rawtypes")
    public Context getInitialContext(Hashtable environment)
            throws NamingException {
        // remove both tests and strips the flag, so the factory that receives the environment
        // never sees it. A forced request skips the target factory and the lock; with hasFailover
        // false it goes to the primary rather than the error reporter.
        if (environment != null
                && Boolean.TRUE.equals(environment
                        .remove(FORCE_FAILOVER))) {
            if (hasFailover) {
                return secondaryContextFactory.getInitialContext(environment);
            }
            return primaryContextFactory.getInitialContext(environment);
        }
        // Records the target before the attempt so that, after a failure, the error is only passed
        // to the controller if no other thread has switched the target in the meantime.
        InitialContextFactory usedFactory = getTargetFactory();
        try {
            return super.getInitialContext(environment);
        } catch (NamingException exception) {
            controller.acquireLock();
            try {
                // Both primary and secondary are down, so retrying is pointless and the original
                // error is rethrown.
                if (isInFailure()) {
                    throw exception;
                }
                if (getTargetFactory() == usedFactory) {
                    controller.handleFactoryError(exception);
                }

                // NOTE: recursive call while still holding the lock,
                // retrying with the factory selected by the controller
                return getInitialContext(environment);
            } catch (Exception e) {
                // Also catches the rethrow from the isInFailure check and any failure of the
                // retry; either way the caller gets the first exception, not the retry's.
                if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                    TRACE_LOG.log(Level.VERBOSE,
                            "Secondary connection for pool has error", e);
                }
                throw exception;
            } finally {
                // Runs on every path, including after the recursive retry, which acquires the lock
                // again while it is still held.
                controller.releaseLock();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void failover(Exception exception) {
        // The error is stored first so a caller routed to the error-reporting factory gets this
        // exception rather than the unexpected-state one.
        errorReportingContextFactory.setErrorToBeReported(exception);
        // Example: target primary, first failover moves it to the secondary; a second failover
        // finds the target off the primary and moves it to the error reporter. Without a secondary
        // both branches pick the error reporter.
        if (primaryFailure()) {
            setTargetFactory(errorReportingContextFactory);
        } else {
            setTargetFactory(secondaryContextFactory);
        }
        AUDIT_LOG.logSystemEvent(SystemActionKey.CONN_POOL_FAILOVER,
                Result.WARN, null, exception, getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restore() {
        // Only acts when the target is not the primary; otherwise it just logs a warning.
        if (primaryFailure()) {
            setTargetFactory(primaryContextFactory);
            AUDIT_LOG.logSystemEvent(SystemActionKey.CONN_POOL_RESTORE,
                    Result.WARN, null, getName());
        } else {
            TRACE_LOG
                    .log(Level.WARN,
                            "Attempt to restore primary data source while not in a failover state.");

        }
    }

    /**
     * Indicates whether the primary connection has failed and no working
     * secondary connection is available.
     * 
     * @return true if both primary and secondary connections are unavailable
     */
    @Override
    public boolean isInFailure() {
        // Example: target is a real secondary, so primaryFailure is true, the first operand is
        // false and secondaryFailure is false, giving false. Once the target is the error
        // reporter, both parts are true.
        return primaryFailure()
                && (secondaryContextFactory == errorReportingContextFactory || secondaryFailure());
    }

    boolean primaryFailure() {
        return getTargetFactory() != primaryContextFactory;
    }

    boolean secondaryFailure() {
        return getTargetFactory() != secondaryContextFactory;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean testPrimaryConnection() {
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE,
                    "Testing primary connection for pool " + getName());
        }
        boolean restore;
        // A testable primary is asked whether a connection is possible; any other primary is
        // probed by opening a context.
        if (primaryContextFactory instanceof TestableInitialContextFactory) {
            restore = testPrimaryConnectionUsingTestableInitialContextFactory();
        } else {
            restore = testPrimaryConnectionUsingInitialContext();
        }
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE,
                    "Primary connection for pool "
                            + getName()
                            + (restore ? " restored" : " still down"));
        }
        return restore;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean testSecondaryConnection() {
        boolean restore = false;
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE,
                    "Testing secondary connection for pool " + getName());
        }
        // The secondary is probed only while isInFailure is true, so the method returns false
        // whenever the primary or secondary is still the target. With no secondary, the probe hits
        // the error-reporting factory and always fails.
        if (isInFailure()) {
            restore = testSecondaryConnectionUsingInitialContext();
        }
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE,
                    "Secondary connection for pool "
                            + getName()
                            + (restore ? " restored" : " still down"));
        }
        return restore;
    }

    private boolean testPrimaryConnectionUsingTestableInitialContextFactory() {
        return ((TestableInitialContextFactory) primaryContextFactory)
                .isConnectionPossible();
    }

    /**
     * Success is judged by whether the context could be opened; a failure to close it does not
     * change the result.
     */
    private boolean testPrimaryConnectionUsingInitialContext() {
        try {
            Context context = primaryContextFactory.getInitialContext(null);
            try {
                context.close();
            } catch (NamingException e) {
                // ignore
            }
            return true;
        } catch (NamingException e) {
            return false;
        }
    }

    private boolean testSecondaryConnectionUsingInitialContext() {
        try {
            Context context = secondaryContextFactory.getInitialContext(null);
            try {
                context.close();
            } catch (NamingException e) {
                // ignore
            }
            return true;
        } catch (NamingException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this,
                ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("Name", getName());
        tsb.append("Primary Context Factory", primaryContextFactory);
        tsb.append("Secondary Context Factory", secondaryContextFactory);
        tsb.append("Read Only", isReadOnly());
        // Reports full failure, not merely whether the target has moved to the secondary.
        tsb.append("In Failover Mode", isInFailure());
        return tsb.toString();
    }
}
