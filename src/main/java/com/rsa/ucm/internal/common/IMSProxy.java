package com.rsa.ucm.internal.common;

import javax.security.auth.Subject;

/**
 * IMS Proxy.
 */
public class IMSProxy {
    private Subject subject;

    /**
     * Returns the held Subject itself, not a copy; null when none is held.
     */
    public Subject getSubject() {
        return subject;
    }
}
