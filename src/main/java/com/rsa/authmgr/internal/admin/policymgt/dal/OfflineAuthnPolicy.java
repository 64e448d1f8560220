/*
 * Persists the offline authentication settings of a security domain as one row of
 * AM_OFFLINE_AUTHN_POLICY, with a named query that finds the row by its owning securityDomainId.
 * Each setting is a primitive field exposed through a mapped getter and a plain setter, and
 * shallowCopy clones the policy through those same accessors. The audit hooks report the policy as
 * an authentication-policy domain object and supply the action keys for linking it to, or
 * unlinking it from, a security domain. A small static XOR routine builds the string table used
 * for the data object type and the copy-failure message.
 */
package com.rsa.authmgr.internal.admin.policymgt.dal;

import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.common.SystemException;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Offline Authentication Policy.
 */
@Entity
@Table(name="AM_OFFLINE_AUTHN_POLICY")
@NamedQuery(
        name="get.offlineAuthnPolicy.by.securityDomainId",
        query="from OfflineAuthnPolicy as offlineAuthnPolicy where offlineAuthnPolicy.securityDomainId = :securityDomainId")
public final class OfflineAuthnPolicy extends PolicyDataObject {
    /**
     * Only the offline and login-password flags are set to false explicitly; every other field
     * starts at the Java default of 0 or false until a setter or a load from the table fills it.
     */
    private boolean offlineAuthAllowed = false;
    private int numberOfOfflineAuthDays;
    private boolean loginPasswordAllowed = false;
    private int warningDays;
    private boolean emergencyAccessTokenCodeAllowed;
    private boolean emergencyAccessPasscodeAllowed;
    private int emergencyAccessCodeValidDays;
    private boolean pinLessTokensAllowed;
    private boolean staticPasswordsAllowed;
    private boolean pinPadTokensAllowed;
    private int minPinAndPrnLength;
    private int failedAuthLimit;
    private int defaultPepper;
    private boolean uploadLogEntries;


    /**
     * Built once when the class loads: entry 0 is returned as the data object type and entry 1 is
     * the message used when shallowCopy fails.
     */
    private static final String[] encodedStrings = {
            xorDecode(toXorBuffer("")), //$NON-NLS-1$
            xorDecode(toXorBuffer("")) //$NON-NLS-1$

    };

    public static int counter;


    @Override
    @Transient
    public String getDataObjectType() {
        return encodedStrings[0]; //$NON-NLS-1$
    }

    /**
     * This method returns a populated shallow copy of this policy.<br>
     * Note that only property ID is set on associations.<br>
     * Warning: if you add non-trivial field, remember to update this method accordingly.
     *
     * @return shallow copy (not attached) of this data object.
     */
    @Override
    public PolicyDataObject shallowCopy() {
        // The copy is a new, detached instance; PropertyUtils reads each property of this object
        // through its getter and writes it through the matching setter on the clone, so only
        // properties with both accessors are carried over, including the inherited name, default
        // flags and row version, and object references are shared rather than duplicated.
        OfflineAuthnPolicy clone = new OfflineAuthnPolicy();

        try {
            PropertyUtils.copyProperties(clone, this);
        } catch (Exception e) {
            // Any reflection or access failure during the copy is wrapped, with its cause, in an
            // unchecked SystemException, so no partly filled copy is returned.
            throw new SystemException(encodedStrings[1], e); //$NON-NLS-1$
        }

        return clone;
    }

    @Basic
    @Column(name = "IS_LOGIN_PASSWORD_ALLOWED")
    public boolean isLoginPasswordAllowed() {
        return loginPasswordAllowed;
    }

    public void setLoginPasswordAllowed(boolean loginPasswordAllowed) {
        this.loginPasswordAllowed = loginPasswordAllowed;
    }

    @Basic
    @Column(name = "NUM_OFFLINE_AUTH_DAYS")
    public int getNumberOfOfflineAuthDays() {
        return numberOfOfflineAuthDays;
    }

    public void setNumberOfOfflineAuthDays(int numberOfOfflineAuthDays) {
        this.numberOfOfflineAuthDays = numberOfOfflineAuthDays;
    }

    @Basic
    @Column(name = "IS_OFFLINE_AUTH_ALLOWED")
    public boolean isOfflineAuthAllowed() {
        return offlineAuthAllowed;
    }

    public void setOfflineAuthAllowed(boolean offlineAuthAllowed) {
        this.offlineAuthAllowed = offlineAuthAllowed;
    }

    @Basic
    @Column(name = "IS_EA_PASSCODE_ALLOWED")
    public boolean isEmergencyAccessPasscodeAllowed() {
        return emergencyAccessPasscodeAllowed;
    }

    public void setEmergencyAccessPasscodeAllowed(boolean emergencyAccessPasscodeAllowed) {
        this.emergencyAccessPasscodeAllowed = emergencyAccessPasscodeAllowed;
    }

    @Basic
    @Column(name = "IS_EA_TOKENCODE_ALLOWED")
    public boolean isEmergencyAccessTokenCodeAllowed() {
        return emergencyAccessTokenCodeAllowed;
    }

    public void setEmergencyAccessTokenCodeAllowed(boolean emergencyAccessTokenCodeAllowed) {
        this.emergencyAccessTokenCodeAllowed = emergencyAccessTokenCodeAllowed;
    }

    @Basic
    @Column(name = "EA_CODE_VALID_DAYS")
    public int getEmergencyAccessCodeValidDays() {
        return emergencyAccessCodeValidDays;
    }

    public void setEmergencyAccessCodeValidDays(int emergencyAccessCodeValidDays) {
        this.emergencyAccessCodeValidDays = emergencyAccessCodeValidDays;
    }

    @Basic
    public int getFailedAuthLimit() {
        return failedAuthLimit;
    }

    public void setFailedAuthLimit(int failedAuthLimit) {
        this.failedAuthLimit = failedAuthLimit;
    }

    @Basic
    @Column(name = "MIN_PIN_PRN_LEN")
    public int getMinPinAndPrnLength() {
        return minPinAndPrnLength;
    }

    public void setMinPinAndPrnLength(int minPinPlusPrnLength) {
        this.minPinAndPrnLength = minPinPlusPrnLength;
    }

    @Basic
    public int getDefaultPepper() {
        return defaultPepper;
    }

    public void setDefaultPepper(int defaultPepper) {
        this.defaultPepper = defaultPepper;
    }

    @Basic
    @Column(name = "PINLESS_TOKENS_ALLOWED")
    public boolean isPinLessTokensAllowed() {
        return pinLessTokensAllowed;
    }

    public void setPinLessTokensAllowed(boolean pinLessTokensAllowed) {
        this.pinLessTokensAllowed = pinLessTokensAllowed;
    }

    @Basic
    @Column(name = "PINPAD_TOKENS_ALLOWED")
    public boolean isPinPadTokensAllowed() {
        return pinPadTokensAllowed;
    }

    public void setPinPadTokensAllowed(boolean pinPadTokensAllowed) {
        this.pinPadTokensAllowed = pinPadTokensAllowed;
    }

    @Basic
    public boolean isStaticPasswordsAllowed() {
        return staticPasswordsAllowed;
    }

    public void setStaticPasswordsAllowed(boolean staticPasswordsAllowed) {
        this.staticPasswordsAllowed = staticPasswordsAllowed;
    }

    @Basic
    public int getWarningDays() {
        return warningDays;
    }

    public void setWarningDays(int warningDays) {
        this.warningDays = warningDays;
    }

    /**
     * Marked non-nullable for the schema; the primitive boolean means the entity itself can never
     * hand a null to this column.
     */
    @Basic
    @Column(nullable = false)
    public boolean isUploadLogEntries() {
        return uploadLogEntries;
    }

    public void setUploadLogEntries(boolean uploadLogEntries) {
        this.uploadLogEntries = uploadLogEntries;
    }

    @Override
    @Transient
    public DomainObjectDetails getSimpleDomainObjectDetails() {
        // The owning security domain id comes from PolicyDataObject, where it is mapped to the
        // OWNER_ID column, so audit records tie the policy to the realm that owns it.
        return new SimpleDomainObjectDetails(AMDomainObjectType.AUTHN_POLICY,
                      this.getName(), this.getId(), this.getSecurityDomainId());
    }

    @Override
    @Transient
    public AdminActionKey getAssociationKey() {
        // Pairs with getDisassociationKey so that linking and unlinking this policy from a
        // security domain are audited under distinct actions.
        return AMAdminActionKey.SD_OAPOL_ASSOC;
    }

    @Override
    @Transient
    public AdminActionKey getDisassociationKey() {
        return AMAdminActionKey.SD_OAPOL_DISASSOC;
    }

    /**
     * Turns the input into a mutable char array for xorDecode; when it holds fewer than two
     * characters, the first character is XORed with 56 before the index-based pass.
     */
    private static char[] toXorBuffer(String plainText) {
        char[] value = plainText.toCharArray();

        if (value.length < 2) {
            value[0] ^= (char) 56;
        }

        return value;
    }

    private static String xorDecode(char[] encodedCharacters) {
        for (int i = 0, l = encodedCharacters.length; i < l; i++) {
            // Each char is XORed with a key chosen by its index modulo 5, cycling through 34, 45,
            // 124, 126 and 56, so index 7 (7 % 5 = 2) uses 124 and index 9 uses 56.
            encodedCharacters[i] = (char) (encodedCharacters[i] ^ (char) (i % 5 == 0 ? 34 : i % 5 == 1 ? 45 : i % 5 == 2 ? 124 : i % 5 == 3 ? 126 : 56));
        }

        // Interning makes each decoded constant share the JVM's pooled instance for equal text.
        return new String(encodedCharacters).intern();
    }
}
