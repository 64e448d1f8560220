package com.rsa.authmgr.internal.admin.agentmgt.dal;

import java.util.Set;

/**
 * Simple POJO holding the RBA integration settings of an agent.
 */
public class RBAIntegrationInformation {

    /**
     * Plain data holder with no validation; any field may be null or unset.
     */
    private String agentHostName;
    
    private String targetHostName;
    
    /**
     * Defaults to 0 when not set; no range check on the port is made here.
     */
    private int targetHostPort;
    
    private boolean targetingVirtualHost;
    
    private Set<String> rbaAgentTypes;

    /**
     * @return Agent hostname.
     */
    public String getAgentHostName() {
        return agentHostName;
    }

    /**
     * @param agentHostName Agent hostname.
     */
    public void setAgentHostName(String agentHostName) {
        this.agentHostName = agentHostName;
    }

    /**
     * @return Target hostname.
     */
    public String getTargetHostName() {
        return targetHostName;
    }

    /**
     * @param targetHostName Target hostname.
     */
    public void setTargetHostName(String targetHostName) {
        this.targetHostName = targetHostName;
    }

    /**
     * @return Target port.
     */
    public int getTargetHostPort() {
        return targetHostPort;
    }

    /**
     * @param targetHostPort Target port.
     */
    public void setTargetHostPort(int targetHostPort) {
        this.targetHostPort = targetHostPort;
    }

    /**
     * @return Target virtual host.
     */
    public boolean isTargetingVirtualHost() {
        return targetingVirtualHost;
    }

    /**
     * @param targetingVirtualHost Target virtual host.
     */
    public void setTargetingVirtualHost(boolean targetingVirtualHost) {
        this.targetingVirtualHost = targetingVirtualHost;
    }

    /**
     * @return RBA agent type set.
     */
    public Set<String> getRBAAgentTypes() {
        // Returns the stored set itself, so changes made by a caller show up in this object, and
        // the value is null until it is set.
        return rbaAgentTypes;
    }

    /**
     * @param rbaAgentTypes RBA agent type set.
     */
    public void setRBAAgentTypes(Set<String> rbaAgentTypes) {
        this.rbaAgentTypes = rbaAgentTypes;
    }
    
}
