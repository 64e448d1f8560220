/*
 * Lists the data types an attribute definition can have and maps a stored type name back to its
 * constant.
 */
package com.rsa.authmgr.admin.attributemgt.data;

/**
 * Attribute definition data type
 */
public enum AMAttributeDefinitionType {

    DATE, BOOLEAN, INTEGER,STRING,IMS_ATTR_REFERENCE;
    /**
     * Matches on the exact, case-sensitive name and returns null for unknown or null input instead
     * of throwing as valueOf would.
     */
    public static AMAttributeDefinitionType decodeType(String encodedType){
        for (AMAttributeDefinitionType type : values()){
            if(type.name().equals(encodedType)){
                return type;
            }
        }
        return null;
    }
}
