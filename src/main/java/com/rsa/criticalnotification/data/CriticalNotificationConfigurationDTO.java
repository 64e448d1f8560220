package com.rsa.criticalnotification.data;

import java.io.Serializable;

/**
 * Serializable settings holder for critical notifications; it is sent inside commands, so every
 * field must stay serializable.
 */
public class CriticalNotificationConfigurationDTO implements Serializable {
    /**
     * Changing this value makes previously serialized DTOs fail to deserialize.
     */
    private static final long serialVersionUID = 1070420437414075209L;

    /**
     * Boolean fields default to false, so a freshly built DTO has every notification and event
     * switch off.
     */
    private boolean isEmailNotificationEnabled;
    private boolean isSuperAdminEmailNotificationEnabled;
    private boolean isEmailListEnabled;
    /**
     * Array of email addresses; it may be null, and the getter and setter share the array itself
     * rather than a copy.
     */
    private String[] emailNotificationList;
    private String emailSubject;
    private String emailTemplate;
    private boolean isNotificationEnabled;
    private boolean isBackupEventEnabled;
    private boolean isDiskSpaceEventEnabled;
    private boolean isIdentitySourceEventEnabled;
    private boolean isRadiusConfigurationEventEnabled;
    private boolean isRadiusReplicationEventEnabled;
    private boolean isRealmCertRemovalEventEnabled;
    private boolean isReplicationStatusEventEnabled;
    private boolean isSoftTokenEventEnabled;
    private boolean isSID700TokenEventEnabled;
    private boolean isSID800TokenEventEnabled;
    /**
     * Threshold values are kept as strings and no parsing or range check is done here; a null or
     * non-numeric value passes through unchanged.
     */
    private String tokenExpirateAlertSoftTokenThreshold;
    private String tokenExpirateAlertSID700TokenThreshold;
    private String tokenExpirateAlertSID800TokenThreshold;
    /**
     * Expiry thresholds are separate fields from the plain thresholds above, one pair per token
     * kind, and each is set on its own.
     */
    private String tokenExpirateAlertSoftTokenExpiryThreshold;
    private String tokenExpirateAlertSID700TokenExpiryThreshold;
    private String tokenExpirateAlertSID800TokenExpiryThreshold;


    /**
     * get isEmailListEnabled
     *
     * @return isEmailListEnabled
     */
    public boolean isEmailListEnabled() {
        // The getter is named without the is prefix on the field, so bean tools see the property
        // as emailListEnabled.
        return this.isEmailListEnabled;
    }

    /**
     * set isEmailListEnabled
     *
     * @param emailListEnabled emailListEnabled
     */
    public void setEmailListEnabled(boolean emailListEnabled) {
        this.isEmailListEnabled = emailListEnabled;
    }

    /**
     * get emailSubject
     *
     * @return emailSubject
     */
    public String getEmailSubject() {
        return this.emailSubject;
    }

    /**
     * set emailSubject
     *
     * @param emailSubject emailSubject
     */
    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    /**
     * get emailTemplate
     *
     * @return emailTemplate
     */
    public String getEmailTemplate() {
        return this.emailTemplate;
    }

    /**
     * set emailTemplate
     *
     * @param emailTemplate emailTemplate
     */
    public void setEmailTemplate(String emailTemplate) {
        this.emailTemplate = emailTemplate;
    }

    /**
     * get isEmailNotificationEnabled
     *
     * @return isEmailNotificationEnabled
     */
    public boolean isEmailNotificationEnabled() {
        return this.isEmailNotificationEnabled;
    }

    /**
     * set isEmailNotificationEnabled
     *
     * @param emailNotificationEnabled emailNotificationEnabled
     */
    public void setEmailNotificationEnabled(boolean emailNotificationEnabled) {
        this.isEmailNotificationEnabled = emailNotificationEnabled;
    }

    /**
     * Indicates if email is enabled to be sent to the email accounts configured
     * on those SuperAdmins roles.
     * @return true if email is enabled to be sent to the email accounts configured
     * on those SuperAdmins roles.
     */
    public boolean isSuperAdminEmailNotificationEnabled() {
        // Separate from the email list switch: this one covers addresses held on the super admin
        // roles.
        return this.isSuperAdminEmailNotificationEnabled;
    }

    /**
     * Set whether email is enabled to be sent to the email accounts configured
     * on those SuperAdmins roles.
     * @param isSuperAdminEmailNotificationEnabled whether email is enabled to be sent to the email accounts configured
     * on those SuperAdmins roles.
     */
    public void setSuperAdminEmailNotificationEnabled(boolean isSuperAdminEmailNotificationEnabled) {
        this.isSuperAdminEmailNotificationEnabled = isSuperAdminEmailNotificationEnabled;
    }

    /**
     * get emailNotificationList
     *
     * @return emailNotificationList
     */
    public String[] getEmailNotificationList() {
        // Returns the stored array itself; writing into it changes this DTO's state.
        return this.emailNotificationList;
    }

    /**
     * set emailNotificationList
     *
     * @param emailNotificationList emailNotificationList
     */
    public void setEmailNotificationList(String[] emailNotificationList) {
        // Keeps the caller's array without copying, so later changes by the caller show through
        // here.
        this.emailNotificationList = emailNotificationList;
    }

    /**
     * get isNotificationEnabled
     *
     * @return isNotificationEnabled
     */
    public boolean isNotificationEnabled() {
        // Separate from the email switch; the event switches below sit beside it, and this class
        // does not tie them together.
        return this.isNotificationEnabled;
    }

    /**
     * set isNotificationEnabled
     *
     * @param notificationEnabled notificationEnabled
     */
    public void setNotificationEnabled(boolean notificationEnabled) {
        this.isNotificationEnabled = notificationEnabled;
    }

    /**
     * get isBackupEventEnabled
     *
     * @return isBackupEventEnabled
     */
    public boolean isBackupEventEnabled() {
        return this.isBackupEventEnabled;
    }

    /**
     * set isBackupEventEnabled
     *
     * @param backupEventEnabled backupEventEnabled
     */
    public void setBackupEventEnabled(boolean backupEventEnabled) {
        this.isBackupEventEnabled = backupEventEnabled;
    }

    /**
     * get isDiskSpaceEventEnabled
     *
     * @return isDiskSpaceEventEnabled
     */
    public boolean isDiskSpaceEventEnabled() {
        return this.isDiskSpaceEventEnabled;
    }

    /**
     * set isDiskSpaceEventEnabled
     *
     * @param diskSpaceEventEnabled diskSpaceEventEnabled
     */
    public void setDiskSpaceEventEnabled(boolean diskSpaceEventEnabled) {
        this.isDiskSpaceEventEnabled = diskSpaceEventEnabled;
    }

    /**
     * get isIdentitySourceEventEnabled
     *
     * @return isIdentitySourceEventEnabled
     */
    public boolean isIdentitySourceEventEnabled() {
        return this.isIdentitySourceEventEnabled;
    }

    /**
     * set isIdentitySourceEventEnabled
     *
     * @param identitySourceEventEnabled identitySourceEventEnabled
     */
    public void setIdentitySourceEventEnabled(boolean identitySourceEventEnabled) {
        this.isIdentitySourceEventEnabled = identitySourceEventEnabled;
    }

    /**
     * get isRadiusConfigurationEventEnabled
     *
     * @return isRadiusConfigurationEventEnabled
     */
    public boolean isRadiusConfigurationEventEnabled() {
        return this.isRadiusConfigurationEventEnabled;
    }

    /**
     * set isRadiusConfigurationEventEnabled
     *
     * @param radiusConfigurationEventEnabled radiusConfigurationEventEnabled
     */
    public void setRadiusConfigurationEventEnabled(boolean radiusConfigurationEventEnabled) {
        this.isRadiusConfigurationEventEnabled = radiusConfigurationEventEnabled;
    }

    /**
     * get isRadiusReplicationEventEnabled
     *
     * @return isRadiusReplicationEventEnabled
     */
    public boolean isRadiusReplicationEventEnabled() {
        return this.isRadiusReplicationEventEnabled;
    }

    /**
     * set isRadiusReplicationEventEnabled
     *
     * @param radiusReplicationEventEnabled radiusReplicationEventEnabled
     */
    public void setRadiusReplicationEventEnabled(boolean radiusReplicationEventEnabled) {
        this.isRadiusReplicationEventEnabled = radiusReplicationEventEnabled;
    }

    /**
     * get isRealmCertRemovalEventEnabled
     *
     * @return isRealmCertRemovalEventEnabled
     */
    public boolean isRealmCertRemovalEventEnabled() {
        return this.isRealmCertRemovalEventEnabled;
    }

    /**
     * set isRealmCertRemovalEventEnabled
     *
     * @param realmCertRemovalEventEnabled realmCertRemovalEventEnabled
     */
    public void setRealmCertRemovalEventEnabled(boolean realmCertRemovalEventEnabled) {
        this.isRealmCertRemovalEventEnabled = realmCertRemovalEventEnabled;
    }

    /**
     * get isReplicationStatusEventEnabled
     *
     * @return isReplicationStatusEventEnabled
     */
    public boolean isReplicationStatusEventEnabled() {
        return this.isReplicationStatusEventEnabled;
    }

    /**
     * set isReplicationStatusEventEnabled
     *
     * @param replicationStatusEventEnabled replicationStatusEventEnabled
     */
    public void setReplicationStatusEventEnabled(boolean replicationStatusEventEnabled) {
        this.isReplicationStatusEventEnabled = replicationStatusEventEnabled;
    }

    /**
     * get isSoftTokenEventEnabled
     *
     * @return isSoftTokenEventEnabled
     */
    public boolean isSoftTokenEventEnabled() {
        return this.isSoftTokenEventEnabled;
    }

    /**
     * set isSoftTokenEventEnabled
     *
     * @param softTokenEventEnabled softTokenEventEnabled
     */
    public void setSoftTokenEventEnabled(boolean softTokenEventEnabled) {
        this.isSoftTokenEventEnabled = softTokenEventEnabled;
    }

    /**
     * get isSID700TokenEventEnabled
     *
     * @return isSID700TokenEventEnabled
     */
    public boolean isSID700TokenEventEnabled() {
        // The SID700 and SID800 accessors keep the uppercase name of the field, so the bean
        // property is SID700TokenEventEnabled.
        return this.isSID700TokenEventEnabled;
    }

    /**
     * set isSID700TokenEventEnabled
     *
     * @param SID700TokenEventEnabled SID700TokenEventEnabled
     */
    public void setSID700TokenEventEnabled(boolean SID700TokenEventEnabled) {
        this.isSID700TokenEventEnabled = SID700TokenEventEnabled;
    }

    /**
     * get isSID800TokenEventEnabled
     *
     * @return isSID800TokenEventEnabled
     */
    public boolean isSID800TokenEventEnabled() {
        return this.isSID800TokenEventEnabled;
    }

    /**
     * set isSID800TokenEventEnabled
     *
     * @param SID800TokenEventEnabled SID800TokenEventEnabled
     */
    public void setSID800TokenEventEnabled(boolean SID800TokenEventEnabled) {
        this.isSID800TokenEventEnabled = SID800TokenEventEnabled;
    }

    /**
     * get tokenExpirateAlertSoftTokenThreshold
     *
     * @return tokenExpirateAlertSoftTokenThreshold
     */
    public String getTokenExpirateAlertSoftTokenThreshold() {
        // May return null when never set; callers that parse the value must handle that.
        return this.tokenExpirateAlertSoftTokenThreshold;
    }

    /**
     * set tokenExpirateAlertSoftTokenThreshold
     *
     * @param tokenExpirateAlertSoftTokenThreshold tokenExpirateAlertSoftTokenThreshold
     */
    public void setTokenExpirateAlertSoftTokenThreshold(String tokenExpirateAlertSoftTokenThreshold) {
        this.tokenExpirateAlertSoftTokenThreshold = tokenExpirateAlertSoftTokenThreshold;
    }

    /**
     * get tokenExpirateAlertSID700TokenThreshold
     *
     * @return tokenExpirateAlertSID700TokenThreshold
     */
    public String getTokenExpirateAlertSID700TokenThreshold() {
        return this.tokenExpirateAlertSID700TokenThreshold;
    }

    /**
     * set tokenExpirateAlertSID700TokenThreshold
     *
     * @param tokenExpirateAlertSID700TokenThreshold tokenExpirateAlertSID700TokenThreshold
     */
    public void setTokenExpirateAlertSID700TokenThreshold(String tokenExpirateAlertSID700TokenThreshold) {
        this.tokenExpirateAlertSID700TokenThreshold = tokenExpirateAlertSID700TokenThreshold;
    }

    /**
     * get tokenExpirateAlertSID800TokenThreshold
     *
     * @return tokenExpirateAlertSID800TokenThreshold
     */
    public String getTokenExpirateAlertSID800TokenThreshold() {
        return this.tokenExpirateAlertSID800TokenThreshold;
    }

    /**
     * set tokenExpirateAlertSID800TokenThreshold
     *
     * @param tokenExpirateAlertSID800TokenThreshold tokenExpirateAlertSID800TokenThreshold
     */
    public void setTokenExpirateAlertSID800TokenThreshold(String tokenExpirateAlertSID800TokenThreshold) {
        this.tokenExpirateAlertSID800TokenThreshold = tokenExpirateAlertSID800TokenThreshold;
    }

    /**
     * get tokenExpirateAlertSoftTokenExpiryThreshold
     *
     * @return tokenExpirateAlertSoftTokenExpiryThreshold
     */
    public String getTokenExpirateAlertSoftTokenExpiryThreshold() {
        // Expiry thresholds are independent of the plain thresholds; setting one never changes the
        // other.
        return this.tokenExpirateAlertSoftTokenExpiryThreshold;
    }

    /**
     * set tokenExpirateAlertSoftTokenExpiryThreshold
     *
     * @param tokenExpirateAlertSoftTokenExpiryThreshold tokenExpirateAlertSoftTokenExpiryThreshold
     */
    public void setTokenExpirateAlertSoftTokenExpiryThreshold(String tokenExpirateAlertSoftTokenExpiryThreshold) {
        this.tokenExpirateAlertSoftTokenExpiryThreshold = tokenExpirateAlertSoftTokenExpiryThreshold;
    }

    /**
     * get tokenExpirateAlertSID700TokenExpiryThreshold
     *
     * @return tokenExpirateAlertSID700TokenExpiryThreshold
     */
    public String getTokenExpirateAlertSID700TokenExpiryThreshold() {
        return this.tokenExpirateAlertSID700TokenExpiryThreshold;
    }

    /**
     * set tokenExpirateAlertSID700TokenExpiryThreshold
     *
     * @param tokenExpirateAlertSID700TokenExpiryThreshold tokenExpirateAlertSID700TokenExpiryThreshold
     */
    public void setTokenExpirateAlertSID700TokenExpiryThreshold(String tokenExpirateAlertSID700TokenExpiryThreshold) {
        this.tokenExpirateAlertSID700TokenExpiryThreshold = tokenExpirateAlertSID700TokenExpiryThreshold;
    }

    /**
     * get tokenExpirateAlertSID800TokenExpiryThreshold
     *
     * @return tokenExpirateAlertSID800TokenExpiryThreshold
     */
    public String getTokenExpirateAlertSID800TokenExpiryThreshold() {
        return this.tokenExpirateAlertSID800TokenExpiryThreshold;
    }

    /**
     * set tokenExpirateAlertSID800TokenExpiryThreshold
     *
     * @param tokenExpirateAlertSID800TokenExpiryThreshold tokenExpirateAlertSID800TokenExpiryThreshold
     */
    public void setTokenExpirateAlertSID800TokenExpiryThreshold(String tokenExpirateAlertSID800TokenExpiryThreshold) {
        this.tokenExpirateAlertSID800TokenExpiryThreshold = tokenExpirateAlertSID800TokenExpiryThreshold;
    }
}
