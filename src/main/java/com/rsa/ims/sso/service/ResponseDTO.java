/*
 * Result of an access check: a session with a cache lifetime, a redirect, or both. Each response
 * is stamped with its creation time so that isExpired can tell when a cached result has gone
 * stale.
 */
package com.rsa.ims.sso.service;

import com.rsa.session.SessionDTO;

import java.io.Serializable;

public class ResponseDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private SessionDTO session;
    /**
     * Milliseconds, added to the timestamp by isExpired.
     */
    private long cacheTTL;
    private String redirect;
    private boolean invalidateSession;
    private long timestamp;

    /**
     * Leaves timestamp and TTL at 0, so isExpired is true at once unless both are set.
     */
    public ResponseDTO() {
    }

    /**
     * Existing sso-able session
     */
    public ResponseDTO(SessionDTO session, long cacheTTL) {
        this.session = session;
        this.redirect = null;
        this.cacheTTL = cacheTTL;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Redirect url
     */
    public ResponseDTO(String redirect) {
        this.session = null;
        this.redirect = redirect;
        // A redirect is never cached, because a TTL of 0 makes it expired as soon as the clock
        // passes its timestamp.
        this.cacheTTL = 0;
        this.timestamp = System.currentTimeMillis();
    }

    public ResponseDTO(SessionDTO session, String redirect) {
        this.session = session;
        this.redirect = redirect;
        this.cacheTTL = 0;
        this.timestamp = System.currentTimeMillis();
    }


    public SessionDTO getSession() {
        return session;
    }

    public void setSession(SessionDTO session) {
        this.session = session;
    }

    public long getCacheTTL() {
        return cacheTTL;
    }

    public void setCacheTTL(long cacheTTL) {
        this.cacheTTL = cacheTTL;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public boolean isInvalidateSession() {
        return invalidateSession;
    }

    public void setInvalidateSession(boolean invalidateSession) {
        this.invalidateSession = invalidateSession;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isExpired() {
        // With timestamp 1000 and TTL 500, the response counts as expired once the current time
        // exceeds 1500.
        return timestamp + cacheTTL < System.currentTimeMillis();
    }
}
