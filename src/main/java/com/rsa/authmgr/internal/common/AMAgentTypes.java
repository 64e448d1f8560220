package com.rsa.authmgr.internal.common;

/**
 * The kinds of agent that the authentication manager records in audit entries
 * (AgentDetails.getType()).
 */
public enum AMAgentTypes {

    /** An authentication agent speaking the agent protocol. */
    ACE_AGENT(1);

    /**
     * The value recorded for this agent kind. It must stay distinct across constants.
     */
    private final int type;

    private AMAgentTypes(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
