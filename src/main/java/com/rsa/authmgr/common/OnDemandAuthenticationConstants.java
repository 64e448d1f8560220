/*
 * String constants for the method named "OnDemand", split into nested classes for step names and
 * prompt keys. Every class here has a private constructor, so none is instantiated.
 */
package com.rsa.authmgr.common;

/**
 * constants for the OnDemand Authentication Method. 
 */
public class OnDemandAuthenticationConstants {
    
    public static final String METHOD_NAME = "OnDemand";
    
    private OnDemandAuthenticationConstants() {
        
    }
    
    /**
     * Step names share some values with the prompt keys, e.g. PIN is "PIN" in both. However,
     * SYSGEN_PIN here is "SystemGeneratedPin" while the prompt key is "System Generated Pin", so
     * the two sets are not interchangeable.
     */
    public static final class Steps {
        
        public static final String PIN = "PIN";
        public static final String PASSCODE = "Passcode";
        public static final String TOKENCODE = "Tokencode";
        public static final String USER_RESOLUTION = "UserResolution";
        public static final String PIN_CHANGE = "PinChange";
        public static final String SYSGEN_PIN = "SystemGeneratedPin";
        
        private Steps() {
            
        }
    }
    
    public static final class PromptKeys {
        
        public static final String PIN = "PIN";
        public static final String PASSCODE = "Passcode";
        public static final String TOKENCODE = "Tokencode";
        public static final String TOKENCODE_DESTINATION = "TokencodeDestination";
        public static final String TOKENCODE_DESTINATION_TYPE = "TokencodeDestinationType";
        public static final String TOKENCODE_RESEND_REQUESTED = "TokencodeResendRequested";
        
        /**
         * These two values use upper case with underscores, unlike the mixed-case keys above.
         */
        public static final String UPDATED_PIN = "UPDATED_PIN";
        public static final String UPDATED_PIN_CONFIRM = "UPDATED_PIN_CONFIRM";
        
        public static final String SYSGEN_PIN = "System Generated Pin";
        
        private PromptKeys() {
            
        }
    }   
    
    

}
