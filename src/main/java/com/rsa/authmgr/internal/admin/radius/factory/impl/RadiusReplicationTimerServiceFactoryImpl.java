/*
 * Lazily builds one RadiusReplicationTimerService and caches it for every later call. Which kind
 * it builds depends on whether the topology reports this node as the primary instance. On the
 * primary, it builds the real service and wires the injected configuration, event, timer, handler
 * and data-access collaborators into it. On any other node, it returns a service that does
 * nothing. All setters must run before the first getObject, because createObject reads the fields
 * at that moment.
 */
package com.rsa.authmgr.internal.admin.radius.factory.impl;

import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerAccess;
import com.rsa.authmgr.internal.admin.radius.timer.RadiusReplicationTimerHandler;
import com.rsa.authmgr.internal.admin.radius.timer.RadiusReplicationTimerService;
import com.rsa.authmgr.internal.admin.radius.timer.impl.RadiusReplicationTimerServiceImpl;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.common.timer.TimerServiceException;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.topology.TopologyHelper;

/**
 * @see RadiusReplicationTimerService
 * 
 */
final class RadiusReplicationTimerServiceFactoryImpl {
    /** The trace logger for this class. */
    private static final TraceLog trace = TraceLog.getTraceLogger(RadiusReplicationTimerServiceFactoryImpl.class);
    /**
     * Holds null until the first getObject call and then holds the built service, which every
     * later call returns.
     */
    private RadiusReplicationTimerService radiusReplicationTimerService;
    private ConfigurationService configurationService;
    private IMSEventRegister eventRegister;
    private TimerService timerService;
    private RadiusReplicationTimerHandler timerHandler;
    private RadiusServerAccess radiusAccess;
    /**
     * Used only to decide primary versus non-primary and is not passed on to the built service.
     */
    private TopologyHelper topologyHelper;

    /**
     * Standard setter.
     */
    public void setConfigurationService(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    /**
     * Standard setter.
     */
    public void setEventRegister(IMSEventRegister eventRegister) {
        this.eventRegister = eventRegister;
    }

    /**
     * Standard setter.
     */
    public void setTimerService(TimerService timerService) {
        this.timerService = timerService;
    }

    /**
     * Standard setter.
     */
    public void setTimerHandler(RadiusReplicationTimerHandler timerHandler) {
        this.timerHandler = timerHandler;
    }

    /**
     * Standard setter.
     */
    public void setRadiusAccess(RadiusServerAccess radiusAccess) {
        this.radiusAccess = radiusAccess;
    }

    /**
     * Standard setter.
     */
    public void setTopologyHelper(TopologyHelper topologyHelper) {
        this.topologyHelper = topologyHelper;
    }

    /**
     * Returns the timer service, creating it on first use.
     * @throws Exception
     */
    public RadiusReplicationTimerService getObject() throws Exception {
        if (trace.isEnabled(Level.VERBOSE)) {
            trace.log(Level.VERBOSE, "Creating RADIUS replication timer service");
        }

        // The topology is queried on every call, but after the first build the answer is ignored.
        // A node that later becomes primary keeps the service chosen at first use.
        boolean isPrimary = topologyHelper.isPrimaryInstance();

        // On the first call on a primary, this is null, so the real service is built and stored. A
        // second call skips creation and returns that same instance.
        if (radiusReplicationTimerService == null) {
            radiusReplicationTimerService = createObject(isPrimary);
        }

        return radiusReplicationTimerService;
    }

    /**
     * Create either the standard RADIUS Replication Timer Service or a No Op service when this is not the primary
     * instance. When any accessory method on the no op service is called a no op occurs because nothing is
     * implemented.
     */
    private RadiusReplicationTimerService createObject(boolean isPrimary) throws Exception {

        // Five collaborators are copied into the real service, and the topology helper is not one
        // of them.
        if (isPrimary) {
            RadiusReplicationTimerServiceImpl replicationTimerServiceImpl = new RadiusReplicationTimerServiceImpl();
            replicationTimerServiceImpl.setConfigurationService(configurationService);
            replicationTimerServiceImpl.setEventRegister(eventRegister);
            replicationTimerServiceImpl.setTimerService(timerService);
            replicationTimerServiceImpl.setTimerHandler(timerHandler);
            replicationTimerServiceImpl.setRadiusAccess(radiusAccess);
            return replicationTimerServiceImpl;
        } else {
            // Returning an object rather than null lets callers invoke startReplication and
            // stopReplication on any node without checking its role.
            return new NoOpRadiusReplicationTimerServiceImpl();
        }
    }

    /**
     * This inner class is not static, so each instance keeps a reference to the enclosing factory.
     */
    final class NoOpRadiusReplicationTimerServiceImpl implements RadiusReplicationTimerService {

        /**
         * No Op
         */
        public void startReplication() throws TimerServiceException {
        }

        /**
         * No Op
         */
        public void stopReplication() throws TimerServiceException {
        }

    }
}
