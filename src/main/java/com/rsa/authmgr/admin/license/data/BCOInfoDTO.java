/*
 * Serializable carrier for one license BCO record's public fields; Converter fills it from and
 * copies it into the data-layer BCOInfo, and its accessors store and return the same references,
 * so Date objects are shared with callers, not copied.
 */
package com.rsa.authmgr.admin.license.data;

import java.io.Serializable;
import java.util.Date;

public class BCOInfoDTO implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds while the fields
     * stay compatible; change it only when the serialized form must break.
     */
    private static final long serialVersionUID = -914131927127359007L;

    /**
     * Defaults hold until a setter runs: a fresh instance reports null UID and dates, zero counts
     * and inactive.
     */
    private String licenseUID = null;
    private Date featureExpiration = null;
    private Date activationExpiration = null;
    private int numUnusedActivations = 0;
    private int activationDays = 0;;
    private int numAdditionalUsers = 0;
    private boolean isActive = false;
    
    public Date getActivationExpiration() {
        return activationExpiration;
    }
    public void setActivationExpiration(Date activationExpiration) {
        this.activationExpiration = activationExpiration;
    }
    public Date getFeatureExpiration() {
        return featureExpiration;
    }
    public void setFeatureExpiration(Date featureExpiration) {
        this.featureExpiration = featureExpiration;
    }
    public String getLicenseUID() {
        return licenseUID;
    }
    public void setLicenseUID(String licenseUID) {
        this.licenseUID = licenseUID;
    }
    public int getNumUnusedActivations() {
        return numUnusedActivations;
    }
    public void setNumUnusedActivations(int numUnusedActivations) {
        this.numUnusedActivations = numUnusedActivations;
    }
    public int getActivationDays() {
        return activationDays;
    }
    public void setActivationDays(int activationDays) {
        this.activationDays = activationDays;
    }
    public int getNumAdditionalUsers() {
        return numAdditionalUsers;
    }
    public void setNumAdditionalUsers(int numAdditionalUsers) {
        this.numAdditionalUsers = numAdditionalUsers;
    }
    /**
     * The getter keeps the is- prefix and the setter drops it, matching the isActive and setActive
     * calls Converter makes on both sides.
     */
    public boolean isActive() {
        return isActive;
    }
    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }
}
