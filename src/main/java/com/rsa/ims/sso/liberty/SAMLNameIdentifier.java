package com.rsa.ims.sso.liberty;

import java.io.Serializable;
import java.net.URI;

/**
 *
 * <p>
 * SAML Extension element-Defines name of Principal.
 * </p>
 *
 */
public class SAMLNameIdentifier implements Serializable {

    private static final long serialVersionUID = 2780043615420543430L;

	/**
	 * User name.
	 */
	private String name = null;

	/**
	 * Type of user name.
	 */
	private URI format = null;

	/**
	 * Additional qualifiers for the name.
	 */
	private String qualifier = null;

	/**
	 * Constructor.
	 */
	public SAMLNameIdentifier() {

	}

	/**
	 * Constructor.
	 *
	 * @param name
	 *            Name of the user
	 */
	public SAMLNameIdentifier(String name) {

		this.name = name;
	}

	/**
	 * Constructor.
	 *
	 * @param qualifier
	 *            Namespace for the user name
	 * @param name
	 *            Name of the user
	 */
	public SAMLNameIdentifier(String qualifier, String name) {

		this.qualifier = qualifier;
		this.name = name;
	}

	/**
	 * Get Username.
	 *
	 * @return user name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set user name.
	 *
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get type of user name.
	 *
	 * @return Format of user name.
	 */
	public URI getFormat() {
		return format;
	}

	/**
	 * Set type of user name.
	 *
	 * @param format
	 *            The URI format.
	 */
	public void setFormat(URI format) {
		this.format = format;
	}

	/**
	 * Get user qualifier information.
	 *
	 * @return the qualifier.
	 */
	public String getQualifier() {
		return qualifier;
	}

	/**
	 * Set the user qualifier.
	 *
	 * @param qualifier
	 *            the qualifier to set.
	 */
	public void setQualifier(String qualifier) {
		this.qualifier = qualifier;
	}

    /**
     * All three fields take part, and nulls are compared as equal. A name with a qualifier never
     * equals the same name without one.
     */
    public boolean equals(Object o) {

		if (this == o) {
			return true;
		}
		if (!(o instanceof SAMLNameIdentifier)) {
			return false;
		}

		final SAMLNameIdentifier that = (SAMLNameIdentifier) o;

		if (format != null ? !format.equals(that.format) : that.format != null) {
			return false;
		}
		if (name != null ? !name.equals(that.name) : that.name != null) {
			return false;
		}
		if (qualifier != null ? !qualifier.equals(that.qualifier) : that.qualifier != null) {
			return false;
		}

		return true;
	}

	public int hashCode() {
		int result;
		result = (name != null ? name.hashCode() : 0);
		result = 29 * result + (format != null ? format.hashCode() : 0);
		result = 29 * result + (qualifier != null ? qualifier.hashCode() : 0);
		return result;
	}

	public String toString() {

		return "SAMLNameIdentifier{" + "name='" + name + "'" + ", format=" + format
                        + ", qualifier='" + qualifier + "'" + "}";
	}
}
