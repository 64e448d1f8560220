package com.rsa.ims.authn.policy;

/**
 * Provides runtime functionality for the Emergency Authentication Policy Object.
 * 
 */
public class RuntimeEmergencyAuthenticationPolicy extends RuntimeLockoutPolicy {
    
    // Name of the emergency authentication method (None, Password or Security Questions)
    private String emergencyAuthenticationMethod;
    
    /**
     * @see com.rsa.ims.authn.policy.RuntimePolicyBase#validate()
     */
    public void validate() throws InvalidRuntimePolicyException {
        validateWellFormed();
    }
    
    /**
     * @return Name of the emergency authenticator method
     */
    public String getEmergencyAuthenticationMethod() {
        return emergencyAuthenticationMethod;
    }
    
    /**
     * @param emergencyAuthenticationMethod Name of the emergency authenticator method (None, Password or Security Questions)
     */
    public void setEmergencyAuthenticationMethod(final String emergencyAuthenticationMethod) {
        this.emergencyAuthenticationMethod = emergencyAuthenticationMethod;
    }
    
    private void validateWellFormed() throws InvalidRuntimePolicyException {
        if ((emergencyAuthenticationMethod != null) && (emergencyAuthenticationMethod.length() != 0)) {
            if (emergencyAuthenticationMethod.equals("None") ||
                    emergencyAuthenticationMethod.equals("Password") ||
                    emergencyAuthenticationMethod.equals("Security Questions")) {
                // Lockout validation runs only after the method name has passed.
                super.validate();
            } else {
                throw new InvalidRuntimePolicyException("Emergency authentication method is not valid", "EMERGENCY_POLICY_METHOD_INVALID");
            }
        } else {
            throw new InvalidRuntimePolicyException("Emergency authentication method has not been provided.", "EMERGENCY_POLICY_METHOD_MISSING");
        }
    }
    
}
