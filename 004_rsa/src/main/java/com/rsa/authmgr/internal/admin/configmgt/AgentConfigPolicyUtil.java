package com.rsa.authmgr.internal.admin.configmgt;

/**
 * Agent Config Policy Util: the operations that the authentication manager's callers use.
 */
public interface AgentConfigPolicyUtil {

    Object getConfigurationService();

    Integer getTrustedConfigValue(String arg0);

    Integer getTrustedConfigValue(String arg0, int arg1);

    void setCommonAgentServicePorts(int commonAgentServicePorts);
}
