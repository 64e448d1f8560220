/*
 * Checks a candidate password against a dictionary held by the authentication object locator, and
 * rejects it when the dictionary search returns any match. When no dictionary GUID is set, the
 * check is skipped and the password passes. validate accepts any configuration. The locator is
 * fetched by bean name on first use and cached in a field for later calls.
 */
package com.rsa.ims.authn.impl.policy;

import com.rsa.common.GUID;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.authn.AuthenticationObjectLocator;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.authn.policy.PasswordPolicyRequirement;
import com.rsa.ims.components.ComponentUtils;

/**
 * Password policy requirement for ensuring that the password is not found in a
 * configured dictionary.
 */
public class PasswordPolicyDictionaryRequirement implements PasswordPolicyRequirement {

    private GUID dictionaryGuid = null;
    private AuthenticationObjectLocator objectLocator = null;

    /**
     * Get the AuthenticationObjectLocator. Lazy init.
     * 
     * @return AuthenticationObjectLocator
     */
    protected AuthenticationObjectLocator getObjectLocator() {
        if (objectLocator == null) {
            // The lookup runs only when a dictionary is configured and a password is enforced, so
            // creating or configuring this requirement never touches the component registry.
            objectLocator = (AuthenticationObjectLocator) ComponentUtils
                    .getBean("AuthenticationObjectLocator");
        }

        return objectLocator;
    }
    
    /**
     * @return the dictionary GUID
     */
    public GUID getDictionaryGuid() {
        return dictionaryGuid;
    }

    /**
     * @param dictionaryGuid
     *            the dictionary GUID to set
     */
    public void setDictionaryGuid(GUID dictionaryGuid) {
        this.dictionaryGuid = dictionaryGuid;
    }

    /**
     * @see com.rsa.ims.authn.policy.PasswordPolicyRequirement#validate()
     */
    public void validate() throws InvalidRuntimePolicyException {
        // does nothing
    }

    /**
     * @see com.rsa.ims.authn.policy.PasswordPolicyRequirement#enforce(java.lang.String,
     *      java.lang.Object)
     */
    public PolicyEvaluationResponse enforce(String password, Object ctx) {
        PolicyEvaluationResponse response = new PolicyEvaluationResponse();
        
        // With no dictionary configured, every password satisfies the requirement and the locator
        // is never fetched.
        if (dictionaryGuid == null) {
            response.setPolicySatisfied(true);
            return response;
        }

        // The password is folded to lower case before the search, so "Summer" and "SUMMER" are
        // both searched as "summer"; a null password throws NullPointerException here.
        String lowerCasePassword = password.toLowerCase();

        // Any non-empty search result counts as a hit; only an empty result lets the password
        // pass.
        if (getObjectLocator().searchPasswordInDictionary(
                dictionaryGuid, lowerCasePassword).isEmpty()) {
            response.setPolicySatisfied(true);
        } else {
            response.setPolicySatisfied(false);
            response.setReasonKey("AUTHN_PASSWORD_DISALLOWED");
            // A rejection carries only the reason key, with no message arguments to fill in.
            response.setMessageArguments(null);
        }
        return response;
    }
}
