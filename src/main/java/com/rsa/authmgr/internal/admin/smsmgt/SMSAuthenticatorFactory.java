/*
 * Contract for building a new SMSAuthenticator for a principal with an expiration date. BEAN_NAME
 * holds its registration name.
 */
package com.rsa.authmgr.internal.admin.smsmgt;

import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Principal;

public interface SMSAuthenticatorFactory
{
    public final static String BEAN_NAME = "SMSAuthenticatorFactory";
    
    public SMSAuthenticator buildNewSMSAuthenticator(
            Principal principal, java.util.Date expirationDate
            ) throws InvalidArgumentException;

}
