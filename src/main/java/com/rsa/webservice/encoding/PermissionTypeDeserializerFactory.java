package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseDeserializerFactory;

/**
 * PermissionType deserializer factory.
 * 
 */
public class PermissionTypeDeserializerFactory extends BaseDeserializerFactory {

    /**
     * @param javaType the class type that is used to derive the value
     * @param xmlType the QName of the serialized data
     */
    public PermissionTypeDeserializerFactory(Class javaType, QName xmlType) {
        // Registers PermissionTypeDeserializer as the class the base factory instantiates for this
        // mapping.
        super(PermissionTypeDeserializer.class, xmlType, javaType);
    }
}
