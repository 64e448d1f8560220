package com.rsa.ims.instrumentation.monitor;

import com.rsa.ims.common.instrumentation.EventMeasureQueue;

/**
 * Counts the authentications of this node for the SNMP agent: all of them, the successful ones
 * and the failed ones, each with its recent rate. Each result is reported
 * through {@link #registerAuthentication(boolean)}.
 */
public class AuthnMonitor {
    /**
     * There is no separate total counter; totals come from adding the two queues.
     */
    private final EventMeasureQueue successful = new EventMeasureQueue();
    private final EventMeasureQueue failed = new EventMeasureQueue();

    /**
     * Records one authentication.
     * 
     * @param success whether the authentication succeeded
     */
    public void registerAuthentication(boolean success) {
        (success ? successful : failed).registerEvent();
    }

    public int getTotalAuthentications() {
        return successful.getNumberOfEvents() + failed.getNumberOfEvents();
    }

    public int getTotalAuthnFrequency() {
        // Rates are added before rounding: 0.4 and 0.4 per second give 1, whereas rounding each
        // first would give 0.
        return Math.round(successful.getEventsPerSecond() + failed.getEventsPerSecond());
    }

    public int getSuccessfulAuthentications() {
        return successful.getNumberOfEvents();
    }

    public int getSuccessfulAuthnFrequency() {
        return Math.round(successful.getEventsPerSecond());
    }

    public int getFailedAuthentications() {
        return failed.getNumberOfEvents();
    }

    public int getFailedAuthnFrequency() {
        return Math.round(failed.getEventsPerSecond());
    }
}
