package com.rsa.command.factory;

/**
 * Thrown when a runtime trust cannot be built.
 *
 *
 */
public class RuntimeTrustFactoryException extends Exception
{
    private static final long serialVersionUID = -1180195317069967075L;

    /**
     * Constructor.
     *
     * @param  aMessage The message explaining the cause of the exception.
     */
    public RuntimeTrustFactoryException(String aMessage)
    {
        // Used when the failure has no underlying exception to carry; the cause is left unset.
        super(aMessage);
    }

    /**
     * Constructor.
     *
     * @param  aException Exception to wrap
     */
    public RuntimeTrustFactoryException(Throwable aException)
    {
        // Keeps the original failure as the cause so its stack trace survives the wrapping.
        super(aException);
    }

    /**
     * Constructor.
     *
     * @param  aMessage Message explaining the cause of the exception.
     * @param  aException Exception to wrap
     */
    public RuntimeTrustFactoryException(String aMessage, Throwable aException)
    {
        super(aMessage, aException);
    }
}
