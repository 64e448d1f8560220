package com.rsa.ucm.admin.data;

import com.rsa.admin.data.PolicyTypeGuidPair;

/**
 * Data of UCM Security Domain DTO as it is carried between the commands and the services.
 */
public class UCMSecurityDomainDTO implements java.io.Serializable {

    /**
     * Changing this value stops instances serialized with 1L from being read back.
     */
    private static final long serialVersionUID = 1L;
    private String securityDomainID;
    private String realmID;
    /**
     * policies has a setter but no getter in this class. The array is kept by reference, so later
     * changes to it show through.
     */
    private PolicyTypeGuidPair[] policies;
    private String securityDomainFriendlyName;
    /**
     * activeStatus is an untyped Object, so no status type is enforced and readers must cast.
     */
    private Object activeStatus;
    private String notes;
    private String securityDomainName;

    public void setSecurityDomainID(String securityDomainID) {
        this.securityDomainID = securityDomainID;
    }

    public void setRealmID(String realmID) {
        this.realmID = realmID;
    }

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

    /**
     * Setters store values without any validation, and null is kept as null.
     */
    public void setPolicies(PolicyTypeGuidPair[] policies) {
        this.policies = policies;
    }

    public void setSecurityDomainFriendlyName(String securityDomainFriendlyName) {
        this.securityDomainFriendlyName = securityDomainFriendlyName;
    }

    public void setActiveStatus(Object activeStatus) {
        this.activeStatus = activeStatus;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setSecurityDomainName(String securityDomainName) {
        this.securityDomainName = securityDomainName;
    }
}
