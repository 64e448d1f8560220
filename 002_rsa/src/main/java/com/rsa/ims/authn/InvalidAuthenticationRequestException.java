package com.rsa.ims.authn;

/**
 * Exception that represents an invalid authentication request.
 */
public class InvalidAuthenticationRequestException
    extends AuthenticationException
{
    /**
     * Fixed serial version so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 458586662183753285L;



    /**
     * Default constructor.
     */
    public InvalidAuthenticationRequestException()
    {
        // Delegates to AuthenticationException with no message.
        super();
    }

    /**
     * Constructor that takes a message argument.
     * @param message Error message.
     */
    public InvalidAuthenticationRequestException(String message)
    {
        super(message);
    }
}
