package com.rsa.ims.logging.auditsys;

/**
 * Provides details of an agent to be logging. An agent can be considered an entity that is can perform actions on
 * behalf of other entities - in clients, the agent is the client itself, in servers the agent is the application
 * top-level component requesting the actions.
 */
public interface AgentDetails {
    /**
     * Get the agent identifier GUID.
     * 
     * @return The identifier
     */
    public String getId();

    /**
     * Get the agent name.
     * 
     * @return The name
     */
    public String getName();

    /**
     * Get the security domain identifier GUID.
     * 
     * @return The identifier
     */
    public String getSecurityDomainId();

    /**
     * Get the agent network address (optional).
     * 
     * @return The address
     */
    public String getAddress();

    /**
     * Get the agent type. See {@link AgentType} for valid agent types.
     * 
     * @return The agent type
     * @see AgentType
     */
    public int getType();
}
