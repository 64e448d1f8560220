package com.rsa.ims.authn.impl.policy;

import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.authn.policy.PasswordPolicyRequirement;

import java.util.Calendar;
import java.util.Date;

/**
 * This class evaluates a password's lifetime against configured policy and make a determination
 * that must be heeded by the calling code.
 * 
 */
public class PasswordPolicyLifetimeRequirement implements PasswordPolicyRequirement {

    /**
     * Lifetimes are in seconds, while Date and Calendar work in milliseconds.
     */
    private static final int NUM_MILLIS_IN_SECOND = 1000;

    /**
     * This defaults to false, so a new bean never expires passwords and validate accepts any
     * limits.
     */
    private boolean periodicExpireEnabled;
    
    /**
     * The setters do not check ranges. validate enforces 0 < min < max and max >= configLowestMax,
     * but only when expiry is enabled.
     */
    private long maxLifetimeSeconds;
    private long minLifetimeSeconds;
    
    /*
     * Lower bound for maxLifetime. On validation, it's checked to make
     * sure that the max value configured is at least this lowest value.
     */
    private long configLowestMax;

    
    /**
     * Bean constructor.
     */
    public PasswordPolicyLifetimeRequirement() {
    }

    
    /**
     * Gets the maximum password lifetime, in seconds.
     * 
     * @return the maximum password lifetime, in seconds
     */
    public long getMaxLifetimeSeconds() {
        return maxLifetimeSeconds;
    }

    /**
     * Sets the maximum password lifetime, in seconds.
     * 
     * @param maxLifetime
     *          the maximum password lifetime, seconds
     */
    public void setMaxLifetimeSeconds(long maxLifetime) {
        this.maxLifetimeSeconds = maxLifetime;
    }

    
    /**
     * Gets whether password expiration is enabled.
     * 
     * @return boolean the setting for whether password expiration is enabled
     */
    public boolean isPeriodicExpireEnabled() {
        return periodicExpireEnabled;
    }

    /**
     * Sets whether passwords expire.
     * @param enabled
     *      the enable state to set
     */
    public void setPeriodicExpireEnabled(boolean enabled) {
        this.periodicExpireEnabled = enabled;
    }

    
    /**
     * Gets the minimum password lifetime, in seconds.
     * 
     * @return the minimum password lifetime, in seconds
     */
    public long getMinLifetimeSeconds() {
        return minLifetimeSeconds;
    }

    /**
     * Sets the minimum password lifetime, in seconds.
     * 
     * @param minLifetime
     *          the minimum password lifetime, seconds
     */
    public void setMinLifetimeSeconds(long minLifetime) {
        this.minLifetimeSeconds = minLifetime;
    }

    
    /**
     * {@inheritDoc}
     * 
     * @see com.rsa.ims.authn.policy.PasswordPolicyRequirement#validate()
     */
    public void validate() throws InvalidRuntimePolicyException {
        // Nothing to do when password expiration isn't feature-enabled.
        if (!isPeriodicExpireEnabled()) {
            // While expiry is disabled, any limits are accepted, including zero or negative ones.
            return;
        }
        
        // Otherwise, numeric limits need to be validated.
        if (getMinLifetimeSeconds() <= 0) {
            // Checks run min first, then the max floor, then the ordering, so only the first
            // failing one is reported. With configLowestMax left at 0, any max of 0 or more passes
            // the second check.
            throw new InvalidRuntimePolicyException(
                    "minimum lifetime must be greater than 0",
                    "AUTHN_PWD_INVALID_MIN_LIFETIME");
        }
        
        // The check is "not below", so a max equal to configLowestMax passes even though the
        // message says "greater than".
        if (getMaxLifetimeSeconds() < getConfigLowestMax()) {
            throw new InvalidRuntimePolicyException(
                    "maximum lifetime must be greater than " + getConfigLowestMax(), 
                    "AUTHN_PWD_INVALID_MAX_LIFETIME");
        }

        // Equal values are rejected, so a min of 86400 needs a max of at least 86401.
        if (getMinLifetimeSeconds() >= getMaxLifetimeSeconds()) {
            throw new InvalidRuntimePolicyException(
                    "maximum lifetime must be greater than minumum lifetime", 
                    "AUTHN_PWD_MIN_GTER_THAN_MAX_LIFETIME");
        }

    }
    
    
    /**
     * Determine whether the minimum lifetime of the password has passed, based on
     * the generation time of the password.
     * 
     * @see com.rsa.ims.authn.policy.PasswordPolicyRequirement#enforce(java.lang.String, java.lang.Object)
     */
    public PolicyEvaluationResponse enforce(String notUsed, Object passwordGenerationTime) {
        // The second argument must be a Date or null. A null Date passes the check, and the
        // password argument is ignored.
        PolicyEvaluationResponse response = 
            isMinExpireIntervalSatisfied((Date)passwordGenerationTime);
        
        // Only the minimum lifetime is checked here, whether or not periodicExpireEnabled is set.
        // Passing the maximum is reported by isPasswordChangeRequired instead.
        return response;
    }


    /**
     * The password expires its maximum lifetime after it was set; with periodic expiration
     * disabled it never expires.
     * 
     * @param passwordGenerationTime when the password was set
     * @return the expiration date, or null when passwords do not expire
     */
    public Date getPasswordExpirationDate(Date passwordGenerationTime) {
        if (!isPeriodicExpireEnabled()) {
            return null;
        }
        // The product is computed as a long, so 7776000 s adds 7,776,000,000 ms, which is past the
        // int range. A null generation time throws NullPointerException here.
        return new Date(passwordGenerationTime.getTime() + (getMaxLifetimeSeconds() * NUM_MILLIS_IN_SECOND));
    }

    /**
     * Determines whether a password change is required based on the
     * current system time, the lifetime policy, and the password generation time.
     * 
     * @param passwordGenerationTime
     *          time of password generation
     * @return 
     *          boolean indicating if lifetime is expired. true means password has expired
     */
    public boolean isPasswordChangeRequired(Date passwordGenerationTime) {
        // Don't bother if the "feature" is disabled
        // Note that "feature" here means "expiration of passwords".
        if (!isPeriodicExpireEnabled()) {
            return false;
        }

        // Calendar only converts the Date to epoch milliseconds here. The time zone does not
        // affect the result.
        Calendar cal = Calendar.getInstance();
        // A null generation time throws here, but only when expiry is enabled.
        cal.setTime(passwordGenerationTime);

        // Convert from seconds into milliseconds and add to create
        // an absolute end of the allowed maximum lifetime
        long allowedLifetimeMax = 
            cal.getTimeInMillis() + (getMaxLifetimeSeconds() * NUM_MILLIS_IN_SECOND);
        
        // If the current time is later (greater value) then the "end of
        // lifetime" that we've calculated, then we've passed the end of the valid lifetime.
        return (System.currentTimeMillis() > allowedLifetimeMax);
    }
    

    /**
     * When computing the lifetime requirement, we want to know if the password generation
     * has lasted longer than the configured minimum period. Starting with the password
     * generation time, calculate the minimum lifetime and compare it to the current time.
     * This policy is violated if the current time is not AFTER the minimum
     * expected lifetime of the password.
     * 
     * @param passwordGenerationTime
     * @return
     *      the policy evaluation response.
     */
    private PolicyEvaluationResponse isMinExpireIntervalSatisfied(Date passwordGenerationTime) {
        // Unlike isPasswordChangeRequired, this applies even with expiry disabled, when validate
        // has not checked the minimum. A min of 0 still refuses a change in the same millisecond
        // as generation.
        PolicyEvaluationResponse response = new PolicyEvaluationResponse();

        // if there is no generation time, then let it pass.
        if (passwordGenerationTime == null){
            response.setPolicySatisfied(true);
            return response;
        }
        
        Date present = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(passwordGenerationTime);

        // Convert from seconds into milliseconds and add to create
        // an absolute end of the minimum lifetime
        long minExpireInterval = 
            cal.getTimeInMillis() + (getMinLifetimeSeconds() * NUM_MILLIS_IN_SECOND);    
        
        Date beginMinExpireDate = new Date(minExpireInterval);
        // A strict "after" means a change attempted exactly at the boundary is still refused.
        if (present.after(beginMinExpireDate)){
            response.setPolicySatisfied(true);
        }
        else{
            response.setPolicySatisfied(false);            
            response.setReasonKey("AUTHN_PASSWORD_MIN_LIFETIME");
            // The earliest allowed change date is returned so the message can show when a change
            // becomes possible.
            response.setMessageArguments(new Object[]{beginMinExpireDate});
        }
        return response;
    }

    
    /**
     * Set the lowest value that is accepted for max value.
     * 
     * @param val
     */
    public void setConfigLowestMax(long val) {
        // The value is not range-checked. It defaults to 0 and is read only by validate.
        configLowestMax = val;
    }

    /**
     * Get the configured minimum (lowest) value for max.
     * 
     * @return long
     */
    public long getConfigLowestMax() {
        return configLowestMax;
    }

}
