/*
 * Localizable exception for file service I/O failures; each constructor hands its message, message
 * key and parameters, with or without a cause, to the superclass.
 */
package com.rsa.ims.filesvc;

import com.rsa.common.LocalizableException;

public class FileServiceIOException extends LocalizableException {
  private static final long serialVersionUID = 20100614L;

  public FileServiceIOException(String msg, String messageKey, String file) {
    super(msg, messageKey, file);
  }

  public FileServiceIOException(String msg, String msgKey, Object... params) {
    super(msg, msgKey, params);
  }

  public FileServiceIOException(String msg, String messageKey, Throwable cause, Object... params) {
    super(msg, messageKey, cause, params);
  }
}
