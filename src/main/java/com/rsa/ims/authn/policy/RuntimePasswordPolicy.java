/*
 * Password policy contract built on RuntimePolicy. It checks a new password and its confirmation
 * against the rules, decides from the last change date whether a change is due, and exposes each
 * rule setting by getter and setter. Its four requirement getters return PasswordPolicyRequirement
 * objects, each able to validate itself and enforce on a password alone.
 */
package com.rsa.ims.authn.policy;

import com.rsa.authn.data.PasswordHistoryDTO;
import com.rsa.common.GUID;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.authn.AuthenticationConfig;

import java.util.Date;

public interface RuntimePasswordPolicy extends RuntimePolicy {
    /**
     * Returns a PolicyEvaluationResponse rather than a boolean, and takes the change date, a reset
     * flag, the stored history and nHistory so history and lifetime rules can be checked together.
     */
    PolicyEvaluationResponse isPolicySatisfied(String password, String confirmedPassword, Date changeDate, boolean isReset, PasswordHistoryDTO history, int nHistory);

    boolean isPasswordChangeRequired(Date lastChangeDate);

    /**
     * The date the password set at lastChangeDate expires, or null when passwords do not expire.
     */
    Date getPasswordExpirationDate(Date lastChangeDate);

    boolean mustRecordPasswordChange();

    /**
     * Composition, lifetime, dictionary and history rules are each offered as a separate
     * requirement object.
     */
    PasswordPolicyRequirement getCompositionRequirement();

    PasswordPolicyRequirement getLifetimeRequirement();

    PasswordPolicyRequirement getDictionaryRequirement();

    PasswordPolicyRequirement getHistoryRequirement();

    String getExcludedCharacters();

    void setExcludedCharacters(String excludedCharacters);

    /**
     * Length bounds and the minimum counts below are plain ints with no range enforced by this
     * contract.
     */
    int getMaxLength();
    void setMaxLength(int length);

    int getMinLength();
    void setMinLength(int length);

    int getMinRequiredAlpha();
    void setMinRequiredAlpha(int nchar);
    int getMinRequiredLowerCase();
    void setMinRequiredLowerCase(int nchar);
    int getMinRequiredNumeric();
    void setMinRequiredNumeric(int nchar);
    int getMinRequiredUpperCase();
    void setMinRequiredUpperCase(int nchar);
    
    int getMinSpecialChars();
    void setMinSpecialChars(int nchar);

    /**
     * The longest run of one character repeated that a password may hold; 0 sets no limit.
     */
    int getMaxConsecutiveIdenticalChars();
    void setMaxConsecutiveIdenticalChars(int maxConsecutiveIdenticalChars);
    
    boolean isSystemGenerateEnabled();
    void setSystemGenerateEnabled(boolean enable);

    boolean isPeriodicExpireEnabled();
    void setPeriodicExpireEnabled(boolean enable);

    /**
     * Lifetimes are measured in seconds and held as long.
     */
    long getMaxLifetimeSeconds();
    void setMaxLifetimeSeconds(long seconds);

    long getMinLifetimeSeconds();
    void setMinLifetimeSeconds(long seconds);
    
    /**
     * Number of past passwords kept for the history rule.
     */
    int getHistorySize();
    void setHistorySize(int size);
    GUID getDictionaryGuid();
    
    void setDictionaryGuid(GUID guid);

    void setAuthenticationConfig(AuthenticationConfig config);

}
