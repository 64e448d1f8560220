package com.rsa.ucm.admin.data;

/**
 * Data of UCM Group DTO as it is carried between the commands and the services.
 */
public class UCMGroupDTO implements java.io.Serializable {

    /**
     * Changing this value stops instances serialized with 1L from being read back.
     */
    private static final long serialVersionUID = 1L;
    private String groupID;
    private String securityDomainID;
    private String identitySourceID;
    private String groupName;
    /**
     * groupFriendlyName, activeStatus, defaultGroup and operation are untyped Objects. The setters
     * accept any value and readers must cast.
     */
    private Object groupFriendlyName;
    private Object activeStatus;
    private Object defaultGroup;
    private String notes;
    private Object operation;

    /**
     * Setters store values without any validation. A null ID is kept as null.
     */
    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setSecurityDomainID(String securityDomainID) {
        this.securityDomainID = securityDomainID;
    }

    public void setIdentitySourceID(String identitySourceID) {
        this.identitySourceID = identitySourceID;
    }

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

    public String getSecurityDomainID() {
        return securityDomainID;
    }

    public String getIdentitySourceID() {
        return identitySourceID;
    }

    public Object getOperation() {
        return operation;
    }

    /**
     * groupName and notes have setters but no getter in this class, so they travel only in the
     * serialized form.
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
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

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setOperation(Object operation) {
        this.operation = operation;
    }
}
