/*
 * A checked exception that only forwards an optional message and cause to Exception.
 * StrategyEvaluator declares it for failed evaluation and failed metric generation.
 */
package com.rsa.ims.license;

public final class LicenseStrategyException extends Exception
{
    private static final long serialVersionUID = 8135705091132962581L;

    public LicenseStrategyException()
    {
        super();
    }

    public LicenseStrategyException(String message)
    {
        super(message);
    }

    public LicenseStrategyException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public LicenseStrategyException(Throwable cause)
    {
        super(cause);
    }

}
