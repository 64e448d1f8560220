package com.rsa.authmgr.internal.admin.configmgt;

import com.rsa.ims.configuration.ConfigurationService;

/**
 * Agent Config Policy Util: the operations that the authentication manager's callers use.
 */
public interface AgentConfigPolicyUtil {

    ConfigurationService getConfigurationService();

    Object getTrustedConfigValue(String arg0);

    Object getTrustedConfigValue(String arg0, int arg1);

    void setCommonAgentServicePorts(int commonAgentServicePorts);
}
