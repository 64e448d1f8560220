package com.rsa.registry;

import java.io.Serializable;

/**
 * A name and value pair that an application registers with a component.
 */
public class AttributeDTO implements Serializable {

	/**
	 * Fixed so that serialized attributes stay compatible across builds.
	 */
	private static final long serialVersionUID = -3013785426549861706L;

	private String name;

	private String value;

	/**
	 * Leaves the name and the value null until the setters are called.
	 */
	public AttributeDTO() {
	}

	public AttributeDTO(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
