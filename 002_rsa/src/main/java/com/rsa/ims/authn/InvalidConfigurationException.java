package com.rsa.ims.authn;

import com.rsa.common.SystemException;

/**
 * Exception that wraps all other exceptions that result from a misconfiguration of Authentication Authority integration.
 */
public class InvalidConfigurationException
    extends SystemException
{
    /**
     * Fixed serial version so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 6500202324911392122L;


    /**
     * Standard constructor.
     */
    public InvalidConfigurationException()
    {
        // Unchecked through SystemException, so callers need not declare it.
        super();
        
    }
    
    /**
     * Standard constructor.
     * 
     * @param message Error message that describes the exception.
     */
    public InvalidConfigurationException(String message)
    {
        super(message);
    }
}
