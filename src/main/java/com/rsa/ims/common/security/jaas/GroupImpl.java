package com.rsa.ims.common.security.jaas;

/**
 * default impl
 */
public class GroupImpl implements Group {

	private String name;

	/**
	 * The name is kept as given; null is not rejected, as with an unset defaultGroup.
	 */
	public GroupImpl(String name) {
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

}
