package com.rsa.ims.common.security.jaas;

import java.security.Principal;

/**
 * default impl of a user principal
 */
public class PrincipalImpl implements Principal {

	private String name;

	public PrincipalImpl(String name) {
		this.name = name;
	}

	/**
	 * The name command returns the name of this principal.
	 * 
	 * @return java.lang.String
	 */
	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality uses only the name. Any PrincipalImpl, subclasses included, with the same name
		// is equal, and two null names are equal.
		if (!(obj instanceof PrincipalImpl)) {
			return false;
		}
		String other = ((PrincipalImpl) obj).name;
		return name == null ? other == null : name.equals(other);
	}

	@Override
	public int hashCode() {
		// Agrees with equals: a null name hashes to 0.
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public String toString() {
		// Returns null when the name is null.
		return name;
	}
}
