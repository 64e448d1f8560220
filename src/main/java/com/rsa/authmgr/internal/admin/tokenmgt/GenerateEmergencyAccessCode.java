package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.security.crypto.CryptoException;

public interface GenerateEmergencyAccessCode {
    /**
     * Generates an Emergency Access Code
     *
     * @param userId - A GUID representing the user id
     * @return A String representing the emergency access code
     * @throws DataNotFoundException - if i cannot find user with given guid
     * @throws InvalidArgumentException - if assigned to user is not subscribed to bulk emergency access code
     * @throws CryptoException - if there's a system exception
     * @throws InsufficientPrivilegeException - if there is insufficient privilege
     */
    String generateEaCode(GUID userId) throws DataNotFoundException, InvalidArgumentException, CryptoException, InsufficientPrivilegeException;

    /**
     * Generates a number of Emergency Access Codes
     *
     * @param userId - A GUID representing the user id
     * @param numCodes - The number of emergency access codes to generate
     * @return An array of strings
     * @throws DataNotFoundException - if i cannot find user with given guid
     * @throws InvalidArgumentException - if assigned to user is not subscribed to bulk emergency access code
     * @throws CryptoException - if there's a system exception
     * @throws InsufficientPrivilegeException - if there is insufficient privilege
     */
    String[] generateOtts(GUID userId, int numCodes) throws DataNotFoundException, InvalidArgumentException, CryptoException, InsufficientPrivilegeException;
}
