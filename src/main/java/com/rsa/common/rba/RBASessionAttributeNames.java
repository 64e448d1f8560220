package com.rsa.common.rba;

/**
 * This class defines the names of session attributes set by risk based authentication.
 */
public class RBASessionAttributeNames
{
    /**
     * The highest last assurance level met.
     */
    public final static String ASSURANCE_LVL_MET = "RBA_ASSURANCE_LVL_MET"; //$NON-NLS-1$

    /**
     * The subset of secondary challenge methods allowed according to assurance levels and principal configuration.
     */
    public final static String POLICY_ALLOWED_SC_METHODS = "RBA_ALLOWED_SC_METHODS"; //$NON-NLS-1$

    /**
     * The configured 2ndchallenge methods configured for the user.
     */
    public static final String PRINCIPAL_ENABLED_METHODS = "RBA_PRINCIPAL_ENABLED_METHODS";

}
