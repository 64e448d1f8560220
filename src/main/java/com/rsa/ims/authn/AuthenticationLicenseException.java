/*
 * Abstract UnsatisfiableRequestException subtype for license refusals, giving subclasses a
 * no-argument and a message constructor.
 */
package com.rsa.ims.authn;

public abstract class AuthenticationLicenseException extends UnsatisfiableRequestException {
    private static final long serialVersionUID = 1099583497413417603L;

    public AuthenticationLicenseException() {
        super();
    }

    public AuthenticationLicenseException(String msg) {
        super(msg);
    }
}
