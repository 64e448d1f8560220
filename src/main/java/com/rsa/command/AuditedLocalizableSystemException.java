package com.rsa.command;

import com.rsa.common.LocalizableSystemException;

/**
 * The AuditedLocalizableSystemException is used to annotate LocalizableSystemException which needs to be send
 * to audit plugin.
 */
public class AuditedLocalizableSystemException extends LocalizableSystemException {
  private static final long serialVersionUID = 20100521L;

  /**
   * Wraps an existing exception so it is routed to the audit plugin; per the parent's contract it
   * shares fields with the wrapped exception, so changes show in both.
   */
  public AuditedLocalizableSystemException(LocalizableSystemException le) {
    super(le);
  }

  /**
   * The message key and params are kept so the audited message can still be localized.
   */
  public AuditedLocalizableSystemException(String msg, String msgKey, Object... params) {
    super(msg, msgKey, params);
  }

  public AuditedLocalizableSystemException(String msg, String msgKey, Throwable cause, Object... params) {
    super(msg, msgKey, cause, params);
  }
}
