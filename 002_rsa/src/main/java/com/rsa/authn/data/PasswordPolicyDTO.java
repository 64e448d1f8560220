/*
 * Holds one password policy's settings as a serializable bean: identity and realm, audit fields,
 * lifetime and history limits, length bounds, character-class minimums, excluded characters and a
 * dictionary reference. Every setter stores its argument as given, with no range or null checks.
 * No equals or hashCode is defined, so two instances are equal only when they are the same object.
 */
package com.rsa.authn.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Information about a Password policy
 */

public class PasswordPolicyDTO implements Serializable {

  static final long serialVersionUID = -8030901092581940039L;

  /* --- SORTABLE PROPERTIES --- */
  public static final String NAME = "NAME";
  /**
   * NAME, LAST_UPDATED_BY and LAST_UPDATED_ON are string keys naming sortable properties; nothing
   * in this class reads them.
   */
  public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";
  public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";

  /* --- ALL PROPERTIES --- */
  private String guid;
  /**
   * Stored and returned unchanged; nothing in this class increments it.
   */
  private int rowVersion;
  private String realmGuid;

  private String name;

  /**
   * The getter hands out the stored Date instance itself, so changing the returned Date changes
   * this policy.
   */
  private Date lastUpdatedOn;
  private String lastUpdatedBy;

  private String notes;

  /**
   * The flags default to false and the numeric limits default to 0 until they are set.
   */
  private boolean systemGenerateEnabled;
  private boolean realmDefault;

  private boolean periodicExpireEnabled;
  /**
   * Lifetimes are whole seconds held as long, and the setters take the same unit, for example
   * 86400 for one day.
   */
  private long minLifetimeSeconds;
  private long maxLifetimeSeconds;
  /**
   * Stored as given; there is no lower bound, so 0 or negative values are accepted.
   */
  private int historySize;
  private int minLength;
  /**
   * minLength and maxLength are kept independently, so setting minLength above maxLength is
   * accepted without error.
   */
  private int maxLength;

  /**
   * Held as a single string; the setter accepts both null and empty values.
   */
  private String excludedCharacters;
  private int minRequiredAlpha;
  private int minRequiredUpperCase;
  private int minRequiredLowerCase;
  private int minRequiredNumeric;
  private int minSpecialChars;
  /**
   * Reference to a dictionary, held as a string guid in the same form as this policy's own guid.
   */
  private String dictionaryGuid;

  public String getDictionaryGuid() {
    return dictionaryGuid;
  }

  public void setDictionaryGuid(String dictionaryGuid) {
    this.dictionaryGuid = dictionaryGuid;
  }

  public String getExcludedCharacters() {
    return excludedCharacters;
  }

  public void setExcludedCharacters(String excludedCharacters) {
    this.excludedCharacters = excludedCharacters;
  }

  public String getGuid() {
    return guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  /**
   * @return the historySize
   */
  public int getHistorySize() {
    return historySize;
  }

  /**
   * @param historySize the historySize to set
   */
  public void setHistorySize(int historySize) {
    this.historySize = historySize;
  }

  public int getMaxLength() {
    return maxLength;
  }

  public void setMaxLength(int maxLength) {
    this.maxLength = maxLength;
  }

  public long getMaxLifetimeSeconds() {
    return maxLifetimeSeconds;
  }

  public void setMaxLifetimeSeconds(long maxLifetime) {
    // The value is stored as seconds in maxLifetimeSeconds.
    this.maxLifetimeSeconds = maxLifetime;
  }

  public int getMinLength() {
    return minLength;
  }

  public void setMinLength(int minLength) {
    this.minLength = minLength;
  }

  public long getMinLifetimeSeconds() {
    return minLifetimeSeconds;
  }

  public void setMinLifetimeSeconds(long minLifetime) {
    this.minLifetimeSeconds = minLifetime;
  }

  public int getMinRequiredAlpha() {
    return minRequiredAlpha;
  }

  public void setMinRequiredAlpha(int numberOfAlphaCharacters) {
    this.minRequiredAlpha = numberOfAlphaCharacters;
  }

  public int getMinRequiredLowerCase() {
    return minRequiredLowerCase;
  }

  public void setMinRequiredLowerCase(int numberOfLowerCaseCharacters) {
    this.minRequiredLowerCase = numberOfLowerCaseCharacters;
  }

  public int getMinRequiredNumeric() {
    return minRequiredNumeric;
  }

  public void setMinRequiredNumeric(int numberOfNumericCharacters) {
    this.minRequiredNumeric = numberOfNumericCharacters;
  }

  public int getMinRequiredUpperCase() {
    return minRequiredUpperCase;
  }

  public void setMinRequiredUpperCase(int numberOfUpperCaseCharacters) {
    this.minRequiredUpperCase = numberOfUpperCaseCharacters;
  }

  /**
   * @return the special chars
   */
  public int getMinSpecialChars() {
    return minSpecialChars;
  }

  /**
   * @param minSpecialChars the special chars to set
   */
  public void setMinSpecialChars(int minSpecialChars) {
    this.minSpecialChars = minSpecialChars;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getNotes() {
    return notes;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  public boolean isPeriodicExpireEnabled() {
    return periodicExpireEnabled;
  }

  public void setPeriodicExpireEnabled(boolean periodicExpireEnabled) {
    this.periodicExpireEnabled = periodicExpireEnabled;
  }

  public boolean isRealmDefault() {
    return realmDefault;
  }

  public void setRealmDefault(boolean realmDefault) {
    this.realmDefault = realmDefault;
  }

  public String getRealmGuid() {
    return realmGuid;
  }

  public void setRealmGuid(String realmGuid) {
    this.realmGuid = realmGuid;
  }

  public int getRowVersion() {
    return rowVersion;
  }

  public void setRowVersion(int rowVersion) {
    this.rowVersion = rowVersion;
  }

  public boolean isSystemGenerateEnabled() {
    return systemGenerateEnabled;
  }

  public void setSystemGenerateEnabled(boolean systemGenerateEnabled) {
    this.systemGenerateEnabled = systemGenerateEnabled;
  }

  public Date getLastUpdatedOn() {
    return lastUpdatedOn;
  }

  /**
   * Stores the caller's Date without copying it, so later changes the caller makes to that Date
   * show up here.
   */
  public void setLastUpdatedOn(Date lastUpdatedOn) {
    this.lastUpdatedOn = lastUpdatedOn;
  }

  public String getLastUpdatedBy() {
    return lastUpdatedBy;
  }

  public void setLastUpdatedBy(String lastUpdatedBy) {
    this.lastUpdatedBy = lastUpdatedBy;
  }

}
