package com.rsa.ims.authn.dal;

import com.rsa.common.GUID;

/**
 * Domain object for Password Policy.
 */
public final class PasswordPolicy extends ManagedPolicyDomainObject {
	/* The name of the policy. */
	private String name;

	/* The guid of the password dictionary to use with this policy. */
	private GUID dictionaryGuid;

	/* A flag indicating if system-generated passwords should be enabled. */
	private boolean systemGenerateEnabled;

	/* A flag indicating if password should be expired periodically. */
	private boolean periodicExpireEnabled;

	/* The amount of time that must elapse before a user is allowed to change his/her password. */
	private long minLifetimeSeconds;

	/* The maximum password lifetime. */
	private long maxLifetimeSeconds;

	/* The size of the password history. */
	private int historySize;

	/* The minimum length of the password. */
	private int minLength;

	/* The maximum length of the password. */
	private int maxLength;

	/* Password characters to specifically exclude. */
	private String excludedCharacters;

	/* The minimum number of alphabetical characters to require. */
	private int minRequiredAlpha;

	/* The minimum number of uppercase letters to require. */
	private int minRequiredUpperCase;

	/* The minimum number of lowercase letters to require. */
	private int minRequiredLowerCase;

	/* The minimum number of numeric characters to require. */
	private int minRequiredNumeric;

	/* The minimum number of special characters to require. */
	private int minSpecialChars;

	/**
	 * A plain string with no checks here. Enforcing it is left to the code that evaluates
	 * passwords.
	 */
	public String getExcludedCharacters() {
		return excludedCharacters;
	}

	public void setExcludedCharacters(String excludedCharacters) {
		this.excludedCharacters = excludedCharacters;
	}

	/**
	 * Used as the count of past passwords kept. A value of 0 means validEntryIterator yields no
	 * entries.
	 */
	public int getHistorySize() {
		return historySize;
	}

	public void setHistorySize(int historySize) {
		this.historySize = historySize;
	}

	/**
	 * Nothing here requires minLength to be at most maxLength, or the per-class minimums to fit
	 * within maxLength.
	 */
	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * Measured in seconds. It should apply only when periodicExpireEnabled is true, but this class
	 * does not check that.
	 */
	public long getMaxLifetimeSeconds() {
		return maxLifetimeSeconds;
	}

	public void setMaxLifetimeSeconds(long maxLifetimeSeconds) {
		this.maxLifetimeSeconds = maxLifetimeSeconds;
	}

	public int getMinLength() {
		return minLength;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	/**
	 * Measured in seconds. Nothing here requires it to be below maxLifetimeSeconds.
	 */
	public long getMinLifetimeSeconds() {
		return minLifetimeSeconds;
	}

	public void setMinLifetimeSeconds(long minLifetimeSeconds) {
		this.minLifetimeSeconds = minLifetimeSeconds;
	}

	public int getMinRequiredAlpha() {
		return minRequiredAlpha;
	}

	public void setMinRequiredAlpha(int minRequiredAlpha) {
		this.minRequiredAlpha = minRequiredAlpha;
	}

	public int getMinRequiredLowerCase() {
		return minRequiredLowerCase;
	}

	public void setMinRequiredLowerCase(int minRequiredLowerCase) {
		this.minRequiredLowerCase = minRequiredLowerCase;
	}

	public int getMinRequiredNumeric() {
		return minRequiredNumeric;
	}

	public void setMinRequiredNumeric(int minRequiredNumeric) {
		this.minRequiredNumeric = minRequiredNumeric;
	}

	public int getMinRequiredUpperCase() {
		return minRequiredUpperCase;
	}

	public void setMinRequiredUpperCase(int minRequiredUpperCase) {
		this.minRequiredUpperCase = minRequiredUpperCase;
	}

	/**
	 * The required minimums are counted separately. Their sum can exceed maxLength without this
	 * class noticing.
	 */
	public int getMinSpecialChars() {
		return minSpecialChars;
	}

	public void setMinSpecialChars(int minSpecialChars) {
		this.minSpecialChars = minSpecialChars;
	}

	public boolean isPeriodicExpireEnabled() {
		return periodicExpireEnabled;
	}

	public void setPeriodicExpireEnabled(boolean periodicExpireEnabled) {
		this.periodicExpireEnabled = periodicExpireEnabled;
	}

	public boolean isSystemGenerateEnabled() {
		return systemGenerateEnabled;
	}

	public void setSystemGenerateEnabled(boolean systemGenerateEnabled) {
		this.systemGenerateEnabled = systemGenerateEnabled;
	}

	/**
	 * Points to a PasswordDictionary. A dictionary still referenced here is what
	 * checkForeignKeyConstraint detects before a delete.
	 */
	public GUID getDictionaryGuid() {
		return dictionaryGuid;
	}

	public void setDictionaryGuid(GUID dictionaryId) {
		this.dictionaryGuid = dictionaryId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

}
