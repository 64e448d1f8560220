package com.rsa.authmgr.internal.hotp;

/**
 * The outcome of closing a hashed one-time password session: the session, the
 * index of the hashed OTP used, and the result.
 */
public class CloseHashedOTPSessionInfo {

    private String sessionID;

    /**
     * Zero until set, and 0 is also a value a setter may store, so an unset index cannot be told
     * from one set to 0.
     */
    private int hashedOTPIndex;

    private String resultKey;

    /**
     * Same for the code: an unset value reads 0. sessionID and resultKey read null until set.
     */
    private int resultCode;

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public int getHashedOTPIndex() {
        return hashedOTPIndex;
    }

    public void setHashedOTPIndex(int hashedOTPIndex) {
        this.hashedOTPIndex = hashedOTPIndex;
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
