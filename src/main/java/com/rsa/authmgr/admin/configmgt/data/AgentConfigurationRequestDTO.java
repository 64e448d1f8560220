package com.rsa.authmgr.admin.configmgt.data;

import java.io.Serializable;

/**
 * Request for an agent's configuration, identified by agent name, host name,
 * configuration guid and the configuration timestamp the agent holds.
 */
public class AgentConfigurationRequestDTO extends AbstractAgentRequestDTO implements Serializable {
    /**
     * Keep this value fixed so that serialized requests stay compatible.
     */
    private static final long serialVersionUID = 5927073490934710110L;

    private String agentName = null;
    private String hostname = null;
    private String configGuid = null;
    /**
     * Stays 0 when the no-argument constructor is used and setConfigTimeStamp is never called.
     */
    private long configTimeStamp = 0;

    /**
     * The base constructor still runs here, giving an empty attribute map.
     */
    public AgentConfigurationRequestDTO() {
    }

    /**
     * The four values are stored as given, with no null or range check. The base constructor runs
     * first, so attributes start empty here too.
     */
    public AgentConfigurationRequestDTO(String agentName, String hostname, String configGuid, long configTimeStamp) {
        this.agentName = agentName;
        this.hostname = hostname;
        this.configGuid = configGuid;
        this.configTimeStamp = configTimeStamp;
    }

    /**
     * @param agentName
     *            The agentName to set.
     */
    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    /**
     * @return Returns the agentName.
     */
    public String getAgentName() {
        return agentName;
    }

    /**
     * @param hostname
     *            The hostname to set.
     */
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    /**
     * @return Returns the hostname.
     */
    public String getHostname() {
        return hostname;
    }

    /**
     * @return Returns the configGuid.
     */
    public String getConfigGuid() {
        return configGuid;
    }

    /**
     * @param theConfigGuid
     *            The guid of the AgentConfigurationPolicy
     */
    public void setConfigGuid(String theConfigGuid) {
        configGuid = theConfigGuid;
    }

    /**
     * @return Returns the configTimeStamp.
     */
    public long getConfigTimeStamp() {
        return configTimeStamp;
    }

    /**
     * @param amct
     *            The modified timestamp of the AgentConfigurationPolicy
     */
    public void setConfigTimeStamp(long amct) {
        // Takes the policy's modified timestamp as a long, which is not the Date type the policy
        // stores.
        configTimeStamp = amct;
    }

}
