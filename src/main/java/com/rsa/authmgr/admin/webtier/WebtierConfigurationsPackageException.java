/*
 * Command-layer checked exception that the web tier commands throw when the administration bean
 * reports a configuration package error; they build it with the LocalizableException constructor,
 * wrapping the internal exception of the same simple name.
 */
package com.rsa.authmgr.admin.webtier;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

public class WebtierConfigurationsPackageException extends CommandException {

    private static final long serialVersionUID = 5886612793301427877L;

    public WebtierConfigurationsPackageException() {
        super();
    }

    public WebtierConfigurationsPackageException( String msg, String msgKey, Object... params) {
        super(msg, msgKey, params);
    }

    public WebtierConfigurationsPackageException( String msg, String messageKey, Throwable cause, Object... params)
    {
        super(msg, messageKey, cause, params);
    }

    public WebtierConfigurationsPackageException(LocalizableException e) {
        super(e);
    }
}
