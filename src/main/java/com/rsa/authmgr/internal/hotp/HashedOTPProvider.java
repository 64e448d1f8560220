package com.rsa.authmgr.internal.hotp;

import com.rsa.authmgr.hotp.data.HashAlgorithmParameters;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

/**
 * Service of hashed one-time password sessions: a session is opened with the
 * hash algorithm's parameters and closed with the index of the hashed OTP used.
 */
public interface HashedOTPProvider {

    /**
     * The returned info carries the session ID that closeHashedOTPSession takes, so a session is
     * opened before it can be closed.
     */
    OpenHashedOTPSessionInfo openHashedOTPSession(String userID, HashAlgorithmParameters parameters) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException;

    /**
     * hashedOTPIndex picks one of the hashed passcodes handed out when the session was opened.
     */
    CloseHashedOTPSessionInfo closeHashedOTPSession(String sessionID, int hashedOTPIndex) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException;
}
