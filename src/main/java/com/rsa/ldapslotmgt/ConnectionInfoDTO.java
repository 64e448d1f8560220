/*
 * Carries one LDAP connection's settings between command callers and Converter, which maps it to
 * and from the service-side ConnectionInfo. isPasswordSet marks whether the password field holds a
 * value meant for an update. Converter.convertForUpdate turns it into the ignore-password flag,
 * and the service-to-DTO conversion always clears both. Equality and hashing cover every field,
 * and toString masks the password.
 */
package com.rsa.ldapslotmgt;

import com.rsa.ims.common.validation.NullValidator;

import java.io.Serializable;
import java.security.cert.Certificate;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ConnectionInfoDTO implements Serializable {

	private static final long serialVersionUID = -2001593473680701504L;

	private String primaryLdapUrl;
	private String secondaryLdapUrl;
	private String username;
	private String password;
	/**
	 * Not copied by Converter.convert; only convertForUpdate reads it, where false sets
	 * ignoringPasswordOnUpdate to true.
	 */
	private boolean isPasswordSet;
	private String instanceGuid;
	private boolean gssApiSupported;

	/**
	 * Held as an array; equals and hashCode compare it element by element through the commons-lang
	 * builders, so two DTOs holding distinct arrays with equal contents are equal.
	 */
	private Certificate[] ldapCertificate;

	public String getPrimaryLdapUrl() {
		return primaryLdapUrl;
	}

	@NullValidator
	public void setPrimaryLdapUrl(String primaryLdapUrl) {
		this.primaryLdapUrl = primaryLdapUrl;
	}

	public String getSecondaryLdapUrl() {
		return secondaryLdapUrl;
	}

	public void setSecondaryLdapUrl(String secondaryLdapUrl) {
		this.secondaryLdapUrl = secondaryLdapUrl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isPasswordSet() {
		return isPasswordSet;
	}

	public void setPasswordSet(boolean isPasswordSet) {
		this.isPasswordSet = isPasswordSet;
	}

	public String getInstanceGuid() {
		return instanceGuid;
	}

	public void setInstanceGuid(String instanceGuid) {
		this.instanceGuid = instanceGuid;
	}

	public boolean isGssApiSupported() {
		return gssApiSupported;
	}

	public void setGssApiSupported(boolean gssApiSupported) {
		this.gssApiSupported = gssApiSupported;
	}

	public void setLdapCertificate(Certificate[] ldapCertificate) {
		this.ldapCertificate = ldapCertificate;
	}

	public Certificate[] getLdapCertificate() {
		return ldapCertificate;
	}

	/**
	 * Uses the same fields as equals, so equal DTOs hash alike; a field added to one must be added
	 * to the other.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder(321, 311).append(primaryLdapUrl).append(
				secondaryLdapUrl).append(username).append(isPasswordSet)
				.append(password).append(instanceGuid).append(gssApiSupported)
				.append(ldapCertificate).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ConnectionInfoDTO))
			return false;

		ConnectionInfoDTO other = (ConnectionInfoDTO) obj;
		return new EqualsBuilder().append(primaryLdapUrl,
				other.primaryLdapUrl).append(secondaryLdapUrl,
				other.secondaryLdapUrl).append(username, other.username)
				.append(isPasswordSet, other.isPasswordSet).append(password,
						other.password).append(instanceGuid,
						other.instanceGuid).append(gssApiSupported,
						other.gssApiSupported).append(ldapCertificate,
						other.ldapCertificate).isEquals();
	}

	@Override
	public String toString() {
		ToStringBuilder sb = new ToStringBuilder(this,
				ToStringStyle.MULTI_LINE_STYLE);
		sb.append("Instance GUID", instanceGuid);
		sb.append("Primary URL", primaryLdapUrl);
		// Blank means null, empty or whitespace only; such a secondary URL prints as N/A.
		if (StringUtils.isBlank(secondaryLdapUrl)) {
			sb.append("Secondary URL", "N/A");
		} else {
			sb.append("Secondary URL", secondaryLdapUrl);
		}
		sb.append("GSSAPI supported", gssApiSupported);
		sb.append("User name", username);
		// The password value itself is never printed, whether or not one is set; only the
		// isPasswordSet flag shows.
		sb.append("Password", "******");
		sb.append("Password set", isPasswordSet);
		sb.append("Certificate", ldapCertificate);
		return sb.toString();
	}
}
