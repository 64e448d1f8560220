package com.rsa.authmgr.internal.common.configuration;

/**
 * Server Config Builder.
 */
public class ServerConfigBuilder {
    private String instanceId;

    /**
     * No code in this class assigns instanceId, so expect null here.
     */
    public String getInstanceId() {
        return instanceId;
    }
}
