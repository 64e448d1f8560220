/*
 * Carries the answer to an agent configuration request: a status string, an optional policy and an
 * optional array of server connections. Each value has two getters that return the same field, and
 * the annotation hides the deprecated names from XML serialization.
 */
package com.rsa.authmgr.admin.configmgt.data;

import com.rsa.webservice.encoding.XMLSerializerHiddenProperties;

import java.io.Serializable;

/**
 * Lists the property names that come from the two deprecated getters below; those getters return
 * the same fields as agentConfigurationPolicy and agentServerConnections.
 */
@XMLSerializerHiddenProperties(hiddenProperties = { "agentServerConnectionDTO", "agentConfigurationPolicyDTO" })
public class AgentConfigurationResponseDTO implements Serializable {
    private static final long serialVersionUID = 5927073490934710120L;

    // A newly built response reports UPDATE_NOT_REQUIRED until setStatus replaces it, and its
    // policy and connections stay null until set.
    private String status = "UPDATE_NOT_REQUIRED";
    AgentConfigurationPolicyDTO agentConfigurationPolicy = null;
    AgentServerConnectionDTO[] agentServerConnections = null;

    public AgentConfigurationResponseDTO() {
    }

    /**
     * @return Returns the status.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String astatus) {
        status = astatus;
    }

    public void setAgentConfigurationPolicy(AgentConfigurationPolicyDTO policy) {
        this.agentConfigurationPolicy = policy;
    }

    public AgentConfigurationPolicyDTO getAgentConfigurationPolicy() {
        return agentConfigurationPolicy;
    }

    /**
     * Legacy accessor, hidden from XML serialization.
     */
    @Deprecated
    public AgentConfigurationPolicyDTO getAgentConfigurationPolicyDTO() {
        return agentConfigurationPolicy;
    }

    /**
     * @param aServerConnectionList
     *            The agentServerConnections to set.
     */
    public void setAgentServerConnections(AgentServerConnectionDTO[] aServerConnectionList) {
        // The array is stored by reference, so any later change the caller makes to it shows up in
        // this response.
        this.agentServerConnections = aServerConnectionList;
    }

    /**
     * @return Returns the agentServerConnections.
     */
    public AgentServerConnectionDTO[] getAgentServerConnections() {
        return agentServerConnections;
    }

    /**
     * Legacy accessor, hidden from XML serialization.
     */
    @Deprecated
    public AgentServerConnectionDTO[] getAgentServerConnectionDTO() {
        return agentServerConnections;
    }

}
