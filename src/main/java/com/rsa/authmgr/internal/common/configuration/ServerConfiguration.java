package com.rsa.authmgr.internal.common.configuration;

/**
 * Server Configuration.
 */
public class ServerConfiguration {
    private String[] allowedRetries;
    private String[] allowedTimeoutInSecs;
    private Object authenticationServiceName;
    private Object numberOfRetries;
    private Object timeBetweenRetries;
    private Object offlineAuthenticationDownloadServiceName;
    private Object offlineAuthenticationDownloadServicePort;
    private Object offlineAuthenticationDownloadServiceProtocol;
    private Object agentAutoRegistrationServiceName;
    private Object agentAutoRegistrationServicePort;
    private Object agentAutoRegistrationServiceProtocol;
    private Object authenticationServiceProtocol;
    private Object authenticationServicePort;

    /**
     * Stores the caller's array itself, not a copy, so later changes to that array show through
     * this object.
     */
    public void setAllowedRetries(String[] allowedRetries) {
        this.allowedRetries = allowedRetries;
    }

    public void setAllowedTimeoutInSecs(String[] allowedTimeoutInSecs) {
        this.allowedTimeoutInSecs = allowedTimeoutInSecs;
    }

    /**
     * Every getter returns Object, so callers must cast or convert. None of these fields is
     * assigned in this class, and each reads null until something sets it.
     */
    public Object getAuthenticationServiceName() {
        return authenticationServiceName;
    }

    public Object getNumberOfRetries() {
        return numberOfRetries;
    }

    public Object getTimeBetweenRetries() {
        return timeBetweenRetries;
    }

    public Object getOfflineAuthenticationDownloadServiceName() {
        return offlineAuthenticationDownloadServiceName;
    }

    public Object getOfflineAuthenticationDownloadServicePort() {
        return offlineAuthenticationDownloadServicePort;
    }

    public Object getOfflineAuthenticationDownloadServiceProtocol() {
        return offlineAuthenticationDownloadServiceProtocol;
    }

    public Object getAgentAutoRegistrationServiceName() {
        return agentAutoRegistrationServiceName;
    }

    public Object getAgentAutoRegistrationServicePort() {
        return agentAutoRegistrationServicePort;
    }

    public Object getAgentAutoRegistrationServiceProtocol() {
        return agentAutoRegistrationServiceProtocol;
    }

    public Object getAuthenticationServiceProtocol() {
        return authenticationServiceProtocol;
    }

    public Object getAuthenticationServicePort() {
        return authenticationServicePort;
    }
}
