package com.rsa.ims.sso.liberty;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>Common data element message.</p>
 * Common to all of the SAML messages.
 * MessageID, Major and Minor Version and the Issue Instant are Required.
 *
 */
public abstract class SAMLAbstractMessage implements Serializable {


	private String messageID = null;

	/**
	 * Every new message defaults to version 1.2. Subclasses change this only through the setters.
	 */
	private int majorVersion = 1;

	private int minorVersion = 2;

	private Date issueInstant = null;

	private Signature signature;

	/**
	 * @return the messageID
	 */
	public String getMessageID() {
		return messageID;
	}

	/**
	 * @param messageID the messageID to set
	 */
	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}


	/**
	 * @return the majorVersion
	 */
	public int getMajorVersion() {
		return majorVersion;
	}

	/**
	 * @param majorVersion the majorVersion to set
	 */
	public void setMajorVersion(int majorVersion) {
		this.majorVersion = majorVersion;
	}

	/**
	 * @return the minorVersion
	 */
	public int getMinorVersion() {
		return minorVersion;
	}

	/**
	 * @param minorVersion the minorVersion to set
	 */
	public void setMinorVersion(int minorVersion) {
		this.minorVersion = minorVersion;
	}

	/**
	 * @return the issueInstant
	 */
	public Date getIssueInstant() {
		return issueInstant;
	}

	/**
	 * @param issueInstant the issueInstant to set
	 */
	public void setIssueInstant(Date issueInstant) {
		this.issueInstant = issueInstant;
	}

	/**
	 * @return the signature
	 */
	public Signature getSignature() {
		return signature;
	}

	/**
	 * @param signature the signature to set
	 */
	public void setSignature(Signature signature) {
		this.signature = signature;
	}


	/**
	 * The signature is excluded from equality, so a signed copy equals an unsigned one. The class
	 * check accepts any subclass, so subclasses must add their own type checks.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SAMLAbstractMessage)) {
			return false;
		}
		SAMLAbstractMessage other = (SAMLAbstractMessage) obj;
		if (this.majorVersion != other.majorVersion) {
			return false;
		}
		if (this.minorVersion != other.minorVersion) {
			return false;
		}
		if (this.issueInstant != null ? !this.issueInstant.equals(other.issueInstant) : other.issueInstant != null) {
			return false;
		}
		if (this.messageID != null ? !this.messageID.equals(other.messageID) : other.messageID != null) {
			return false;
		}

		return true;
	}

	/**
	 * The hash uses the same four fields as equals, keeping the two consistent. The signature does
	 * not affect it.
	 */
	@Override
	public int hashCode() {
		int result = this.messageID != null ? this.messageID.hashCode() : 0;
		result = 29 * result + this.majorVersion;
		result = 29 * result + this.minorVersion;
		result = 29 * result + (this.issueInstant != null ? this.issueInstant.hashCode() : 0);
		return result;
	}


}
