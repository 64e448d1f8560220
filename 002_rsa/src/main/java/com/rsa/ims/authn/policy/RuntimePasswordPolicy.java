package com.rsa.ims.authn.policy;

import com.rsa.common.GUID;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.authn.AuthenticationConfig;
import com.rsa.ims.authn.dal.PasswordHistory;
import com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement;
import com.rsa.ims.authn.impl.policy.PasswordPolicyDictionaryRequirement;
import com.rsa.ims.authn.impl.policy.PasswordPolicyHistoryRequirement;
import com.rsa.ims.authn.impl.policy.PasswordPolicyLifetimeRequirement;
import com.rsa.ims.security.keymanager.KeyManager;

import java.util.Date;

/**
 * Runtime representation of a password policy.
 */
public class RuntimePasswordPolicy extends RuntimePolicyBase
{
    private boolean systemGenerateEnabled;

    protected PasswordPolicyHistoryRequirement historyRequirement;
    /**
     * Each requirement is created with the policy, so the delegating accessors below never see a
     * null target.
     */
    protected PasswordPolicyCompositionRequirement compositionRequirement = new PasswordPolicyCompositionRequirement();
    protected PasswordPolicyLifetimeRequirement lifetimeRequirement = new PasswordPolicyLifetimeRequirement();
    protected PasswordPolicyDictionaryRequirement dictionaryRequirement = new PasswordPolicyDictionaryRequirement();
    
    /** Constructor */
    public RuntimePasswordPolicy()
    {
        super();
        
        // History is created in the constructor rather than at declaration; either way it exists
        // before any accessor runs.
        historyRequirement = new PasswordPolicyHistoryRequirement();
    }
    
    /**
     * Checks every requirement in a fixed order; the first one to throw stops the rest.
     */
    @Override
    public void validate() 
            throws InvalidRuntimePolicyException
    {
        //
        // Composition requirement
        //
        compositionRequirement.validate();

        //
        // Lifetime requirement
        //
        lifetimeRequirement.validate();

        //
        // History requirement
        //
        historyRequirement.validate();

        //
        // Dictionary requirement
        //
        dictionaryRequirement.validate();
    }

    /**
     * Determine if the password satisfies this policy's constraints.
     * 
     * @param principalGuid guid of the user whose password it is
     * @param password the password
     * @param when when should time-based constraints be evaluated
     * @param isAdministrativeUpdate true if the password was set administratively (e.g. during admin reset)
     * @param history the principal's password history
     * 
     * @return result of evaluation
     */
    public PolicyEvaluationResponse isPolicySatisfied(String principalGuid,
            String password, Date when, boolean isAdministrativeUpdate,
            PasswordHistory history)
    {
        // Checks run in order composition, history, dictionary, lifetime; each runs only if all
        // earlier ones passed, so the response returned is from the first failing check or from
        // the last one run.
        PolicyEvaluationResponse response;

        //
        // Composition
        //
        response = compositionRequirement.enforce(password, null);
        
        
        //
        // History
        //
        if (response.isPolicySatisfied())
        {
            // History evaluation needs the principal and its stored history, passed through this
            // data object rather than as arguments.
            PasswordPolicyHistoryRequirement.EvaluationData evalCriteria =
                new PasswordPolicyHistoryRequirement.EvaluationData();
            evalCriteria.setPrincipalGuid(principalGuid);
            evalCriteria.setHistory(history);

            response = historyRequirement.enforce(password, evalCriteria);
        }
        
        //
        // Dictionary
        //
        if (response.isPolicySatisfied())
        {
            // Dictionary enforcement also takes no evaluation data.
            response = dictionaryRequirement.enforce(password, null);
        }

        //
        // Lifetime (skipped for administrative updates)
        //
        if (response.isPolicySatisfied() &&
                !isAdministrativeUpdate)
        {
            response = lifetimeRequirement.enforce(password, when);
        }
        
        return response;
    }
    
    /**
     * Based on the last password set date (accessed through the PasswordLifetimeConstraint helper
     * object).
     *  @param when the time to evaluate expires
     * @return true if the password must be changed
     */
    public boolean isPasswordChangeRequired(Date when)
    {
        // Delegates entirely to the lifetime requirement, which holds the last-set date.
        return lifetimeRequirement.isPasswordChangeRequired(when);
    }
    
    /**
     * Grab history requirement, and if its enabled, return true, otheriwse return false.
     * @return boolean - if inserted history object must have the principal's password
     *         changed/updated, or not.
     */
    public boolean mustRecordPasswordChange()
    {
        // Whether the change must go into history is decided solely by the history requirement's
        // settings.
        return historyRequirement.mustRecordPasswordChange();
    }
    
    /** @return the Composition Requirement */
    public PasswordPolicyRequirement getCompositionRequirement()
    {
        return compositionRequirement;
    }
    
    /** @return the Lifetime Requirement */
    public PasswordPolicyRequirement getLifetimeRequirement()
    {
        return lifetimeRequirement;
    }
    
    /** @return the Dictionary Requirement */
    public PasswordPolicyRequirement getDictionaryRequirement()
    {
        return dictionaryRequirement;
    }
    
    /** @return the History Requirement */
    public PasswordPolicyRequirement getHistoryRequirement()
    {
        return historyRequirement;
    }
    

    ////////////////////////
    // Accessors for constraints
    ////////////////////////
    
    public String getExcludedCharacters()
    {
        return compositionRequirement.getExcludedCharacters();
    }
    
    public void setExcludedCharacters(String value)
    {
        compositionRequirement.setExcludedCharacters(value);
    }
    
    public int getMaxLength()
    {
        return compositionRequirement.getMaxLength();
    }
    
    public void setMaxLength(int value)
    {
        compositionRequirement.setMaxLength(value);
    }
    
    public int getMinLength()
    {
        return compositionRequirement.getMinLength();
    }
    public void setMinLength(int value)
    {
        compositionRequirement.setMinLength(value);
    }
    
    public int getMinRequiredAlpha()
    {
        return compositionRequirement.getMinRequiredAlpha();
    }    
    public void setMinRequiredAlpha(int value)
    {
        compositionRequirement.setMinRequiredAlpha(value);
    }
    
    public int getMinRequiredLowerCase()
    {
        return compositionRequirement.getMinRequiredLowerCase();
    }
    public void setMinRequiredLowerCase(int value)
    {
        compositionRequirement.setMinRequiredLowerCase(value);
    }
    

    public int getMinRequiredNumeric()
    {
        return compositionRequirement.getMinRequiredNumeric();
    }
    public void setMinRequiredNumeric(int value)
    {
        compositionRequirement.setMinRequiredNumeric(value);
    }
    

    public int getMinRequiredUpperCase()
    {
        return compositionRequirement.getMinRequiredUpperCase();
    }
    public void setMinRequiredUpperCase(int value)
    {
        compositionRequirement.setMinRequiredUpperCase(value);
    }

    public int getMinSpecialChars()
    {
        return compositionRequirement.getMinSpecialChars();
    }
    public void setMinSpecialChars(int value)
    {
        compositionRequirement.setMinSpecialChars(value);
    }

    public boolean isSystemGenerateEnabled()
    {
        return this.systemGenerateEnabled;
    }
    public void setSystemGenerateEnabled(boolean systemGenerateEnabled)
    {
        this.systemGenerateEnabled = systemGenerateEnabled;
    }

    public boolean isPeriodicExpireEnabled()
    {
        return lifetimeRequirement.isPeriodicExpireEnabled();
    }
    public void setPeriodicExpireEnabled(boolean periodicExpireEnabled)
    {
        lifetimeRequirement.setPeriodicExpireEnabled(periodicExpireEnabled);
    }

    /** @return the max password lifetime */
    public long getMaxLifetimeSeconds()
    {
        return lifetimeRequirement.getMaxLifetimeSeconds();
    }
    
    /** @param value the new max password lifetime */
    public void setMaxLifetimeSeconds(long value)
    {
        lifetimeRequirement.setMaxLifetimeSeconds(value);
    }
    
    /** @return the minimum seconds before principal can change password */
    public long getMinLifetimeSeconds()
    {
        return lifetimeRequirement.getMinLifetimeSeconds();
    }
    
    /** @param value the new minimum password lifetime */
    public void setMinLifetimeSeconds(long value)
    {
        lifetimeRequirement.setMinLifetimeSeconds(value);
    }
    
    public int getHistorySize()
    {
        return historyRequirement.getHistorySize();
    }
    public void setHistorySize(int historySize)
    {
        historyRequirement.setHistorySize(historySize);
    }

    public GUID getDictionaryGuid()
    {
        return dictionaryRequirement.getDictionaryGuid();
    }
    public void setDictionaryGuid(GUID dictionaryGuid)
    {
        dictionaryRequirement.setDictionaryGuid(dictionaryGuid);
    }
    
    @Override
    public String toString()
    {
        // Always returns an empty string; no policy fields are included.
        return new StringBuffer().toString();
    }
        
    @Override
    public void setAuthenticationConfig(AuthenticationConfig authenticationConfig)
    {
        // The parent must store the config first, because the next line reads it back through the
        // getter.
        super.setAuthenticationConfig(authenticationConfig);
        // Caps the lifetime requirement using the system-wide lowest allowed maximum expiry; a
        // null config would throw here.
        lifetimeRequirement.setConfigLowestMax(getAuthenticationConfig().getLowestMaxExpireAllowed());
    }
    
    public void setKeyManager(KeyManager keyManager)
    {
        // Only the history requirement uses the key manager; the policy keeps no reference of its
        // own.
        historyRequirement.setKeyManager(keyManager); 
    }
}
