package com.rsa.authmgr.internal.admin.agentmgt;

import com.rsa.common.GUID;
import com.rsa.ims.components.spring.IMSApplicationListener;
import com.rsa.ims.components.spring.IMSEvent;

/**
 * Published when an agent has been added.
 */
public class AgentCreatedEvent extends IMSEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Final and set once in the constructor; it is null if the publisher passes null.
     */
    private final GUID agentId;

    public AgentCreatedEvent(Object source, GUID agentId) {
        super(source);
        this.agentId = agentId;
    }

    public GUID getAgentId() {
        return agentId;
    }

    @Override
    public Class<? extends IMSApplicationListener> getListenerClass() {
        // Routes this event to AgentCreatedEventListener implementations.
        return AgentCreatedEventListener.class;
    }
}
