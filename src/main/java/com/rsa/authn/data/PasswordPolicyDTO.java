/*
 * Serializable bean holding one password policy. It carries identity, row-version and audit
 * fields, a realm link, lifetime and history settings, length bounds, required character-class
 * counts, excluded characters and a dictionary reference. Every accessor only reads or writes its
 * field, with no checks, copying or equals override, so range rules such as the minimum length not
 * exceeding the maximum are left to callers. Numeric settings are primitives that start at zero
 * and the flags start false, while string and date fields start null.
 */
package com.rsa.authn.data;

import java.io.Serializable;
import java.util.Date;

public class PasswordPolicyDTO implements Serializable {
    static final long serialVersionUID = -8030901092581940039L;
    public static final String NAME = "NAME";
    public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";
    public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";

    private String guid;

    /**
     * Passed through unchanged; nothing in this bean increments or compares it.
     */
    private int rowVersion;

    private String realmGuid;

    private String name;

    /**
     * Stored and returned as the same Date reference, so mutating the returned object changes this
     * policy.
     */
    private Date lastUpdatedOn;
    private String lastUpdatedBy;

    private String notes;

    private boolean systemGenerateEnabled;

    private boolean realmDefault;

    /**
     * A primitive flag that starts false on a new instance and is stored apart from the lifetime
     * values.
     */
    private boolean periodicExpireEnabled;

    /**
     * Long seconds. Both lifetime fields start at 0, and nothing here ties the minimum to the
     * maximum or to periodicExpireEnabled.
     */
    private long minLifetimeSeconds;

    private long maxLifetimeSeconds;

    /**
     * An int count that starts at 0; no negative check is made.
     */
    private int historySize;

    /**
     * minLength and maxLength are independent ints, so setting one never adjusts the other.
     */
    private int minLength;

    private int maxLength;
    /**
     * Null until set, and held as one string with no parsing or deduplication here.
     */
    private String excludedCharacters;

    /**
     * Each required-count field is a plain int starting at 0. The setters accept any value,
     * negatives included, and never compare the counts' sum against maxLength.
     */
    private int minRequiredAlpha;

    private int minRequiredUpperCase;

    private int minRequiredLowerCase;

    private int minRequiredNumeric;

    private int minSpecialChars;

    /**
     * The longest run of one character repeated that a password may hold; 0 sets no limit.
     */
    private int maxConsecutiveIdenticalChars;

    /**
     * A string reference that stays null until set; no lookup or format check is made here.
     */
    private String dictionaryGuid;

    public String getDictionaryGuid() {
        return this.dictionaryGuid;
    }

    public void setDictionaryGuid(String newDictionaryGuid) {
        this.dictionaryGuid = newDictionaryGuid;
    }

    public String getExcludedCharacters() {
        return this.excludedCharacters;
    }

    public void setExcludedCharacters(String newExcludedCharacters) {
        this.excludedCharacters = newExcludedCharacters;
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String newGuid) {
        this.guid = newGuid;
    }

    public int getHistorySize() {
        return this.historySize;
    }

    public void setHistorySize(int newHistorySize) {
        this.historySize = newHistorySize;
    }

    public int getMaxLength() {
        return this.maxLength;
    }

    public void setMaxLength(int newMaxLength) {
        this.maxLength = newMaxLength;
    }

    public long getMaxLifetimeSeconds() {
        return this.maxLifetimeSeconds;
    }

    public void setMaxLifetimeSeconds(long newMaxLifetimeSeconds) {
        this.maxLifetimeSeconds = newMaxLifetimeSeconds;
    }

    public int getMinLength() {
        return this.minLength;
    }

    public void setMinLength(int newMinLength) {
        this.minLength = newMinLength;
    }

    public long getMinLifetimeSeconds() {
        return this.minLifetimeSeconds;
    }

    public void setMinLifetimeSeconds(long newMinLifetimeSeconds) {
        this.minLifetimeSeconds = newMinLifetimeSeconds;
    }

    public int getMinRequiredAlpha() {
        return this.minRequiredAlpha;
    }

    public void setMinRequiredAlpha(int newMinRequiredAlpha) {
        this.minRequiredAlpha = newMinRequiredAlpha;
    }

    public int getMinRequiredLowerCase() {
        return this.minRequiredLowerCase;
    }

    public void setMinRequiredLowerCase(int newMinRequiredLowerCase) {
        this.minRequiredLowerCase = newMinRequiredLowerCase;
    }

    public int getMinRequiredNumeric() {
        return this.minRequiredNumeric;
    }

    public void setMinRequiredNumeric(int newMinRequiredNumeric) {
        this.minRequiredNumeric = newMinRequiredNumeric;
    }

    public int getMinRequiredUpperCase() {
        return this.minRequiredUpperCase;
    }

    public void setMinRequiredUpperCase(int newMinRequiredUpperCase) {
        this.minRequiredUpperCase = newMinRequiredUpperCase;
    }

    public int getMinSpecialChars() {
        return this.minSpecialChars;
    }

    public void setMinSpecialChars(int newMinSpecialChars) {
        this.minSpecialChars = newMinSpecialChars;
    }

    public int getMaxConsecutiveIdenticalChars() {
        return this.maxConsecutiveIdenticalChars;
    }

    /**
     * Stores the value as given, and negative numbers are not rejected.
     */
    public void setMaxConsecutiveIdenticalChars(int newMaxConsecutiveIdenticalChars) {
        this.maxConsecutiveIdenticalChars = newMaxConsecutiveIdenticalChars;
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

    public boolean isPeriodicExpireEnabled() {
        return this.periodicExpireEnabled;
    }

    public void setPeriodicExpireEnabled(boolean newPeriodicExpireEnabled) {
        this.periodicExpireEnabled = newPeriodicExpireEnabled;
    }

    public boolean isRealmDefault() {
        return this.realmDefault;
    }

    /**
     * Only this instance changes; nothing here clears the flag on other policies of the same
     * realm.
     */
    public void setRealmDefault(boolean newRealmDefault) {
        this.realmDefault = newRealmDefault;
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

    public boolean isSystemGenerateEnabled() {
        return this.systemGenerateEnabled;
    }

    public void setSystemGenerateEnabled(boolean newSystemGenerateEnabled) {
        this.systemGenerateEnabled = newSystemGenerateEnabled;
    }

    /**
     * Getter.
     *
     * @return  date
     */
    public Date getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    /**
     * Setter.
     *
     * @param  lastUpdatedOn  date
     */
    public void setLastUpdatedOn(Date lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    /**
     * Getter.
     *
     * @return  the last user who updated
     */
    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    /**
     * Setter.
     *
     * @param  lastUpdatedBy  last user who updated
     */
    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

}
