package com.rsa.ucm.internal.request.data;

import java.io.Serializable;

/**
 * An entry of the email history of a credential manager request, in the form the email history
 * administration takes. The entry is named by the ID of the request whose mails it holds.
 */
public class UCMEmailHistory implements Serializable {

	/**
	 * Fixed at 1 so entries written before a field change still read back; requestID is null until
	 * set.
	 */
	private static final long serialVersionUID = 1L;

	/** The ID of the request whose mails the entry holds */
	private String requestID;

	/**
	 * @return the ID of the request whose mails the entry holds
	 */
	public String getRequestID() {
		return requestID;
	}

	/**
	 * @param requestID the ID of the request whose mails the entry holds
	 */
	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}
}
