package com.rsa.admin.data;

import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.StringValidator;

import java.io.Serializable;

/**
 * A named attribute with its values.
 * 
 */
public class AttributeDTO implements Serializable
{

	/**
	 * Only the name and values are serialized; both can be null until set.
	 */
	private static final long serialVersionUID = 8820224817957960768L;

	/** The attribute's name. */
	private String name;

	/** The collection of the attribute's values. */
	private Object[] values;

	/**
	 * Returns the attribute name.
	 * 
	 * @return the attribute name
	 */
	@NullValidator()
	@StringValidator(maximumLength = 255)
	public String getName()
	{
		return name;
	}

	/**
	 * Updates the attribute name.
	 * 
	 * @param pName
	 *            - Indicates the attribute name.
	 */
	public void setName(String pName)
	{
		name = pName;
	}

	/**
	 * Gets all values of the attribute.
	 * 
	 * @return all values of the attribute
	 */
	public Object[] getValues()
	{
		// Values are held as an Object array by reference, so element types are not checked here
		// and caller changes to the array are visible in this DTO.
		return values;
	}

	/**
	 * Updates the attribute's values.
	 * 
	 * @param pValues
	 *            - Indicates the attribute's values.
	 */
	public void setValues(Object[] pValues)
	{
		this.values = pValues;
	}
}
