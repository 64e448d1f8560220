package com.rsa.admin.data;

import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.common.validation.Properties;
import com.rsa.ims.common.validation.RegexValidator;

import java.io.Serializable;

/**
 * This is the identity source mapping object holding the mapping information.
 */
public class AttributeMappingDTO implements Serializable
{
    /**
     * attribute definition name and this is the key for match
     */
    private String attributeDefinition;
    
    /**
     * identity source id
     */
    private String identitySourceGuid;
    
    /**
     * the schema value we want to map
     */
    private String schemaName;
    
    /**
     * the default constructor
     */
    public AttributeMappingDTO()
    {
        
    }
    
    /**
     * the construct using the input parameters 
     * @param attributeDefinition the attribuite definition name
     * @param identitySourceGuid  the identity source guid
     * @param schemaName the schema name
     */
    public AttributeMappingDTO(String attributeDefinition, 
                               String identitySourceGuid,
                               String schemaName)
    {
        // Arguments are stored as given, without validation; the annotated getters are checked
        // only when a validator runs.
        this.attributeDefinition = attributeDefinition;
        this.identitySourceGuid = identitySourceGuid;
        this.schemaName = schemaName;
    }
    
    /**
     * @return the attributeDefinition
     */
    public String getAttributeDefinition()
    {
        return this.attributeDefinition;
    }

    /**
     * @param attributeDefinition the attributeDefinition to set
     */
    public void setAttributeDefinition(String attributeDefinition)
    {
        this.attributeDefinition = attributeDefinition;
    }

    /**
     * @return the identitySourceGuid
     */
    @GUIDValidator
    public String getIdentitySourceGuid()
    {
        return this.identitySourceGuid;
    }

    /**
     * @param identitySourceGuid the identitySourceGuid to set
     */
    public void setIdentitySourceGuid(String identitySourceGuid)
    {
        this.identitySourceGuid = identitySourceGuid;
    }

    /**
     * @return the schemaName
     */
    @RegexValidator(
            properties = @Properties(label = "Identity Source Mapping"),
            regex = "^([a-zA-Z]+)([a-zA-Z0-9_ ]*)$")
    public String getSchemaName()
    {
        // The pattern requires a leading letter and then only letters, digits, underscores or
        // spaces, so "1abc" and "a-b" fail while "Mail Name_2" passes.
        return this.schemaName;
    }

    /**
     * @param schemaName the schemaName to set
     */
    public void setSchemaName(String schemaName)
    {
        this.schemaName = schemaName;
    }

    /**
     * this is for the serial version
     */
    private static final long serialVersionUID = -825811965365378504L;
}
