package com.rsa.authmgr.internal.admin.webtier;

import com.rsa.common.LocalizableException;

/**
 * Raised when a web-tier configuration package (configuration, customization,
 * virtual host or server list) cannot be built, read or updated.
 */
public class WebtierConfigurationsPackageException extends LocalizableException {

    /**
     * Kept fixed so serialized instances stay readable after the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    public WebtierConfigurationsPackageException(String msg, String msgKey, Object... params) {
        super(msg, msgKey, params);
    }

    /**
     * Use this form to keep the underlying cause. msgKey and params go to LocalizableException
     * unchanged.
     */
    public WebtierConfigurationsPackageException(String msg, String msgKey, Throwable cause, Object... params) {
        super(msg, msgKey, cause, params);
    }
}
