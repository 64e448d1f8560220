package com.rsa.authmgr.internal.admin.configmgt;

/**
 * Agent Configuration Request.
 */
public class AgentConfigurationRequest {
    private String agentName;
    private String configGuid;
    private long configTimeStamp;
    private String hostname;

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public void setConfigGuid(String configGuid) {
        this.configGuid = configGuid;
    }

    public void setConfigTimeStamp(long configTimeStamp) {
        this.configTimeStamp = configTimeStamp;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getAgentName() {
        return agentName;
    }

    public String getConfigGuid() {
        return configGuid;
    }

    public long getConfigTimeStamp() {
        return configTimeStamp;
    }
}
