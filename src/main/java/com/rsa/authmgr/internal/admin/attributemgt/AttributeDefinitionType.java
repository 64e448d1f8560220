package com.rsa.authmgr.internal.admin.attributemgt;

/**
 * Data type of <code>AttributeDefinition</code>.
 */
public enum  AttributeDefinitionType
{
    DATE, BOOLEAN, INTEGER, STRING, IMS_ATTR_REFERENCE;

    /**
     * Decode the string representation to the corresponding instance. Search is based on the name() of the AttributeDefinition type.
     *
     * @param _type The string representing the needed type
     * @return The corresponding instance. null is returned if not found
     */
    public static AttributeDefinitionType decodeType(String _type)
    {
        for (AttributeDefinitionType e : AttributeDefinitionType.values()) {
            if (e.name().equals(_type)) {
                return e;
            }
        }
        return null;
    }
}
