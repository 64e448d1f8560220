package com.rsa.authmgr.hotp.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This class is used as the payload to initialize/open the
 * the TokenLess authentication session.
 */
public class OpenHashedOTPSessionDTO implements Serializable {

	/**
	 * Required for serialization
	 */
	static final long serialVersionUID = -7847902916578777461L;

	/**
	 * loginID that we're opening this session
	 */
	private String loginID = null;

	/**
	 * The hashed data that was generated originally.
	 */
	private HashAlgorithmParameters hashData;

	/**
	 * session ID string.
	 */
	private String sessionID;

	/**
	 * List of all of the hashed passcodes.
	 */
	private HashedOTP[] hashedPasscodes;

	/**
	 * resultKey for further diagnostic.
	 */
	private String	resultKey;

	/**
	 * resultCode of the operation.
	 */
	private int	resultCode;

	/**
	 * Blank Constructor for serialization
	 */
	public OpenHashedOTPSessionDTO() {
		super();
	}

	/**
	 * @param loginID
	 * @param hashData
	 */
	public OpenHashedOTPSessionDTO(String loginID, HashAlgorithmParameters hashData) {
		super();
		this.loginID = loginID;
		this.hashData = hashData;
	}

	/**
	 * @return the loginID
	 */
	public String getLoginID() {
		return loginID;
	}

	/**
	 * @param loginID the loginID to set
	 */
	public void setLoginID(String loginID) {
		this.loginID = loginID;
	}

	/**
	 * @return the hashData
	 */
	public HashAlgorithmParameters getHashData() {
		return hashData;
	}

	/**
	 * @param hashData the hashData to set
	 */
	public void setHashData(HashAlgorithmParameters hashData) {
		this.hashData = hashData;
	}

	/**
	 * @return the sessionID
	 */
	public String getSessionID() {
		return sessionID;
	}

	/**
	 * @param sessionID the sessionID to set
	 */
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * @return the hashedPasscodes
	 */
	public HashedOTP[] getHashedPasscodes() {
		return hashedPasscodes;
	}

	/**
	 * @param hashedPasscodes the hashedPasscodes to set
	 */
	public void setHashedPasscodes(HashedOTP[] hashedPasscodes) {
		this.hashedPasscodes = hashedPasscodes;
	}

	public String getResultKey()
	{
		return resultKey;
	}

	public void setResultKey(String resultKey)
	{
		this.resultKey = resultKey;
	}

	public int getResultCode()
	{
		return resultCode;
	}

	public void setResultCode(int resultCode)
	{
		this.resultCode = resultCode;
	}

	/**
	 * Gets a nice though not "secure" representation of the object for testing and displaying.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("OpenHashedOTPSessionDTO [");
		builder.append("loginID=");
		builder.append(loginID);
		builder.append(", ");
		builder.append("hashData=");
		builder.append(hashData);
		builder.append(", ");
		builder.append("sessionID=");
		builder.append(sessionID);
		builder.append(", ");
		builder.append("hashedPasscodes=");
		builder.append(Arrays.toString(hashedPasscodes));
		builder.append(", ");
		builder.append("resultKey=");
		builder.append(resultKey);
		builder.append(", ");
		builder.append("resultCode=");
		builder.append(resultCode);
		builder.append("]");
		return builder.toString();
	}
}
