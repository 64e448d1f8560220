package com.rsa.authmgr.hotp.data;

import java.io.Serializable;

/**
 * This contains the data to close a session for TokenLess authentication.
 */
public class CloseHashedOTPSessionDTO implements Serializable {

	/**
	 * Needed for serialization
	 */
	static final long serialVersionUID = -7847902916578777461L;

	/**
	 * sessionID of the session to close
	 */
	private String sessionID;

	/**
	 * Index of the passcode
	 */
	private int hashedOTPIndex;

	/**
	 * resultKey for further diagnostic, e.g.
	 * "ACCESS_OK" -> success
	 * "REPLAY_DETECTED" -> passcode is already used
	 */
	private String resultKey;

	/**
	 * resultCode of the operation.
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
