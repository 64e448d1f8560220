package com.rsa.ucm.internal.admin.data;

/**
 * Data of UCM Group as it is carried between the commands and the services.
 */
public class UCMGroup implements java.io.Serializable {

    /**
     * Fixed at 1 so streams written before a field change still read back.
     */
    private static final long serialVersionUID = 1L;
    private String groupName;
    private String notes;
    private String groupID;
    /**
     * These fields are typed Object; each value must be Serializable when the group is serialized,
     * or NotSerializableException is thrown.
     */
    private Object groupFriendlyName;
    private Object activeStatus;
    private Object defaultGroup;
    private String securityDomainID;
    private String identitySourceID;
    private Object operation;

    /**
     * Getters return the stored references as is; every field, the IDs included, is null until
     * set.
     */
    public String getGroupID() {
        return groupID;
    }

    public Object getGroupFriendlyName() {
        return groupFriendlyName;
    }

    public Object getActiveStatus() {
        return activeStatus;
    }

    public Object getDefaultGroup() {
        return defaultGroup;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getNotes() {
        return notes;
    }

    public String getSecurityDomainID() {
        return securityDomainID;
    }

    public String getIdentitySourceID() {
        return identitySourceID;
    }

    public Object getOperation() {
        return operation;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setGroupFriendlyName(Object groupFriendlyName) {
        this.groupFriendlyName = groupFriendlyName;
    }

    public void setActiveStatus(Object activeStatus) {
        this.activeStatus = activeStatus;
    }

    public void setDefaultGroup(Object defaultGroup) {
        this.defaultGroup = defaultGroup;
    }

    public void setSecurityDomainID(String securityDomainID) {
        this.securityDomainID = securityDomainID;
    }

    public void setIdentitySourceID(String identitySourceID) {
        this.identitySourceID = identitySourceID;
    }

    public void setOperation(Object operation) {
        this.operation = operation;
    }
}
