package com.rsa.ims.common.oracle;

/**
 * Used to contain Oracle ORA and certain SP2 errors
 * 
 */
public class OracleException extends RuntimeException {

	private static final long serialVersionUID = -5235602395580834239L;

	/**
	 * Null unless supplied by the constructor; callers may receive the literal "Unknown error
	 * code" instead of an ORA code.
	 */
	private String errorCode = null;

	/**
	 * @param errCode
	 * @param message
	 */
	public OracleException(String errCode, String message) {
		super(message);
		// Kept separately so callers can branch on the code without parsing the message.
		errorCode = errCode;
	}

	/**
	 * @return - the ORA error code
	 */
	public String getOraCode() {
		return errorCode;
	}
}
