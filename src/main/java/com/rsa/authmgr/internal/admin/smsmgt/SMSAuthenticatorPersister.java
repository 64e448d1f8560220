/*
 * Declares one operation that takes an SMSAuthenticator together with a PinIndicator, an access
 * code and a boolean flag.
 */
package com.rsa.authmgr.internal.admin.smsmgt;

import com.rsa.authmgr.common.ondemandmgt.PinIndicator;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

public interface SMSAuthenticatorPersister
{
    /**
     * Its checked exceptions are the same ones declared by updateSMS and enableSMS in
     * SMSAuthenticatorAdministration.
     */
    public void execute(
            SMSAuthenticator smsAutenticator, PinIndicator pinIndicator, String accessCode, boolean updateEnableSMS)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
            ConcurrentUpdateException, DuplicateDataException;
}
