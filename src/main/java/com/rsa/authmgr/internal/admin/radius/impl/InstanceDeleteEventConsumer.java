/*
 * Listens for domain-object events and, for relevant ones, removes the RADIUS server record tied
 * to the named instance. Relevance is decided by the base class from the event and a type byte.
 * The hostname taken from the event drives a lookup, then deletion from SBR with repeated
 * attempts, then deletion of the local record. Missing data is logged and ignored, while any other
 * failure is logged and rethrown as SystemException.
 */
package com.rsa.authmgr.internal.admin.radius.impl;

import com.rsa.authmgr.internal.admin.common.rismgmt.AbstractRISEventConsumer;
import com.rsa.authmgr.internal.admin.radius.RadiusServerAdministration;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerHBM;
import com.rsa.authmgr.radius.exception.RadiusSystemException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.Event;
import com.rsa.ims.messaging.FormatException;
import com.rsa.ims.messaging.consumer.EventConsumerException;

/**
 * Used to delete the RsaRadiusSever associated with a deleted instance. This keeps the data in the RIS's RADIUS domain
 * in sync with the data in the IMS domain.
 */
public class InstanceDeleteEventConsumer extends AbstractRISEventConsumer {

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(InstanceDeleteEventConsumer.class);
    /**
     * Maximum number of SBR delete attempts. The attempts run back to back with no pause between
     * them.
     */
    private static final int MAX_RETRIES = 20;
    private RadiusServerAdministration radiusServerAdministration;

    /**
     * {@inheritDoc}
     */
    public void consume(Event event) throws EventConsumerException, FormatException {
        // The base class handles the event first, before the relevance check here.
        super.consume(event);

        if (isEventRelevant(event, (byte) 21, null)) {
            resolveReference(((DomainObjectEvent) event).getDomainObjectName());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void resolveReference(String hostname) {
        // A null name means there is nothing to look up, so the method warns and returns without
        // touching either store.
        if (hostname == null) {
            TRACE_LOG.log(Level.WARN,
                    "No hostname associated with the instance. Assuming there is no associated RADIUS server");
            return;
        }

        try {
            // If no server matches the hostname, the lookup throws DataNotFoundException, which
            // the INFO branch below swallows.
            RadiusServerHBM radiusServer = radiusServerAdministration.lookupByHostname(hostname);

            // SBR is cleared before the local record. If every SBR attempt fails, the exception
            // skips deleteAMOnly, so the local entry is left in place.
            deleteSBREntryWithRetry(radiusServer);
            radiusServerAdministration.deleteAMOnly(radiusServer.getId());

        } catch (DataNotFoundException e) {
            TRACE_LOG.log(Level.INFO, "Delete Radius Server did not find any entries, ignoring.", e);
        } catch (Exception e) {
            TRACE_LOG.log(Level.ERROR, new StringBuilder("Failed to delete the RADIUS Server ").append(hostname)
                    .toString(), e);
            // This also catches the SystemException thrown after the retries run out and wraps it
            // again.
            throw new SystemException(e);
        }
    }

    private void deleteSBREntryWithRetry(RadiusServerHBM radiusServer) {
        RadiusSystemException lastException = null;

        // Attempts are numbered 1 to 20 in the log. For example, a failure on attempts 1 and 2 and
        // a success on attempt 3 logs two errors and returns.
        for (int i = 0; i < MAX_RETRIES; i++) {
            int attempt = i + 1;
            try {
                radiusServerAdministration.deleteSBROnlyByHostname(radiusServer.getHost().getName(),
                        radiusServer.getSecurityDomainId());
                return;
            } catch (RadiusSystemException e) {
                TRACE_LOG.log(Level.ERROR, new StringBuilder("Failed to delete SBR entry for ").append(
                                radiusServer.getHost().getName())
                        .append(".  Attempt #").append(attempt).toString(), e);
                // Only RadiusSystemException is retried. Any other exception leaves the loop at
                // once and reaches resolveReference's generic catch.
                lastException = e;
            }
        }
        // if we get here then the SBR was not deleted, give up and bail.
        throw new SystemException("Failed to delete RADIUS Server entry from SBR", lastException);
    }

    /**
     * Spring setter
     */
    public void setRadiusServerAdministration(RadiusServerAdministration radiusServerAdministration) {
        this.radiusServerAdministration = radiusServerAdministration;
    }
}
