package com.rsa.authmgr.admin.offlinepolicy.data;

import java.io.Serializable;
import java.util.Date;

/**
 * The DTO object for Offline Authentication Policy.
 * 
 */
public class OfflineAuthnPolicyDTO implements Serializable {

    /**
     * Serialization ID.
     */
    private static final long serialVersionUID = -1971043431747532887L;

    /**
     * The guid representing identity of the offline policy object.
     */
    private String            guid;

    /**
     * The guid representing realm of the offline policy object.
     */
    private String            realmGuid;

    /**
     * The last modified time of the offline policy object.
     */
    private Date              lastModifiedOn;

    /**
     * Shows who most recently changed offline policy object.
     */
    private String            lastModifiedBy;

    /**
     * Indicates whether this offline policy is realm default.
     */
    private boolean           realmDefault;

    /**
     * Notes for the offline policy object.
     */
    private String            notes;

    /**
     * The name of the offline policy object.
     */
    private String            name;

    /**
     * The row version of the offline policy object.
     */
    private long              rowVersion = -1;

    /**
     * Indicates whether the offline authentication is allowed.
     */
    private boolean           offlineAuthAllowed = false;

    /**
     * The number of offline authentication days.
     */
    private int               numberOfOfflineAuthDays = 14;

    /**
     * Indicates whether the login password is allowed.
     */
    private boolean           loginPasswordAllowed = false;

    /**
     * The offline warning days.
     */
    private int               warningDays = 7;

    /**
     * Indicates whether the emergency access token code is allowed.
     */
    private boolean           emergencyAccessTokenCodeAllowed = false;

    /**
     * Indicates whether the emergency access passcode is allowed.
     */
    private boolean           emergencyAccessPasscodeAllowed = false;

    /**
     * The number of emergency access code valid days.
     */
    private int               emergencyAccessCodeValidDays = 30;

    /**
     * Indicates whether the pin less tokens are allowed.
     */
    private boolean           pinLessTokensAllowed = false;

    /**
     * Indicates whether the static passwords are allowed.
     */
    private boolean           staticPasswordsAllowed = false;

    /**
     * Indicates whether the pin pad tokens are allowed.
     */
    private boolean           pinPadTokensAllowed = false;

    /**
     * The minimum PIN and PRN length.
     */
    private int               minPinAndPrnLength = 12;

    /**
     * The failed authentication limit count.
     */
    private int               failedAuthLimit = 20;

    /**
     * Indicates whether the log entries is uploaded.
     */
    private boolean           uploadLogEntries = true;

    /**
     * Sets last modified time.
     * 
     * @param lastModifiedOn
     *            last modified time.
     */
    public void setLastModifiedOn(Date lastModifiedOn) {
        // Stores a copy, so the caller can mutate its Date afterwards without changing this DTO. A
        // null argument clears the value instead of throwing.
        if (lastModifiedOn != null) {
            this.lastModifiedOn = new Date(lastModifiedOn.getTime());
        } else {
            this.lastModifiedOn = null;
        }
    }

    /**
     * Gets last modified time.
     * 
     * @return last modified time.
     */
    public Date getLastModifiedOn() {
        // Returns the stored instance itself, not a copy. Changes made through the returned Date
        // show up in this DTO.
        return this.lastModifiedOn;
    }

    /**
     * Sets most recent user ID updated the offline policy object.
     * 
     * @param lastModifiedBy
     *            The user ID updated the offline policy object.
     */
    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    /**
     * Gets most recent user ID updated the offline policy object.
     * 
     * @return The user ID updated the offline policy object.
     */
    public String getLastModifiedBy() {
        return this.lastModifiedBy;
    }

    /**
     * Gets the flag of the offline policy is realm default.
     * 
     * @return whether the securityDomain associated to this policy is default.
     */
    public boolean isRealmDefault() {
        return realmDefault;
    }

    /**
     * Sets a new value which represents whether the offline policy is realm default.
     * 
     * @param realmDefault
     *            a new value which represents whether the offline policy is realm default.
     */
    public void setRealmDefault(boolean realmDefault) {
        this.realmDefault = realmDefault;
    }

    /**
     * Gets row version.
     * 
     * @return the row version of the offline policy.
     */
    public long getRowVersion() {
        // Defaults to -1 until a value is set, as on a new DTO not yet loaded from a stored
        // policy.
        return rowVersion;
    }

    /**
     * Sets a new row version to the offline policy object.
     * 
     * @param rowVersion
     *            a new row version of the offline policy object.
     */
    public void setRowVersion(long rowVersion) {
        // The value is passed through without any range check.
        this.rowVersion = rowVersion;
    }

    /**
     * Gets emergency access code valid days.
     * 
     * @return number of emergency access code valid days.
     */
    public int getEmergencyAccessCodeValidDays() {
        // Defaults to 30 when never set.
        return emergencyAccessCodeValidDays;
    }

    /**
     * Sets emergency access code valid days.
     * 
     * @param emergencyAccessCodeValidDays
     *            the number of emergency access code valid days.
     */
    public void setEmergencyAccessCodeValidDays(int emergencyAccessCodeValidDays) {
        this.emergencyAccessCodeValidDays = emergencyAccessCodeValidDays;
    }

    /**
     * Gets whether Emergency Access Passcode is allowed.
     * 
     * @return whether Emergency Access Passcode is allowed.
     */
    public boolean isEmergencyAccessPasscodeAllowed() {
        return emergencyAccessPasscodeAllowed;
    }

    /**
     * Sets whether Emergency Access Passcode is allowed.
     * 
     * @param emergencyAccessPasscodeAllowed
     *            A new value for whether Emergency Access Passcode is allowed.
     */
    public void setEmergencyAccessPasscodeAllowed(boolean emergencyAccessPasscodeAllowed) {
        this.emergencyAccessPasscodeAllowed = emergencyAccessPasscodeAllowed;
    }

    /**
     * Gets whether Emergency Access Token Code is allowed.
     * 
     * @return whether Emergency Access Token Code is allowed.
     */
    public boolean isEmergencyAccessTokenCodeAllowed() {
        return emergencyAccessTokenCodeAllowed;
    }

    /**
     * Sets whether Emergency Access Token Code is allowed.
     * 
     * @param emergencyAccessTokenCodeAllowed
     *            The new value for whether Emergency Access Token Code is allowed.
     */
    public void setEmergencyAccessTokenCodeAllowed(boolean emergencyAccessTokenCodeAllowed) {
        this.emergencyAccessTokenCodeAllowed = emergencyAccessTokenCodeAllowed;
    }

    /**
     * Gets failed authentication limit.
     * 
     * @return Failed authentication limit.
     */
    public int getFailedAuthLimit() {
        // Defaults to 20 when never set.
        return failedAuthLimit;
    }

    /**
     * Sets a new value for failed authentication limit.
     * 
     * @param failedAuthLimit
     *            a new value for failed authentication limit.
     */
    public void setFailedAuthLimit(int failedAuthLimit) {
        this.failedAuthLimit = failedAuthLimit;
    }

    /**
     * Gets guid of this offline policy.
     * 
     * @return guid of this offline policy.
     */
    public String getGuid() {
        return guid;
    }

    /**
     * Sets a new value as guid of this offline policy.
     * 
     * @param guid
     *            a new value as guid of this offline policy.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Gets whether the password is allowed in login process.
     * 
     * @return Whether the password is allowed in login process.
     */
    public boolean isLoginPasswordAllowed() {
        return loginPasswordAllowed;
    }

    /**
     * Sets whether the password is allowed in login process.
     * 
     * @param loginPasswordAllowed
     *            whether the password is allowed in login process.
     */
    public void setLoginPasswordAllowed(boolean loginPasswordAllowed) {
        this.loginPasswordAllowed = loginPasswordAllowed;
    }

    /**
     * Gets Minimum PIN and PRN length.
     * 
     * @return Minimum PIN and PRN length.
     */
    public int getMinPinAndPrnLength() {
        // Defaults to 12 when never set.
        return minPinAndPrnLength;
    }

    /**
     * Sets a new value as minimum PIN and PRN length.
     * 
     * @param minPinAndPrnLength
     *            The new value of minimum PIN and PRN length.
     */
    public void setMinPinAndPrnLength(int minPinAndPrnLength) {
        // No lower or upper bound is enforced here; any int is stored as given.
        this.minPinAndPrnLength = minPinAndPrnLength;
    }

    /**
     * Gets the name of the offline policy.
     * 
     * @return name of the offline policy.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets a new value as the name for the offline policy.
     * 
     * @param name
     *            a new value as the name for the offline policy.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets notes for the offline policy.
     * 
     * @return notes for the offline policy.
     */
    public String getNotes() {
        return notes;
    }

    /**
     * Sets the new notes for the offline policy.
     * 
     * @param notes
     *            the new notes for the offline policy.
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Gets number of offline authentication days.
     * 
     * @return number of offline authentication days.
     */
    public int getNumberOfOfflineAuthDays() {
        // Defaults to 14 when never set.
        return numberOfOfflineAuthDays;
    }

    /**
     * Sets number of offline authentication days.
     * 
     * @param numberOfOfflineAuthDays
     *            number of offline authentication days.
     */
    public void setNumberOfOfflineAuthDays(int numberOfOfflineAuthDays) {
        // Not checked against warningDays; the two values are stored independently.
        this.numberOfOfflineAuthDays = numberOfOfflineAuthDays;
    }

    /**
     * Gets whether the offline authentication is allowed.
     * 
     * @return whether the offline authentication is allowed.
     */
    public boolean isOfflineAuthAllowed() {
        return offlineAuthAllowed;
    }

    /**
     * Sets the new value as offline authentication allowed.
     * 
     * @param offlineAuthAllowed
     *            the new value as offline authentication allowed.
     */
    public void setOfflineAuthAllowed(boolean offlineAuthAllowed) {
        this.offlineAuthAllowed = offlineAuthAllowed;
    }

    /**
     * Gets whether pin less tokens are allowed.
     * 
     * @return whether pin less tokens are allowed.
     */
    public boolean isPinLessTokensAllowed() {
        return pinLessTokensAllowed;
    }

    /**
     * Sets a new value for whether pin less tokens are allowed.
     * 
     * @param pinLessTokensAllowed
     *            a new value for whether pin less tokens are allowed.
     */
    public void setPinLessTokensAllowed(boolean pinLessTokensAllowed) {
        this.pinLessTokensAllowed = pinLessTokensAllowed;
    }

    /**
     * Gets whether pin pad tokens are allowed.
     * 
     * @return whether pin pad tokens are allowed.
     */
    public boolean isPinPadTokensAllowed() {
        return pinPadTokensAllowed;
    }

    /**
     * Sets whether pin pad tokens are allowed.
     * 
     * @param pinPadTokensAllowed
     *            a new value for whether pin pad tokens are allowed.
     */
    public void setPinPadTokensAllowed(boolean pinPadTokensAllowed) {
        this.pinPadTokensAllowed = pinPadTokensAllowed;
    }

    /**
     * Gets guid of the realm of this policy.
     * 
     * @return guid of the realm of this policy.
     */
    public String getRealmGuid() {
        return realmGuid;
    }

    /**
     * Sets the guid of realmGuid.
     * 
     * @param realmGuid
     *            A new value for guid of realmGuid.
     */
    public void setRealmGuid(String realmGuid) {
        this.realmGuid = realmGuid;
    }

    /**
     * Gets whether static passwords are allowed.
     * 
     * @return whether static passwords are allowed.
     */
    public boolean isStaticPasswordsAllowed() {
        return staticPasswordsAllowed;
    }

    /**
     * Sets whether static passwords are allowed.
     * 
     * @param staticPasswordsAllowed
     *            whether static passwords are allowed.
     */
    public void setStaticPasswordsAllowed(boolean staticPasswordsAllowed) {
        this.staticPasswordsAllowed = staticPasswordsAllowed;
    }

    /**
     * Gets warning days for offline authentication expiry.
     * 
     * @return warning days for offline authentication expiry.
     */
    public int getWarningDays() {
        // Defaults to 7, which is less than the default of 14 offline authentication days.
        return warningDays;
    }

    /**
     * Sets warning days for offline authentication expiry.
     * 
     * @param warningDays
     *            warning days for offline authentication expiry.
     */
    public void setWarningDays(int warningDays) {
        this.warningDays = warningDays;
    }

    /**
     * Gets whether Upload Log Entries is allowed.
     * 
     * @return whether Upload Log Entries is allowed.
     */
    public boolean isUploadLogEntries() {
        // This is the only boolean whose default is true; every other flag starts as false.
        return uploadLogEntries;
    }

    /**
     * Sets whether Upload Log Entries is allowed.
     * 
     * @param uploadLogEntries
     *            whether Upload Log Entries is allowed.
     */
    public void setUploadLogEntries(boolean uploadLogEntries) {
        this.uploadLogEntries = uploadLogEntries;
    }

}
