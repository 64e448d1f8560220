package com.rsa.authmgr.internal.admin.exportimport;

/**
 * Exception class that is thrown when the data package being processed
 * (import/export) is considered to be in an incorrectly formatted or corrupted
 * data package
 */
public class DataPackageFormatException extends Exception
{

    /**
     * Serialization version id; it has the same value as in UnknownDataImportFileException, and
     * changing it breaks reading instances serialized by earlier builds.
     */
    private static final long serialVersionUID = -2516109478721607922L;

    /** constructor */
    public DataPackageFormatException()
    {}

    /**
     * Constructor
     * 
     * @param message
     */
    public DataPackageFormatException(final String message)
    {
        super(message);
    }

    /**
     * Constructor
     * 
     * @param message
     * @param cause
     */
    public DataPackageFormatException(final String message, final Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Constructor
     * 
     * @param cause
     */
    public DataPackageFormatException(Throwable cause)
    {
        // Wraps another failure as the cause, so the message comes from that cause.
        super(cause);
    }

}
