package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseDeserializerFactory;

/**
 * A deserializer for a java based enum.
 */
public class JavaEnumDeserializerFactory extends BaseDeserializerFactory {

    /**
     * Constructor.
     * 
     * @param javaType The java type.
     * @param xmlType  The xml type.
     */
    public JavaEnumDeserializerFactory(Class javaType, QName xmlType) {
        // The base factory argument order is deserializer class, xmlType, then javaType.
        super(JavaEnumDeserializer.class, xmlType, javaType);
    }
}
