package com.rsa.authmgr.internal.admin.configmgt.dal;

import com.rsa.ims.common.Base64;

import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Represents a root certificate that can be stored in the database as a serializable object.
 */
public class AgentConfigRootCertificate implements Serializable {

	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = 7647247486182918032L;

	/**
	 * Private certificate content.
	 */
	private byte[] content;

	/**
	 * Constructs an empty certificate.
	 */
	public AgentConfigRootCertificate() {
		content = null;
	}

	/**
	 * Constructs a certificate from a Base64 encoded string.
	 * 
	 * @param source the source string.
	 * 
	 * @throws IOException if the certificate cannot be loaded from the encoded string.
	 */
	public AgentConfigRootCertificate(String source) throws IOException {
		content = Base64.decode(source);
	}

	/**
	 * Creates a new certificate, which is a copy of the provided certificate.
	 * 
	 * @param certificate the certificate from which the copy is made.
	 */
	public AgentConfigRootCertificate(AgentConfigRootCertificate certificate) {
		if (certificate != null) {
			content = certificate.getContent();
		}
	}

	/**
	 * Encodes the certificate content into a Base64 string.
	 * 
	 * @return Encoded string.
	 */
	public String base64Encode() {
		return Base64.encode(content);
	}

	/**
	 * Decodes a base 64 encoded string into a byte array ready to be used as certificate content.
	 * 
	 * @param source the encoded source.
	 * @return The decoded byte array.
	 * 
	 * @throws IOException if the content cannot properly be decoded from the source string.
	 */
	public byte[] base64Decode(String source) throws IOException {
		return Base64.decode(source);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {

		if (!(obj instanceof AgentConfigRootCertificate)) {
			return false;
		}

		AgentConfigRootCertificate other = (AgentConfigRootCertificate) obj;
		return new EqualsBuilder().append(content, other.content).isEquals();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return new HashCodeBuilder(-1710020349, -1071044871).append(content).toHashCode();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return new ToStringBuilder(this).toString();
	}

	/**
	 * @return the content
	 */
	public byte[] getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(byte[] content) {
		this.content = content;
	}

}
