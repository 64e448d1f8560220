package com.rsa.command;

import com.rsa.common.LocalizableException;

/**
 * A command exception that will not rollback a transaction when thrown from
 * a command within a command server.
 */
public abstract class NoRollbackCommandException extends CommandException
{

    /**
     * The default serialVersionUID that can be overridden for extending
     * classes significantly changing the state of the class (non additive or
     * negative change).
     */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiate a new NoRollbackCommandException. Note that this class cannot
     * be instantiated directly.
     */
    protected NoRollbackCommandException()
    {
        // The constructors are protected and the class is abstract, so only subclasses can declare
        // this no-rollback behaviour. Rollback handling is decided by the command server based on
        // the type.
        super();
    }

    /**
     * Instantiate a new NoRollbackCommandException with a given message
     * string. Note that this class cannot be instantiated directly.
     *
     * @param msg The message that qualifies this exception.
     * @param msgKey The key of the localized message.
     * @param params The parameters of the localized message.
     */
    protected NoRollbackCommandException(final String msg,
                                         final String msgKey,
                                         final Object[] params)
    {
        // The message key and params are passed on for localization; params may be null as in the
        // parent contract.
        super(msg, msgKey, params);
    }

    /**
     * Instantiate a new NoRollbackCommandException with a given exception. The
     * message of a localizable exception will be one of the localized
     * strings based on the locale.
     *
     * @param le The localizable exception.
     */
    protected NoRollbackCommandException(final LocalizableException le)
    {
        super(le);
    }
}
