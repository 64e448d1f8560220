package com.rsa.common;

import com.rsa.ims.common.ExceptionUtils;

import java.lang.reflect.Field;

/**
 * Base class for checked exceptions that carry a message key and message
 * parameters used to look up a localized message. The message given to the
 * constructor is a developer-friendly text; clients render the localized text
 * from the key and the parameters.
 */
public abstract class LocalizableException extends Exception {
    private static final long serialVersionUID = 3166722394618286371L;

    private String messagekey;

    private Object[] parameters;

    /**
     * Holds inner exception messages.
     */
    private String causes = null;

    /**
     * Constructs a <code>LocalizableException</code> without a detail message.
     */
    protected LocalizableException() {
    }

    /**
     * Constructs a <code>LocalizableException</code> with a detail message.
     *
     * @param msg  A developer-friendly exception message
     * @param msgKey  the key that identifies the localized message
     * @param params  arguments of the localized message
     */
    protected LocalizableException( String msg, String msgKey, Object... params ) {
        super(msg);
        this.messagekey = msgKey;
        // The array is stored, not copied, so later changes by the caller show through
        // getParameters.
        this.parameters = params;
    }

    /**
     * Constructs a <code>LocalizableException</code> with a detail
     * message and a nested <code>Throwable</code>.
     *
     * @param msg  A developer-friendly exception message.
     * @param msgKey  the key that identifies the localized message
     * @param cause  original exception
     * @param params  arguments of the localized message
     */
    protected LocalizableException( String msg, String msgKey, Throwable cause, Object... params ) {
        super(msg, cause);
        this.messagekey = msgKey;
        this.parameters = params;
    }

    /**
     * Constructs a <code>LocalizableException</code> based on an existing one:
     * message, key, parameters and stack trace are taken from <code>le</code>.
     *
     * @param le  existing exception on which this object is based.
     */
    protected LocalizableException( LocalizableException le ) {
        // Uses le's cause, not le itself, so le is not part of the new cause chain.
        super(le.getMessage(), le.getCause());
        this.messagekey = le.getMessageKey();
        this.parameters = le.getParameters();
        this.causes = le.getCauses();
        // Replaces the trace filled in by this constructor, so the trace points at where le was
        // thrown.
        this.setStackTrace(le.getStackTrace());
    }

    /**
     * @return the key used to look up the localized message.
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
        return parameters;
    }

    /**
     * Sets the arguments for the message of this Exception.
     *
     * @param parameters  array of arguments that are used to
     *       replace IDs in the message.
     */
    public void setParameters( Object[] parameters ) {
        this.parameters = parameters;
    }

    /**
     * Get the inner exception messages.
     *
     * @return The inner exception messages as a single string.
     */
    public final String getCauses() {
        return causes;
    }

    /**
     * @param causes the causes to set
     */
    public void setCauses( String causes ) {
        this.causes = causes;
    }

    /**
     * Records the messages and stack trace of the cause chain in this exception
     * and drops the cause, as {@link SystemException#constructExceptionWithNullCause()} does.
     *
     * @return this exception, without cause.
     */
    public Throwable constructExceptionWithNullCause() {
        // Once the cause is dropped, getCause returns null, so a second call returns at once and
        // leaves causes as it is.
        if (getCause() != null) {
            // Must run before the field is changed, while getCause() still returns the real cause.
            causes = ExceptionUtils.generateCombinedCausesMessage( getCause() );
            // The merged trace keeps the cause's frames after the cause reference is gone.
            setStackTrace( ExceptionUtils.generateCombinedStackTrace( getStackTrace(), getCause() ) );
            try {
                // Reflection is needed because initCause cannot reset a cause that is already set.
                Field field = Throwable.class.getDeclaredField( "cause" ); //$NON-NLS-1$
                field.setAccessible( true );
                // Throwable stores "no cause" as a reference to itself.
                field.set( this, this );
            }
            catch (NoSuchFieldException e) {
                // Either reflection failure ends as SecurityException after causes and the stack
                // trace have already been changed.
                throw new SecurityException( "Unable to set cause to null for the exception.", e ); //$NON-NLS-1$
            }
            catch (IllegalAccessException e) {
                throw new SecurityException( "Unable to set cause to null for the exception.", e ); //$NON-NLS-1$
            }
        }
        return this;
    }

    /* (non-Javadoc)
     * @see java.lang.Throwable#toString()
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        // causes is appended straight after the base text, with no separator.
        if (causes != null && causes.length() > 0) {
            sb.append(causes);
        }
        return sb.toString();
    }
}
