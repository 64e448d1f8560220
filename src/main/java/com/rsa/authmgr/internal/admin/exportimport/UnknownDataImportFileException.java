package com.rsa.authmgr.internal.admin.exportimport;

/**
 * Exception class that is thrown when the data package being imported
 * is identified to be of unknown type
 */
public class UnknownDataImportFileException extends Exception {

    private static final long serialVersionUID = -2516109478721607922L;

    /** constructor */
    public UnknownDataImportFileException() {
    }

    /**
     * Constructor
     * 
     * @param message
     */
    public UnknownDataImportFileException(final String message) {
        super(message);
    }

    /**
     * Constructor
     * 
     * @param message
     * @param cause
     */
    public UnknownDataImportFileException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor
     * 
     * @param cause
     */
    public UnknownDataImportFileException(Throwable cause) {
        super(cause);
    }

}
