package com.rsa.authmgr.internal.hotp;

import com.rsa.authmgr.hotp.data.HashAlgorithmParameters;
import com.rsa.authmgr.hotp.data.HashedOTP;

/**
 * The result of opening a hashed one-time-password session: the session, the
 * hashed passcodes handed out for it and the outcome.
 */
public class OpenHashedOTPSessionInfo {

    private String loginID;

    private HashAlgorithmParameters hashData;

    private String sessionID;

    /**
     * The array is stored and returned as given, not copied. A change made through any holder
     * shows in every other.
     */
    private HashedOTP[] hashedPasscodes;

    private String resultKey;

    /**
     * The result code is a primitive int, so an unset code reads 0, while an unset resultKey reads
     * null.
     */
    private int resultCode;

    public String getLoginID() {
        return loginID;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }

    public HashAlgorithmParameters getHashData() {
        return hashData;
    }

    public void setHashData(HashAlgorithmParameters hashData) {
        this.hashData = hashData;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public HashedOTP[] getHashedPasscodes() {
        return hashedPasscodes;
    }

    public void setHashedPasscodes(HashedOTP[] hashedPasscodes) {
        this.hashedPasscodes = hashedPasscodes;
    }

    public String getResultKey() {
        return resultKey;
    }

    public void setResultKey(String resultKey) {
        this.resultKey = resultKey;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
