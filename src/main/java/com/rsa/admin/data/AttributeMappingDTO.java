package com.rsa.admin.data;

import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.common.validation.Properties;
import com.rsa.ims.common.validation.RegexValidator;

import java.io.Serializable;

/**
 * Mapping between an attribute, identity source, and schema name.
 * 
 */
public class AttributeMappingDTO implements Serializable
{

	private static final long serialVersionUID = -825811965365378504L;

	/** The attribute definition GUID. */
	private String attributeDefinition;

	/** The identity source GUID. */
	private String identitySourceGuid;

	/** The identity source mapping. */
	private String schemaName;

	/**
	 * Retrieves the attribute GUID.
	 * 
	 * @return the attribute GUID.
	 */
	public String getAttributeDefinition()
	{
		// Holds the attribute definition GUID, although unlike the identity source GUID it carries
		// no GUID validator.
		return attributeDefinition;
	}

	/**
	 * Updates the attribute GUID.
	 * 
	 * @param attributeDefinition
	 *            - the attribute GUID.
	 */
	public void setAttributeDefinition(String attributeDefinition)
	{
		// Any string is accepted, including null.
		this.attributeDefinition = attributeDefinition;
	}

	/**
	 * Retrieves the identity source GUID.
	 * 
	 * @return the identity source GUID.
	 */
	@GUIDValidator()
	public String getIdentitySourceGuid()
	{
		return identitySourceGuid;
	}

	/**
	 * Updates the identity source GUID.
	 * 
	 * @param identitySource
	 *            - the identity source GUID.
	 * 
	 */
	public void setIdentitySourceGuid(String identitySource)
	{
		// Stored as given; GUID form is checked only through the annotated getter.
		this.identitySourceGuid = identitySource;
	}

	/**
	 * Retrieves the identity source schema or protocol extension name.
	 * 
	 * @return the schema name.
	 */
	@RegexValidator(
		regex = "^([a-zA-Z]+)([a-zA-Z0-9_ ]*)$",
		properties = @Properties(
			label = "Identity Source Mapping"))
	public String getSchemaName()
	{
		// The validator requires a leading letter, then letters, digits, underscores or spaces:
		// "cn Alt_2" and "cn " pass, while "2cn" and the empty string fail.
		return schemaName;
	}

	/**
	 * Updates the identity source schema or protocol extension name.
	 * 
	 * @param schemaName
	 *            - the schema name.
	 */
	public void setSchemaName(String schemaName)
	{
		// Stored unchecked; the pattern applies only when the getter is validated.
		this.schemaName = schemaName;
	}

	/**
	 * Default Constructor
	 */
	public AttributeMappingDTO()
	{

	}

	/**
	 * Constructor
	 * 
	 * @param attributeDefintion
	 *            attribute definition guid
	 * 
	 * @param identitySource
	 *            identity source guid;
	 * 
	 * @param schemaName
	 *            the identity source schema name
	 * 
	 */
	public AttributeMappingDTO(String attributeDefintion, String identitySource, String schemaName)
	{
		// Arguments are stored without checks; validation happens only through the annotated
		// getters.
		this.attributeDefinition = attributeDefintion;
		this.identitySourceGuid = identitySource;
		this.schemaName = schemaName;
	}
}
