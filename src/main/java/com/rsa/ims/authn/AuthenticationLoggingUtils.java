/*
 * Writes audit entries for an authentication attempt from the data in an AuthenticationContext.
 * Login success and login failure are separate calls, and a failure requires a ReasonKey.
 */
package com.rsa.ims.authn;

import com.rsa.ims.logging.auditsys.ReasonKey;

public interface AuthenticationLoggingUtils {

    public void storeLoginSuccessAuditMessage(AuthenticationContext context);

    public void storeLoginFailureAuditMessage(AuthenticationContext context, ReasonKey reasonKey);

    /**
     * Overload that adds a message-catalog string and its argument array to the failure entry.
     */
    public void storeLoginFailureAuditMessage(AuthenticationContext context,
                                              ReasonKey reasonKey,
                                              String catalogString,
                                              String[] catalogArgs);

    public void storeLogMessage(AuthenticationContext context);

    public void storeLogMessage(AuthenticationContext context, String catalogString, String[] catalogArgs);

    /**
     * The fullest overload combines an optional-looking ReasonKey with a catalog string and
     * arguments, where the two forms above omit one or both.
     */
    public void storeLogMessage(AuthenticationContext context,
                                ReasonKey key,
                                String catalogString,
                                String[] catalogArgs);
}
