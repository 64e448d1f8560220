package com.rsa.ucm.internal.admin.data;

import com.rsa.ucm.internal.workflow.data.Workflow;

/**
 * Data of Self Service Operation as it is carried between the commands and the services.
 */
public class SelfServiceOperation implements java.io.Serializable {

    /**
     * Fixed at 1; adding fields keeps older serialized operations readable, with new fields at
     * their defaults.
     */
    private static final long serialVersionUID = 1L;
    private String selfServiceOperationID;
    private String selfServiceOperationName;
    /**
     * Starts false, so a new operation reads as unavailable until set.
     */
    private boolean availableStatus;
    private String emailTemplateId;
    /**
     * Stored and returned as the same array, not a copy: changing an element through the getter
     * changes this operation. Null until set.
     */
    private Workflow[] workflows;
    private String policyId;
    private String securityDomainID;

    public String getSelfServiceOperationID() {
        return selfServiceOperationID;
    }

    public String getSelfServiceOperationName() {
        return selfServiceOperationName;
    }

    public boolean isAvailableStatus() {
        return availableStatus;
    }

    public String getEmailTemplateId() {
        return emailTemplateId;
    }

    public Workflow[] getWorkflows() {
        return workflows;
    }

    public String getPolicyId() {
        return policyId;
    }

    public String getSecurityDomainID() {
        return securityDomainID;
    }

    public void setSelfServiceOperationID(String selfServiceOperationID) {
        this.selfServiceOperationID = selfServiceOperationID;
    }

    public void setSelfServiceOperationName(String selfServiceOperationName) {
        this.selfServiceOperationName = selfServiceOperationName;
    }

    public void setAvailableStatus(boolean availableStatus) {
        this.availableStatus = availableStatus;
    }

    public void setEmailTemplateId(String emailTemplateId) {
        this.emailTemplateId = emailTemplateId;
    }

    public void setWorkflows(Workflow[] workflows) {
        this.workflows = workflows;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public void setSecurityDomainID(String securityDomainID) {
        this.securityDomainID = securityDomainID;
    }
}
