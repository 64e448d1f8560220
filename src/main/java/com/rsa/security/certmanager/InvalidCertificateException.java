/*
 * Command-layer exception for certificate data that is rejected or cannot be encoded; its
 * constructors pass the message, message key, parameters, cause or LocalizableException straight
 * to CommandException.
 */
package com.rsa.security.certmanager;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

public class InvalidCertificateException extends CommandException {
  private static final long serialVersionUID = -2951655350651979985L;

  public InvalidCertificateException() {
  }

  public InvalidCertificateException(String msg, String msgKey, Object... params) {
    super(msg, msgKey, params);
  }

  public InvalidCertificateException(String msg, String messageKey, Throwable cause,
    Object... params) {
    super(msg, messageKey, cause, params);
  }

  public InvalidCertificateException(LocalizableException le) {
    super(le);
  }
}
