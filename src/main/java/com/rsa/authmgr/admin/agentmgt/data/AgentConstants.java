package com.rsa.authmgr.admin.agentmgt.data;

/**
 * Holds the agent type codes stored in ListAgentDTO.agentType and the filter keys used to search
 * agents. The filter keys are property paths on the agent record, so host name and primary address
 * are reached through the nested host. agentTypeDefault is a mutable static and starts at 0, which
 * matches none of the type codes.
 */
public abstract class AgentConstants {

    /**
     * Standard Agent.
     */
    public static final int STANDARD_AGENT = 1;
    
    /**
     * Web Agent.
     */
    public static final int WEB_AGENT = 2;

    /**
     * Radius Server Agent.
     */
    public static final int RADIUS_SERVER_AGENT = 3;
    
    /**
     * Radius Client Agent.
     */
    public static final int RADIUS_CLIENT_AGENT = 4;
    
    /**
     * Filter key to filter agents by hostname
     */
    public static final String FILTER_HOSTNAME = "host.name";
    
    /**
     * Filter key to filter agents by the IP addresses
     */
    public static final String FILTER_IPADDRESSES = "host.primaryIpAddress";
    
    /**
     * Filter key to filter for the last modification date
     */
    public static final String FILTER_LAST_UPDATED_ON = "lastUpdatedOn";
    
    /**
     * Filter key to filter the last updated by.
     */
    public static final String FILTER_LAST_UPDATED_BY = "lastUpdatedBy";
    
    /**
     * Filter key to the agent type.
     */
    public static final String FILTER_AGENT_TYPE = "clientType";
    
    /**
     * Filter key for searching for enabled agents.
     */
    public static final String FILTER_ENABLED = "enabled";

    /**
     * Filter key for searching for restricted agents.
     */
    public static final String FILTER_RESTRICTED = "restricted";
    
    /**
     * Default agent type.
     */
    public static int agentTypeDefault;    
}
