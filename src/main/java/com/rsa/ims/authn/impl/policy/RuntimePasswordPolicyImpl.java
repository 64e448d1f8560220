/*
 * Combines four password requirement objects (composition, lifetime, history and dictionary) into
 * one policy, and most getters and setters forward straight to one of them. validate asks each
 * requirement to validate itself. isPolicySatisfied runs the requirements as a chain that stops at
 * the first unsatisfied response and returns it. setAuthenticationConfig also passes a lower bound
 * from the authentication configuration into the lifetime requirement.
 */
package com.rsa.ims.authn.impl.policy;

import com.rsa.authn.data.PasswordHistoryDTO;
import com.rsa.common.GUID;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.authn.AuthenticationConfig;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.authn.policy.PasswordPolicyRequirement;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;

import java.util.Date;

public class RuntimePasswordPolicyImpl extends RuntimePolicyBase implements
		RuntimePasswordPolicy {

	protected PasswordPolicyCompositionRequirement compositionRequirement = new PasswordPolicyCompositionRequirement();
	protected PasswordPolicyLifetimeRequirement lifetimeRequirement = new PasswordPolicyLifetimeRequirement();
	/**
	 * Created in the constructor rather than at its declaration, and replaceable through
	 * setHistoryRequirement. Passing null there would make any later call that reaches it throw a
	 * NullPointerException.
	 */
	protected PasswordPolicyHistoryRequirement historyRequirement;
	protected PasswordPolicyDictionaryRequirement dictionaryRequirement = new PasswordPolicyDictionaryRequirement();

	/**
	 * Only stored and reported; no method in this class reads it for any decision.
	 */
	private boolean systemGenerateEnabled;

	public RuntimePasswordPolicyImpl() {
		super();
		historyRequirement = new PasswordPolicyHistoryRequirement();
	}

	@Override
	public void validate() throws InvalidRuntimePolicyException {
		// Validation stops at the first requirement that throws, so later ones are not checked.
		// The order composition, lifetime, history, dictionary decides which error the caller
		// sees.
		compositionRequirement.validate();
		lifetimeRequirement.validate();
		historyRequirement.validate();
		dictionaryRequirement.validate();
	}

	/**
	 * Each stage runs only when the previous response is satisfied, so a password that fails
	 * composition is never compared with history. Passing ignoreMinLifetime as true skips the
	 * lifetime stage entirely. The composition and dictionary stages receive null as their data
	 * argument.
	 */
	@Override
	public PolicyEvaluationResponse isPolicySatisfied(String guid,
			String passwordCandidate, Date lastChgDate,
			boolean ignoreMinLifetime, PasswordHistoryDTO history, int saltSize) {

		// composition first, then history, dictionary and finally minimum lifetime
		PolicyEvaluationResponse response = compositionRequirement.enforce(
				passwordCandidate, null);
		if (response.isPolicySatisfied()) {
			// The history stage needs the principal guid, the stored history and the salt size, so
			// they are bundled here because enforce takes a single data argument.
			PasswordPolicyHistoryRequirement.EvaluationData histData = new PasswordPolicyHistoryRequirement.EvaluationData();
			histData.setPrincipalGuid(guid);
			histData.setHistory(history);
			histData.setSaltSize(saltSize);
			response = historyRequirement.enforce(passwordCandidate, histData);
		}
		if (response.isPolicySatisfied()) {
			response = dictionaryRequirement.enforce(passwordCandidate, null);
		}
		if (response.isPolicySatisfied() && !ignoreMinLifetime) {
			// The lifetime stage gets lastChgDate directly as its data argument rather than a
			// bundled object.
			response = lifetimeRequirement.enforce(passwordCandidate,
					lastChgDate);
		}

		return response;
	}

	@Override
	public boolean isPasswordChangeRequired(Date lastChgDate) {
		// Expiry questions go entirely to the lifetime requirement, which also holds the lowest
		// maximum pushed in by setAuthenticationConfig.
		return lifetimeRequirement.isPasswordChangeRequired(lastChgDate);
	}

	@Override
	public Date getPasswordExpirationDate(Date lastChgDate) {
		return lifetimeRequirement.getPasswordExpirationDate(lastChgDate);
	}

	@Override
	public boolean mustRecordPasswordChange() {
		// Answered solely by the history requirement, so replacing it through
		// setHistoryRequirement changes this result.
		return historyRequirement.mustRecordPasswordChange();
	}

	@Override
	public PasswordPolicyRequirement getCompositionRequirement() {
		return compositionRequirement;
	}

	@Override
	public PasswordPolicyRequirement getLifetimeRequirement() {
		return lifetimeRequirement;
	}

	@Override
	public PasswordPolicyRequirement getDictionaryRequirement() {
		return dictionaryRequirement;
	}

	@Override
	public PasswordPolicyRequirement getHistoryRequirement() {
		return historyRequirement;
	}

	@Override
	public String getExcludedCharacters() {
		// The composition getters and setters below forward directly to compositionRequirement,
		// and no range or consistency checks are made in this class.
		return compositionRequirement.getExcludedCharacters();
	}

	@Override
	public void setExcludedCharacters(final String newExcludedCharacters) {
		compositionRequirement.setExcludedCharacters(newExcludedCharacters);
	}

	@Override
	public int getMaxLength() {
		return compositionRequirement.getMaxLength();
	}

	@Override
	public void setMaxLength(final int newMaxLength) {
		compositionRequirement.setMaxLength(newMaxLength);
	}

	@Override
	public int getMinLength() {
		return compositionRequirement.getMinLength();
	}

	@Override
	public void setMinLength(final int newMinLength) {
		compositionRequirement.setMinLength(newMinLength);
	}

	@Override
	public int getMinRequiredAlpha() {
		return compositionRequirement.getMinRequiredAlpha();
	}

	@Override
	public void setMinRequiredAlpha(final int newMinRequiredAlpha) {
		compositionRequirement.setMinRequiredAlpha(newMinRequiredAlpha);
	}

	@Override
	public int getMinRequiredLowerCase() {
		return compositionRequirement.getMinRequiredLowerCase();
	}

	@Override
	public void setMinRequiredLowerCase(final int newMinRequiredLowerCase) {
		compositionRequirement.setMinRequiredLowerCase(newMinRequiredLowerCase);
	}

	@Override
	public int getMinRequiredNumeric() {
		return compositionRequirement.getMinRequiredNumeric();
	}

	@Override
	public void setMinRequiredNumeric(final int newMinRequiredNumeric) {
		compositionRequirement.setMinRequiredNumeric(newMinRequiredNumeric);
	}

	@Override
	public int getMinRequiredUpperCase() {
		return compositionRequirement.getMinRequiredUpperCase();
	}

	@Override
	public void setMinRequiredUpperCase(final int newMinRequiredUpperCase) {
		compositionRequirement.setMinRequiredUpperCase(newMinRequiredUpperCase);
	}

	@Override
	public int getMinSpecialChars() {
		return compositionRequirement.getMinSpecialChars();
	}

	@Override
	public void setMinSpecialChars(final int newMinSpecialChars) {
		compositionRequirement.setMinSpecialChars(newMinSpecialChars);
	}

	@Override
	public int getMaxConsecutiveIdenticalChars() {
		return compositionRequirement.getMaxConsecutiveIdenticalChars();
	}

	@Override
	public void setMaxConsecutiveIdenticalChars(
			final int maxConsecutiveIdenticalChars) {
		compositionRequirement
				.setMaxConsecutiveIdenticalChars(maxConsecutiveIdenticalChars);
	}

	@Override
	public boolean isSystemGenerateEnabled() {
		return systemGenerateEnabled;
	}

	@Override
	public void setSystemGenerateEnabled(final boolean newSystemGenerateEnabled) {
		systemGenerateEnabled = newSystemGenerateEnabled;
	}

	@Override
	public boolean isPeriodicExpireEnabled() {
		return lifetimeRequirement.isPeriodicExpireEnabled();
	}

	@Override
	public void setPeriodicExpireEnabled(final boolean newPeriodicExpireEnabled) {
		lifetimeRequirement.setPeriodicExpireEnabled(newPeriodicExpireEnabled);
	}

	@Override
	public long getMaxLifetimeSeconds() {
		return lifetimeRequirement.getMaxLifetimeSeconds();
	}

	@Override
	public void setMaxLifetimeSeconds(final long newMaxLifetimeSeconds) {
		lifetimeRequirement.setMaxLifetimeSeconds(newMaxLifetimeSeconds);
	}

	@Override
	public long getMinLifetimeSeconds() {
		return lifetimeRequirement.getMinLifetimeSeconds();
	}

	@Override
	public void setMinLifetimeSeconds(final long newMinLifetimeSeconds) {
		lifetimeRequirement.setMinLifetimeSeconds(newMinLifetimeSeconds);
	}

	@Override
	public int getHistorySize() {
		return historyRequirement.getHistorySize();
	}

	@Override
	public void setHistorySize(final int newHistorySize) {
		historyRequirement.setHistorySize(newHistorySize);
	}

	@Override
	public GUID getDictionaryGuid() {
		return dictionaryRequirement.getDictionaryGuid();
	}

	@Override
	public void setDictionaryGuid(final GUID newDictionaryId) {
		dictionaryRequirement.setDictionaryGuid(newDictionaryId);
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		return buffer.toString();
	}

	@Override
	public void setAuthenticationConfig(AuthenticationConfig authnConfig) {
		// The superclass call must come first. The next line reads the configuration back through
		// getAuthenticationConfig to pass its lowest allowed maximum expiry into the lifetime
		// requirement.
		super.setAuthenticationConfig(authnConfig);
		lifetimeRequirement.setConfigLowestMax(getAuthenticationConfig()
				.getLowestMaxExpireAllowed());
	}

	/**
	 * Replaces the history requirement created in the constructor. getHistorySize, setHistorySize,
	 * validate and isPolicySatisfied then all use the new object.
	 */
	public void setHistoryRequirement(
			PasswordPolicyHistoryRequirement historyRequirement) {
		this.historyRequirement = historyRequirement;
	}
}
