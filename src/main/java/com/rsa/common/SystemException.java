package com.rsa.common;

import com.rsa.ims.common.ExceptionUtils;

import java.lang.reflect.Field;

/**
 * This is a local bean implementation of {@link RuntimeException}.
 * 
 * This exception can be used for:
 * <ul>
 * <li>System level exceptions</li>
 * <li>Non-operational exceptions</li>
 * <li>Non-localizable exceptions</li>
 * </ul>
 * 
 */
public class SystemException extends RuntimeException
{
    /**
     * Add UID
     */
    private static final long serialVersionUID = -8406063861152157981L;

    /**
     * Holds inner exception messages.
     */
    private String causes = null;

    /**
     * Creates an instance of {@link SystemException}.
     */
    public SystemException()
    {
        super();
    }

    /**
     * Creates an instance of {@link SystemException} with the specified
     * description.
     * 
     * @param msg the description for the exception.
     */
    public SystemException(String msg)
    {
        super( msg );
    }

    /**
     * Creates an instance of {@link SystemException} with the specified cause.
     * 
     * @param cause the parent exception.
     */
    public SystemException(Throwable cause)
    {
        super( cause );
    }

    /**
     * Creates an instance of {@link SystemException} with the specified
     * description and cause.
     * 
     * @param msg the description for the exception.
     * @param cause the parent exception.
     */
    public SystemException(String msg, Throwable cause)
    {
        super( msg, cause );
    }
    
    /**
     * Get the inner exception messages.
     * 
     * @return The inner exception messages as a single string.
     */
    public final String getCauses()
    {
        return causes;
    }

    /**
     * @param causes the causes to set
     */
    public void setCauses(String causes)
    {
        this.causes = causes;
    }

    /**
     * @return Throwable
     *            If a cause exist, will change the exception cause to null and
     *            update the super stack trace and the causes. Non-static so
     *            child classes can call the method and get the correct object
     *            type back.
     */
    public Throwable constructExceptionWithNullCause()
    {
        if (getCause() != null)
        {
            // Must run before the field is changed, while getCause() still returns the real cause.
            causes = ExceptionUtils.generateCombinedCausesMessage( getCause() );
            setStackTrace(ExceptionUtils.generateCombinedStackTrace( getStackTrace(), getCause() ));

            try
            {
                Field field = Throwable.class.getDeclaredField( "cause" ); //$NON-NLS-1$
                boolean fieldAccessable = field.isAccessible();

                if (!fieldAccessable)
                {
                    field.setAccessible( true );
                }

                // Throwable stores "no cause" as a reference to itself, so setting the field to
                // this makes getCause() return null.
                field.set( this, this );

                // Restores the earlier accessibility flag so the field is not left open.
                field.setAccessible( fieldAccessable );
            }
            catch (SecurityException e)
            {
                throw e;
            }
            catch (NoSuchFieldException e)
            {
                /*
                 * This uses an existing field, so this exception in
                 * theory should never happen. Since this should never happen
                 * and there is little a program could do in this case, we
                 * convert it to a SecurityException.
                 */
                throw new SecurityException( "Unable to set cause to null for the exception.", e ); //$NON-NLS-1$
            }
            catch (IllegalArgumentException e)
            {
                throw e;
            }
            catch (IllegalAccessException e)
            {
                /*
                 * The field access has been enabled before the change, so
                 * this exception in theory should never happen. Since this
                 * should never happen, and there is little a program could do
                 * in this case we convert it to a SecurityException.
                 */
                throw new SecurityException( "Unable to set cause to null for the exception.", e ); //$NON-NLS-1$
            }
        }

        return this;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Throwable#toString()
     */
    @Override
    public String toString()
    {
        // Same layout as Throwable.toString, with the combined cause messages appended directly
        // after the message and no separator.
        StringBuilder sb = new StringBuilder(getClass().getName());
        String message = getLocalizedMessage();
        if (message != null && message.length() > 0)
        {
            sb.append(": ").append(message);
        }
        if (causes != null && causes.length() > 0)
        {
            sb.append(causes);
        }
        return sb.toString();
    }

}
