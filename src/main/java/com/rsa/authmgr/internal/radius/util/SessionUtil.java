package com.rsa.authmgr.internal.radius.util;

import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

/**
 * The principal that the current call runs for.
 */
public final class SessionUtil {

    private SessionUtil() {
    }

    /** The name of the principal this call runs for, or null outside a session. */
    public static String getPrincipalInSession() {
        // The cast assumes the current principal is an RSAPrincipal or null. Any other type throws
        // ClassCastException.
        RSAPrincipal principal = (RSAPrincipal) SecurityContext.getCurrentPrincipal();
        return null != principal ? principal.getName() : null;
    }
}
