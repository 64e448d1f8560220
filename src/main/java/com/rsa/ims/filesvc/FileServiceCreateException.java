/*
 * Localizable exception for file creation failures; the one-argument constructor fixes the message
 * key to FILE_SERVICE_CREATE_ERROR with no parameters, while the others pass a caller-chosen key,
 * parameters and optional cause upward.
 */
package com.rsa.ims.filesvc;

import com.rsa.common.LocalizableException;

public class FileServiceCreateException extends LocalizableException {
  private static final long serialVersionUID = 20100614L;

  public FileServiceCreateException(String msg) {
    super(msg, "FILE_SERVICE_CREATE_ERROR", (Object[]) null);
  }

  public FileServiceCreateException(String msg, String msgKey, Object... params) {
    super(msg, msgKey, params);
  }

  public FileServiceCreateException(String msg, String messageKey, Throwable cause, Object... params) {
    super(msg, messageKey, cause, params);
  }
}
