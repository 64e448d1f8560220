package com.rsa.authn.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Security questions settings for one realm, carried as plain properties with no checks.
 */
public class SecurityQuestionsPolicyDTO implements Serializable {
    /**
     * Fixed serialization id; changing it makes instances serialized with this value unreadable.
     */
    static final long serialVersionUID = 4127531960830412655L;

    private String guid;

    /**
     * rowVersion is only stored here; nothing in this class checks or increments it.
     */
    private int rowVersion;

    private String realmGuid;

    private Date lastUpdatedOn;
    private String lastUpdatedBy;

    private String name;

    private String notes;

    /**
     * Nothing here keeps only one policy per realm marked as the default.
     */
    private boolean realmDefault;

    /**
     * Number of answers a user gives when registering.
     */
    private int answersRequiredForRegistration;

    /**
     * Number of answers a user gives when authenticating.
     */
    private int answersRequiredForAuthentication;

    public int getAnswersRequiredForRegistration() {
        return this.answersRequiredForRegistration;
    }

    /**
     * Any int is stored, including zero or negative; nothing ties it to
     * answersRequiredForAuthentication.
     */
    public void setAnswersRequiredForRegistration(int answersRequired) {
        this.answersRequiredForRegistration = answersRequired;
    }

    public int getAnswersRequiredForAuthentication() {
        return this.answersRequiredForAuthentication;
    }

    public void setAnswersRequiredForAuthentication(int answersRequired) {
        this.answersRequiredForAuthentication = answersRequired;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String newName) {
        this.name = newName;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String newNotes) {
        this.notes = newNotes;
    }

    public boolean isRealmDefault() {
        return this.realmDefault;
    }

    public void setRealmDefault(boolean newRealmDefault) {
        this.realmDefault = newRealmDefault;
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String newGuid) {
        this.guid = newGuid;
    }

    public String getRealmGuid() {
        return this.realmGuid;
    }

    public void setRealmGuid(String newRealmGuid) {
        this.realmGuid = newRealmGuid;
    }

    public int getRowVersion() {
        return this.rowVersion;
    }

    public void setRowVersion(int newRowVersion) {
        this.rowVersion = newRowVersion;
    }

    public Date getLastUpdatedOn() {
        // Returns the stored Date itself, so a caller that modifies it changes this policy.
        return this.lastUpdatedOn;
    }

    public void setLastUpdatedOn(Date lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    public String getLastUpdatedBy() {
        return this.lastUpdatedBy;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }
}
