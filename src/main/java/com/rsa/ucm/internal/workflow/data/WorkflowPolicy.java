package com.rsa.ucm.internal.workflow.data;

/**
 * Data of Workflow Policy as it is carried between the commands and the services.
 */
public class WorkflowPolicy implements java.io.Serializable {

    /**
     * Fixed at 1 so policies serialized before a field change still read back.
     */
    private static final long serialVersionUID = 1L;
    private String guid;
    private String name;
    /**
     * Independent flags, both false at first; nothing here stops both from being true.
     */
    private boolean systemDefault;
    private boolean realmDefault;
    private String lastModifiedBy;
    /**
     * Object, so any value fits; it must be Serializable when the policy is serialized.
     */
    private Object lastModifiedOn;
    private String notes;
    private String ownerId;

    public String getName() {
        return name;
    }

    public String getGuid() {
        return guid;
    }

    public boolean isSystemDefault() {
        return systemDefault;
    }

    public boolean isRealmDefault() {
        return realmDefault;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public Object getLastModifiedOn() {
        return lastModifiedOn;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getNotes() {
        return notes;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSystemDefault(boolean systemDefault) {
        this.systemDefault = systemDefault;
    }

    public void setRealmDefault(boolean realmDefault) {
        this.realmDefault = realmDefault;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public void setLastModifiedOn(Object lastModifiedOn) {
        this.lastModifiedOn = lastModifiedOn;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
