/*
 * Signals a failure to produce a password, as an AuthenticationException subtype; the message form
 * passes its text to the superclass.
 */
package com.rsa.ims.authn.generator;

import com.rsa.ims.authn.AuthenticationException;

public class PasswordGenerationException extends AuthenticationException {
    private static final long serialVersionUID = 2929630041531233250L;

    public PasswordGenerationException() {
        super();
    }

    public PasswordGenerationException(String message) {
        super(message);
    }
}
