package com.rsa.ucm.admin.data;

import java.io.Serializable;

/**
 * POJO to hold the Shipping Address Configuration
 */

public class ShippingAddressConfigurationDTO implements Serializable {

	/**
	 * default serial version uid
	 */
	private static final long serialVersionUID = -6363211267905539748L;

	/**
	 * Every field is a plain value with no checks; nulls and a zero makeFieldTypeId are stored as
	 * given.
	 */
	private String id;
	private String name;
	private String identityAttributeId;
	private String identityAttributeName;
	/**
	 * Set and read on its own; nothing here ties this number to makeFieldTypeValue.
	 */
	private int makeFieldTypeId;
	/**
	 * Changing this value does not change makeFieldTypeId, so callers must keep the two in step
	 * themselves.
	 */
	private String makeFieldTypeValue;

	/**
	 * @return {@link ShippingAddressConfigurationDTO#makeFieldTypeValue}
	 */
	public String getMakeFieldTypeValue() {
		return makeFieldTypeValue;
	}

	/**
	 * @param makeFieldTypeValue
	 *          {@link ShippingAddressConfigurationDTO#makeFieldTypeValue}
	 */
	public void setMakeFieldTypeValue(String makeFieldTypeValue) {
		this.makeFieldTypeValue = makeFieldTypeValue;
	}

	/**
	 * @return string {@link ShippingAddressConfigurationDTO#id}
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *          {@link ShippingAddressConfigurationDTO#id}
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return string {@link ShippingAddressConfigurationDTO#name}
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *          {@link ShippingAddressConfigurationDTO#name}
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return string {@link ShippingAddressConfigurationDTO#identityAttributeId}
	 */
	public String getIdentityAttributeId() {
		return identityAttributeId;
	}

	/**
	 * @param identityAttributeId
	 *          {@link ShippingAddressConfigurationDTO#identityAttributeId}
	 */
	public void setIdentityAttributeId(String identityAttributeId) {
		this.identityAttributeId = identityAttributeId;
	}

	/**
	 * @return int {@link ShippingAddressConfigurationDTO#makeFieldTypeId}
	 */
	public int getMakeFieldTypeId() {
		return makeFieldTypeId;
	}

	/**
	 * @param makeFieldTypeId
	 *          {@link ShippingAddressConfigurationDTO#makeFieldTypeId}
	 */
	public void setMakeFieldTypeId(int makeFieldTypeId) {
		this.makeFieldTypeId = makeFieldTypeId;
	}

	/**
	 * @return string {@link ShippingAddressConfigurationDTO#identityAttributeName}
	 */
	public String getIdentityAttributeName() {
		return identityAttributeName;
	}

	/**
	 * @param identityAttributeName
	 *          {@link ShippingAddressConfigurationDTO#identityAttributeName}
	 */
	public void setIdentityAttributeName(String identityAttributeName) {
		this.identityAttributeName = identityAttributeName;
	}

}
