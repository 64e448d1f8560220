package com.rsa.riat.ws.security.trust;

/**
 * Name and value pair of a cookie associated with an STS exchange.
 */
public interface STSCookie {

    /**
     * @return name of the cookie
     */
    public abstract String getCookieName();

    /**
     * @return value of the cookie
     */
    public abstract String getCookieValue();
}
