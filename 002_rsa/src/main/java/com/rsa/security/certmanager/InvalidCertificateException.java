package com.rsa.security.certmanager;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

/**
 * Specifies a x509 certificate validation error.
 *
 */
public class InvalidCertificateException extends CommandException {


    /**
     * Fixed so that serialized exceptions stay readable across builds.
     */
    private static final long serialVersionUID = -2951655350651979985L;




    /**
     * Constructor. Creates a new instance.
     */
    public InvalidCertificateException() {}




    /**
     * Constructor. Creates a new instance.
     *
     * @param message    the exception message.
     * @param code       the error message name.
     * @param parameters the parameters to be formatted into the code for I18N.
     */
    public InvalidCertificateException(String message, String code, Object[] parameters) {
        // The code names the localized message, and the parameters fill its placeholders.
        super(message, code, parameters);
    }



    /**
     * Constructor. Creates a new instance.
     *
     * @param e the exception to wrap.
     */
    public InvalidCertificateException(LocalizableException e) {
        // Wraps another localizable exception and keeps its code.
        super(e);
    }


} // class InvalidCertificateException
