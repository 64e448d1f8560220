package com.rsa.authmgr.internal.admin.agentmgt;

import com.rsa.ims.components.spring.IMSApplicationListener;

/**
 * Listens for newly added agents.
 */
public interface AgentCreatedEventListener extends IMSApplicationListener {
}
