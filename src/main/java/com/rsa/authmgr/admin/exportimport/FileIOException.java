package com.rsa.authmgr.admin.exportimport;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

/**
 * Thrown when file IO fail.
 *
 */
public class FileIOException extends CommandException {

    private static final long serialVersionUID = 7905883399318429553L;

    /**
     * @param cat
     *            The category the localized message
     *            for this exception resides in.
     * @param key
     *            The unique key corresponding to the localized message for this
     *            exception, within the specified category.
     * @param messageParams
     *            A list of zero of more parameters that can be inserted into
     *            the localized message.
     */
    public FileIOException(final String cat, final String key, final Object... messageParams) {
        super(cat, key, messageParams);
    }

    /**
     * @param cat
     *            The category the localised message
     *            for this exception resides in.
     * @param key
     *            The unique key corresponding to the localised message for this
     *            exception, within the specified category.
     * @param cause
     *            The underlying <code>Throwable</code> cause of this exception.
     * @param messageParams
     *            A list of zero of more parameters that can be inserted into
     *            the localised message.
     */
    public FileIOException(final String cat, final String key, final Throwable cause, final Object... messageParams) {
        super(cat, key, cause, messageParams);
    }

    /**
     * @param cause a {@link LocalizableException}
     */

    public FileIOException(final LocalizableException cause) {
        super(cause);
    }
}
