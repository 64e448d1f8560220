package com.rsa.authmgr.admin.tokenpolicy.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A data transfer object for Token Policy Information
 */
public class TokenPolicyDTO extends ListTokenPolicyDTO implements Serializable {
    /**
     * Own serialization id, separate from the parent's; both must stay fixed for stored or
     * transmitted instances to deserialize.
     */
    static final long serialVersionUID = 3367949089985482447L;

    /**
     * Package-private instance fields, not constants; they are serialized with each object and
     * nothing in this class reads them.
     */
    int     EVENT_SM_WINDOW_DEFAULT = 3;
    int     EVENT_MED_WINDOW_DEFAULT = 7;

    // Basic TokenPolicy information is defined in parent ListTokenPolicyDTO class
    
    // Incorrect Passcode
    private boolean unlimitedIncorrectPasscodes;
    private int incorrectPasscodeCount;
    
    // Periodic Expiration
    private boolean pinPeriodicExpiration;
    
    // Reusability
    private boolean pinReusabilityRestriction;
    private int pinReusabilityCount;
    
    // EA Code     
    private boolean isSystemGeneratedType;
    
    // Code Format
    private boolean pinExcludedWords;
    private String pinDictionaryGuid;
    /**
     * Starts at REQUIRE_ALPHANUM; the setter accepts any int, so values outside 0 to 2 pass
     * through unchecked.
     */
    private int pinAlphaNumRequirement = REQUIRE_ALPHANUM;
    private int pinAlphabeticCharCount;
    private int pinNumericCharCount;  
    
    private boolean copyPinLifetime;
    private boolean copyPinFormat;
    
    //Passcode Values
    private boolean passcodePeriodicExpiration;
    private int passcodeReusabilityCount;  
    private boolean passcodeReusabilityRestriction;
    private boolean passcodeExcludedWords;
    private String passcodeDictionaryGuid;
    /**
     * Same default and lack of range check as the PIN requirement above.
     */
    private int passcodeAlphaNumRequirement = REQUIRE_ALPHANUM;
    private int passcodeAlphabeticCharCount;
    private int passcodeNumericCharCount; 

    /**
     * The three EA code character flags start true, so a new object allows every class until a
     * setter turns one off.
     */
    private boolean numericsAllowedInEaCode = true;
    private boolean charAllowedInEaCode = true;
    private boolean puncAllowedInEaCode = true;
    
    private Date lastModifiedOn;
    private String lastModifiedBy;

    /**
     * -1 marks an object that has not been given a row version; any value set is stored as given.
     */
    private long rowVersion = -1;

    private int eventSmallWinSize;
    private int eventMediumWinSize;
    /**
     * Starts false, so the two window size fields below apply unless this is set.
     */
    private boolean useConfigEventWinSize = false;

    public void setPasscodeAlphaNumRequirement(int passcodeAlphaNumRequirement) {
        this.passcodeAlphaNumRequirement = passcodeAlphaNumRequirement;
    }
    
    public int getPasscodeAlphaNumRequirement() {
        return passcodeAlphaNumRequirement;
    }

    public void setPinAlphaNumRequirement(int pinAlphaNumRequirement) {
        this.pinAlphaNumRequirement = pinAlphaNumRequirement;
    }
    
    public int getPinAlphaNumRequirement() {
        return pinAlphaNumRequirement;
    }

    public void setUnlimitedIncorrectPasscodes(
            boolean unlimitedIncorrectPasscodes) {
        this.unlimitedIncorrectPasscodes = unlimitedIncorrectPasscodes;
    }

    public boolean isUnlimitedIncorrectPasscodes() {
        return unlimitedIncorrectPasscodes;
    }

    public void setIncorrectPasscodeCount(int incorrectPasscodeCount) {
        this.incorrectPasscodeCount = incorrectPasscodeCount;
    }

    public int getIncorrectPasscodeCount() {
        return incorrectPasscodeCount;
    }
    
    /**
     * @param pinPeriodicExpiration the pinPeriodicExpiration to set
     */
    public void setPinPeriodicExpiration(boolean pinPeriodicExpiration) {
        this.pinPeriodicExpiration = pinPeriodicExpiration;
    }
    
    /**
     * @return the pinPeriodicExpiration
     */
    public boolean isPinPeriodicExpiration() {
        return pinPeriodicExpiration;
    }
    
    /**
     * @param pinReusabilityRestriction the pinReusabilityRestriction to set
     */
    public void setPinReusabilityRestriction(boolean pinReusabilityRestriction) {
        this.pinReusabilityRestriction = pinReusabilityRestriction;
    }
    
    /**
     * @return the pinReusabilityRestriction
     */
    public boolean isPinReusabilityRestriction() {
        return pinReusabilityRestriction;
    }
    
    /**
     * @param pinReusabilityCount the pinReusabilityCount to set
     */
    public void setPinReusabilityCount(int pinReusabilityCount) {
        this.pinReusabilityCount = pinReusabilityCount;
    }
    
    /**
     * @return the pinReusabilityCount
     */
    public int getPinReusabilityCount() {
        return pinReusabilityCount;
    }
    
    /**
     * @param isSystemGeneratedType the isSystemGeneratedType to set
     */
    public void setSystemGeneratedType(boolean isSystemGeneratedType) {
        this.isSystemGeneratedType = isSystemGeneratedType;
    }

    /**
     * @return the isSystemGeneratedType
     */
    public boolean isSystemGeneratedType() {
        return isSystemGeneratedType;
    }

    /**
     * @param pinExcludedWords the pinExcludedWords to set
     */
    public void setPinExcludedWords(boolean pinExcludedWords) {
        this.pinExcludedWords = pinExcludedWords;
    }
    
    /**
     * @return the pinExcludedWords
     */
    public boolean isPinExcludedWords() {
        return pinExcludedWords;
    }
    
    /**
     * @param pinDictionaryGuid the pinDictionaryGuid to set
     */
    public void setPinDictionaryGuid(String pinDictionaryGuid) {
        this.pinDictionaryGuid = pinDictionaryGuid;
    }
    
    /**
     * @return the pinDictionaryGuid
     */
    public String getPinDictionaryGuid() {
        return pinDictionaryGuid;
    }
    
    /**
     * @param pinAlphabeticCharCount the pinAlphabeticCharCount to set
     */
    public void setPinAlphabeticCharCount(int pinAlphabeticCharCount) {
        this.pinAlphabeticCharCount = pinAlphabeticCharCount;
    }
    
    /**
     * @return the pinAlphabeticCharCount
     */
    public int getPinAlphabeticCharCount() {
        return pinAlphabeticCharCount;
    }
    
    /**
     * @param pinNumericCharCount the pinNumericCharCount to set
     */
    public void setPinNumericCharCount(int pinNumericCharCount) {
        this.pinNumericCharCount = pinNumericCharCount;
    }
    
    /**
     * @return the pinNumericCharCount
     */
    public int getPinNumericCharCount() {
        return pinNumericCharCount;
    }

    /**
     * @return the copyPinLifetime
     */
    public boolean isCopyPinLifetime() {
        return copyPinLifetime;
    }

    /**
     * @param copyPinLifetime the copyPinLifetime to set
     */
    public void setCopyPinLifetime(boolean copyPinLifetime) {
        this.copyPinLifetime = copyPinLifetime;
    }

    /**
     * @return the copyPinFormat
     */
    public boolean isCopyPinFormat() {
        return copyPinFormat;
    }

    /**
     * @param copyPinFormat the copyPinFormat to set
     */
    public void setCopyPinFormat(boolean copyPinFormat) {
        this.copyPinFormat = copyPinFormat;
    }

    /**
     * @param passcodePeriodicExpiration the passcodePeriodicExpiration to set
     */
    public void setPasscodePeriodicExpiration(boolean passcodePeriodicExpiration) {
        this.passcodePeriodicExpiration = passcodePeriodicExpiration;
    }

    /**
     * @return the passcodePeriodicExpiration
     */
    public boolean isPasscodePeriodicExpiration() {
        return passcodePeriodicExpiration;
    }

    /**
     * @param passcodeReusabilityCount the passcodeReusabilityCount to set
     */
    public void setPasscodeReusabilityCount(int passcodeReusabilityCount) {
        this.passcodeReusabilityCount = passcodeReusabilityCount;
    }

    /**
     * @return the passcodeReusabilityCount
     */
    public int getPasscodeReusabilityCount() {
        return passcodeReusabilityCount;
    }

    /**
     * @param passcodeReusabilityRestriction the passcodeReusabilityRestriction to set
     */
    public void setPasscodeReusabilityRestriction(
            boolean passcodeReusabilityRestriction) {
        this.passcodeReusabilityRestriction = passcodeReusabilityRestriction;
    }

    /**
     * @return the passcodeReusabilityRestriction
     */
    public boolean isPasscodeReusabilityRestriction() {
        return passcodeReusabilityRestriction;
    }

    /**
     * @param passcodeExcludedWords the passcodeExcludedWords to set
     */
    public void setPasscodeExcludedWords(boolean passcodeExcludedWords) {
        this.passcodeExcludedWords = passcodeExcludedWords;
    }

    /**
     * @return the passcodeExcludedWords
     */
    public boolean isPasscodeExcludedWords() {
        return passcodeExcludedWords;
    }

    /**
     * @param passcodeDictionaryGuid the passcodeDictionaryGuid to set
     */
    public void setPasscodeDictionaryGuid(String passcodeDictionaryGuid) {
        this.passcodeDictionaryGuid = passcodeDictionaryGuid;
    }

    /**
     * @return the passcodeDictionaryGuid
     */
    public String getPasscodeDictionaryGuid() {
        return passcodeDictionaryGuid;
    }


    /**
     * @param passcodeAlphabeticCharCount the passcodeAlphabeticCharCount to set
     */
    public void setPasscodeAlphabeticCharCount(int passcodeAlphabeticCharCount) {
        this.passcodeAlphabeticCharCount = passcodeAlphabeticCharCount;
    }

    /**
     * @return the passcodeAlphabeticCharCount
     */
    public int getPasscodeAlphabeticCharCount() {
        return passcodeAlphabeticCharCount;
    }

    /**
     * @param passcodeNumericCharCount the passcodeNumericCharCount to set
     */
    public void setPasscodeNumericCharCount(int passcodeNumericCharCount) {
        this.passcodeNumericCharCount = passcodeNumericCharCount;
    }

    /**
     * @return the passcodeNumericCharCount
     */
    public int getPasscodeNumericCharCount() {
        return passcodeNumericCharCount;
    }

    /**
     * @param date the lastModifiedOn to set; a copy is stored
     */
    public void setLastModifiedOn(Date date) {
        // Copies the Date so later changes to the caller's object do not alter this field; null
        // stays null.
        lastModifiedOn = date == null ? null : new Date(date.getTime());
    }

    /**
     * @return the lastModifiedOn
     */
    public Date getLastModifiedOn() {
        return lastModifiedOn;
    }

    /**
     * @param lastModifiedBy the lastModifiedBy to set
     */
    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    /**
     * @return the lastModifiedBy
     */
    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    /**
     * @return the rowVersion
     */
    public long getRowVersion() {
        return rowVersion;
    }

    /**
     * @param rowVersion the rowVersion to set
     */
    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }
    
    public boolean isCharAllowedInEaCode() {
        return charAllowedInEaCode;
    }

    public void setCharAllowedInEaCode(boolean charAllowedInEaCode) {
        this.charAllowedInEaCode = charAllowedInEaCode;
    }

    public boolean isNumericsAllowedInEaCode() {
        return numericsAllowedInEaCode;
    }

    public void setNumericsAllowedInEaCode(boolean numericsAllowedInEaCode) {
        this.numericsAllowedInEaCode = numericsAllowedInEaCode;
    }   

    public boolean isPuncAllowedInEaCode() {
        return puncAllowedInEaCode;
    }

    public void setPuncAllowedInEaCode(boolean puncAllowedInEaCode) {
        this.puncAllowedInEaCode = puncAllowedInEaCode;
    }

    public void setEventSmallWinSize(int eventSmallWinSize) {
        this.eventSmallWinSize = eventSmallWinSize;
    }

    public int getEventSmallWinSize() {
        return this.eventSmallWinSize;
    }

    /**
     * @return the eventMediumWinSize
     */
    public int getEventMediumWinSize() {
        return eventMediumWinSize;
    }

    /**
     * @param eventMediumWinSize the eventMediumWinSize to set
     */
    public void setEventMediumWinSize(int eventMediumWinSize) {
        this.eventMediumWinSize = eventMediumWinSize;
    }

    /**
     * @return the useConfigEventWinSize
     */
    public boolean isUseConfigEventWinSize() {
        return useConfigEventWinSize;
    }

    /**
     * @param useConfigEventWinSize the useConfigEventWinSize to set
     */
    public void setUseConfigEventWinSize(boolean useConfigEventWinSize) {
        this.useConfigEventWinSize = useConfigEventWinSize;
    }

}
