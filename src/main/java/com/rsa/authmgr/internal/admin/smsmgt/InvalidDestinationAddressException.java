/*
 * An invalid-address error that adds an audit ReasonKey to the message key and arguments handled
 * by InvalidArgumentException.
 */
package com.rsa.authmgr.internal.admin.smsmgt;

import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.logging.auditsys.ReasonKey;

public class InvalidDestinationAddressException extends InvalidArgumentException {

  private static final long serialVersionUID = 4324481936825069292L;

  public InvalidDestinationAddressException (String message, ReasonKey rk,
      String messageKey, Object... messageArgs) {
    super(message, messageKey, messageArgs);
    // The reason key is kept as given, may be null, and is returned unchanged by getReasonKey.
    reasonKey = rk;
  }

  private ReasonKey reasonKey;

  public ReasonKey getReasonKey() {
    return reasonKey;
  }
}
