package com.rsa.common;

public class InsufficientPrivilegeException extends LocalizableException {
	
	private static final long serialVersionUID = 3343225356914978943L;

	/**
     * Constructs an <code>InsufficientPrivilegeException</code> with a
     * developer-friendly exception message and a message key which maps to a
     * localized message in a resource bundle at run-time by the application.
     *
     * @param msg
     *            the exception message for developers
     */
    public InsufficientPrivilegeException( String msg ) {
        // With no key given, the key INSUFFICIENT_PRIVILEGE is used with an empty parameter list.
        super(msg, "INSUFFICIENT_PRIVILEGE", new Object[0]);
    }

    /**
     * The empty array keeps the parameter list non-null for callers that format the message.
     */
    public InsufficientPrivilegeException( String msg, String msgKey ) {
        super(msg, msgKey, new Object[0]);
    }

    public InsufficientPrivilegeException( String msg, String msgKey,
                                           Object[] params ) {
        super(msg, msgKey, params);
    }

}
