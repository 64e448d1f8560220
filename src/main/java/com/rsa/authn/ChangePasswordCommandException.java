/*
 * Reports a refused password change as a no-rollback command exception. ChangePasswordCommand uses
 * the no-argument form, which carries the message "Access Denied", the key ACCESS_DENIED and no
 * parameters.
 */
package com.rsa.authn;

import com.rsa.command.NoRollbackCommandException;
import com.rsa.common.LocalizableException;

public class ChangePasswordCommandException extends NoRollbackCommandException {

    private static final long serialVersionUID = 1L;

    public ChangePasswordCommandException() {
        super("Access Denied", "ACCESS_DENIED", null);
    }

    public ChangePasswordCommandException(String msg, String msgKey, Object[] params) {
        super(msg, msgKey, params);
    }

    /**
     * Takes its message and key from an existing localizable exception instead of fixed text.
     */
    public ChangePasswordCommandException(LocalizableException le) {
        super(le);
    }
}
