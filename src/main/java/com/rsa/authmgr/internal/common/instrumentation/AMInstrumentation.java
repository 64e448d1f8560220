package com.rsa.authmgr.internal.common.instrumentation;

import com.rsa.ims.common.instrumentation.EventMeasureQueue;

/**
 * Measures of the authentication manager's administration: each constant
 * counts its events (and their durations) over the last moments, as the
 * server's other monitors do.
 */
public enum AMInstrumentation {
    /** An agent asked for its configuration and is not known. */
    CFG_AGENT_NOT_FOUND,
    /** An agent asked for its configuration and is disabled. */
    CFG_AGENT_FOUND_DISABLED,
    /** A configuration request could not be read. */
    CFG_MALFORMED_REQUESTS,
    /** A changed configuration was sent to an agent. */
    CFG_UPDATE_CONFIGS_SENT,
    /** A first (bootstrap) configuration was sent to an agent. */
    CFG_BOOTSTRAP_CONFIGS_SENT,
    /** The time taken to answer configuration requests. */
    CFG_CONFIG_RESPONSE_TIME_AVERAGE,
    /** An on-demand (SMS) PIN was set as temporary. */
    OTT_PIN_SET_TEMPORARY,
    /** An on-demand (SMS) PIN was left for the user to set later. */
    OTT_PIN_SET_DEFERRED,
    /** An on-demand (SMS) PIN was set as permanent. */
    OTT_PIN_SET_PERMANENT,
    /** An on-demand (SMS) PIN was set by the system. */
    OTT_PIN_SET_SYSTEM;

    /**
     * One queue per constant. Enum constants are single shared instances, so every caller in the
     * JVM adds to the same counter.
     */
    private final EventMeasureQueue measure = new EventMeasureQueue();

    /**
     * Records one event that ends now.
     */
    public void put() {
        // Counts the event with no start time; use put(long) when a duration matters.
        measure.registerEvent();
    }

    /**
     * Records one event that started at the given time and ends now.
     *
     * @param startTime the start of the event, in milliseconds
     */
    public void put(long startTime) {
        // The duration is measured from startTime to now, so startTime must come from the same
        // millisecond clock.
        measure.registerEvent(startTime);
    }
}
