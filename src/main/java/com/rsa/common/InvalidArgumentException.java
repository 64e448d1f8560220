package com.rsa.common;

/**
 * An exception thrown when an operation fails because an invalid argument was
 * passed to a method.
 *
 */
public class InvalidArgumentException extends LocalizableException {
	private static final long serialVersionUID = 4887067406542455274L;

	/**
     * Construct an instance of <code>InvalidArgumentException</code>
     *
     * @param outterEx
     *            the exception whose message, key and parameters are copied
     */
    public InvalidArgumentException( LocalizableException outterEx ) {
        // Copies message, key, parameters, causes and stack trace from outterEx.
        super(outterEx);
    }

    public InvalidArgumentException( String msg, String msgKey ) {
        // An empty array rather than null, so getParameters never returns null for an exception
        // built here.
        super(msg, msgKey, new Object[0]);
    }

    /**
     * A single parameter is wrapped in an array of one. A null param0 becomes {null}, not an empty
     * array.
     */
    public InvalidArgumentException( String msg, String msgKey, Object param0 ) {
        super(msg, msgKey, new Object[]{param0});
    }

    public InvalidArgumentException( String msg, String msgKey, Object[] params ) {
        super(msg, msgKey, params);
    }

    public InvalidArgumentException( String msg, String msgKey, Throwable cause, Object[] params ) {
        super(msg, msgKey, cause, params);
    }

}
