/*
 * Command object passed to the administration service, pairing an AgentConfigPolicy with a common
 * port number. The public static flag is shared by every instance and is read and flipped by the
 * utility closure.
 */
package com.rsa.authmgr.internal.admin.configmgt;

import com.rsa.authmgr.internal.admin.configmgt.dal.AgentConfigPolicy;

public class AgentConfiguration {
    private AgentConfigPolicy agentConfigPolicy;
    private int commonPort;
    public static boolean active = false;

    public void setAgentConfigPolicy(AgentConfigPolicy agentConfigPolicy) {
        this.agentConfigPolicy = agentConfigPolicy;
    }

    public AgentConfigPolicy getAgentConfigPolicy() {
        return this.agentConfigPolicy;
    }

    public void setCommonPort(int commonPort) {
        this.commonPort = commonPort;
    }

    public int getCommonPort() {
        return this.commonPort;
    }
}
