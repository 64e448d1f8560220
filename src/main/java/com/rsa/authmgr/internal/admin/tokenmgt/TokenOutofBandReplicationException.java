/*
 * Exception that passes a resource bundle name, message key and format arguments, plus an optional
 * cause, straight to its localizable base class; it adds no state or behavior of its own.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.common.LocalizableSystemException;

public class TokenOutofBandReplicationException extends LocalizableSystemException {
    private static final long serialVersionUID = -8103579727036368447L;

    public TokenOutofBandReplicationException(String bundleName, String key, Object ... args) {
        super(bundleName, key, args);
    }
    
    public TokenOutofBandReplicationException(String bundleName, String key, Throwable cause, Object ... args) {
        super(bundleName, key, cause, args);
    }
}
