package com.rsa.ucm.internal.admin.data;

/**
 * Data of UCM Security Domain as it is carried between the commands and the services.
 */
public class UCMSecurityDomain implements java.io.Serializable {

    /**
     * Fixed at 1 so older serialized domains still read back.
     */
    private static final long serialVersionUID = 1L;
    private String notes;
    private String securityDomainName;
    private String securityDomainFriendlyName;
    private String securityDomainID;
    /**
     * Object, so any status form fits; it must be Serializable whenever the domain is serialized.
     */
    private Object activeStatus;
    /**
     * Stored as given; nothing here checks it, so a null or unknown ID passes through.
     */
    private String realmID;

    public String getSecurityDomainFriendlyName() {
        return securityDomainFriendlyName;
    }

    public String getSecurityDomainID() {
        return securityDomainID;
    }

    public Object getActiveStatus() {
        return activeStatus;
    }

    public String getNotes() {
        return notes;
    }

    public String getSecurityDomainName() {
        return securityDomainName;
    }

    public String getRealmID() {
        return realmID;
    }

    public void setSecurityDomainFriendlyName(String securityDomainFriendlyName) {
        this.securityDomainFriendlyName = securityDomainFriendlyName;
    }

    public void setSecurityDomainID(String securityDomainID) {
        this.securityDomainID = securityDomainID;
    }

    public void setActiveStatus(Object activeStatus) {
        this.activeStatus = activeStatus;
    }

    public void setRealmID(String realmID) {
        this.realmID = realmID;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setSecurityDomainName(String securityDomainName) {
        this.securityDomainName = securityDomainName;
    }
}
