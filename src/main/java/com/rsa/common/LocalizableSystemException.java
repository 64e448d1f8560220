package com.rsa.common;

/**
 * Base class for system exceptions that carry a message key and message
 * parameters used to look up a localized message.
 */
public abstract class LocalizableSystemException extends SystemException {
    private static final long serialVersionUID = -8027187306479480252L;

	/**
	 * Key used to look up the localized message, as set by the constructor or setMessageKey.
	 */
	public String getMessageKey() {
        return messagekey;
    }

    /**
     * Sets the name of the messagekey that identifies this exception.
     *
     * @param messagekey  the messagekey that identifies the type of
     *     exception occurred.
     */
    public void setMessageKey( String messagekey ) {
        this.messagekey = messagekey;
    }

    /**
     * Return the arguments for the message of this Exception.
     *
     * @return  The arguments for the exception message.
     */
    public Object[] getParameters() {
        // Returns the stored array itself, not a copy, so changes by the caller show in this
        // exception.
        return parameters;
    }

    /**
     * Sets the arguments for the message of this Exception.
     *
     * @param parameters     array of arguments that are used to
     *       replace IDs in the message.
     */
    public void setParameters( Object[] parameters ) {
        // Keeps the caller's array as given. A null is stored as null.
        this.parameters = parameters;
    }

	private String messagekey;

    private Object[] parameters;
    
    /**
     * Constructs a <code>LocalizableSystemException</code> without a detail message.
     */
    protected LocalizableSystemException() {
    }
    
    /**
     * Constructs a <code>LocalizableSystemException</code> with a detail message.
     *
     * @param msg  A developer-friendly exception message
     */
    protected LocalizableSystemException( String msg, String msgKey, Object... params ) {
        // Varargs params may be an empty array when none are given. An explicit null passes
        // through and is stored as null.
        super(msg);
        this.messagekey = msgKey;
        this.parameters = params;
    }

    /**
     * le must not be null, since its message is read first. The localization data is copied across
     * so the new exception formats the same message.
     */
    protected LocalizableSystemException( LocalizableException le ) {
        super(le.getMessage());
        messagekey = le.getMessageKey();
        parameters = le.getParameters();
        // Reuses the stack trace of the source exception so the trace points where it was first
        // thrown, not here. The source is not set as the cause.
        this.setStackTrace(le.getStackTrace());
    }

    protected LocalizableSystemException( LocalizableSystemException le ) {
        super(le.getMessage());
        messagekey = le.getMessageKey();
        // The array is shared with le, not copied, since the getter returns the field itself.
        parameters = le.getParameters();
        // As in the constructor above, the trace of le is reused and le is not set as the cause.
        this.setStackTrace(le.getStackTrace());
    }

    /**
     * Constructs a <code>LocalizableSystemException</code> with a detail
     * message and a nested <code>Throwable</code>.
     *
     * @param msg  A developer-friendly exception message.
     * @param e  original exception
     */
    protected LocalizableSystemException( String msg, String msgKey, Throwable e, Object... params ) {
        // Keeps e as the cause while adding the localization key and parameters.
        super(msg, e);
        messagekey = msgKey;
        parameters = params;
    }

}
