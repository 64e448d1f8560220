/*
 * Authentication exception carrying only an optional message, with no fields or behaviour beyond
 * its parent.
 */
package com.rsa.ims.authn;

public class InvalidAuthenticationRequestException extends
        AuthenticationException {

    private static final long serialVersionUID = 458586662183753285L;

    public InvalidAuthenticationRequestException() {
        super();
    }

    public InvalidAuthenticationRequestException(String msg) {
        super(msg);
    }

}
