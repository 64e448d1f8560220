package com.rsa.ucm.admin.data;

/**
 * Data of UCM Identity Source DTO as it is carried between the commands and the services.
 */
public class UCMIdentitySourceDTO implements java.io.Serializable {

    /**
     * Changing this value stops instances serialized with 1L from being read back.
     */
    private static final long serialVersionUID = 1L;
    private String identitySourceID;
    private String identitySourceFriendlyName;
    private String identitySourceName;
    /**
     * activeStatus is an untyped Object, so any value set here is accepted and readers must cast.
     */
    private Object activeStatus;
    private String notes;
    /**
     * readOnly starts false and stays false until setReadOnly(true) is called.
     */
    private boolean readOnly;

    public void setIdentitySourceID(String identitySourceID) {
        this.identitySourceID = identitySourceID;
    }

    public String getIdentitySourceFriendlyName() {
        return identitySourceFriendlyName;
    }

    public String getIdentitySourceID() {
        return identitySourceID;
    }

    public String getIdentitySourceName() {
        return identitySourceName;
    }

    public Object getActiveStatus() {
        return activeStatus;
    }

    public String getNotes() {
        return notes;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setIdentitySourceFriendlyName(String identitySourceFriendlyName) {
        this.identitySourceFriendlyName = identitySourceFriendlyName;
    }

    public void setIdentitySourceName(String identitySourceName) {
        this.identitySourceName = identitySourceName;
    }

    public void setActiveStatus(Object activeStatus) {
        this.activeStatus = activeStatus;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
