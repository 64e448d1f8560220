/*
 * Contract for finding a principal's SMSAuthenticator, reporting failures as SystemException.
 */
package com.rsa.authmgr.internal.admin.smsmgt;

import com.rsa.common.SystemException;
import com.rsa.ims.admin.Principal;

public interface SMSAuthenticatorLocator
{
    public SMSAuthenticator findForPrincipal(Principal principal) throws SystemException;
}
