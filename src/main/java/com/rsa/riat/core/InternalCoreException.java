/*
 * System-level exception that carries a message, a localization key and, optionally, a cause with
 * format parameters for LocalizableSystemException; unlike CoreException it holds no fault code.
 */
package com.rsa.riat.core;

import com.rsa.common.LocalizableSystemException;

public class InternalCoreException extends LocalizableSystemException {
    private static final long serialVersionUID = 5133154217180529360L;

    public InternalCoreException(String msg, String msgKey) {
        super(msg, msgKey, new Object[0]);
    }

    public InternalCoreException(String msg, String msgKey, Throwable cause,
                                 Object... params) {
        super(msg, msgKey, cause, params);
    }

}
