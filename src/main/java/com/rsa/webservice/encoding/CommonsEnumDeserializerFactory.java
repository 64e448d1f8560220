package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseDeserializerFactory;

/**
 * A deserializer factory for commons enums.
 */
public class CommonsEnumDeserializerFactory extends BaseDeserializerFactory {
    
    /**
     * Constructor.
     * 
     * @param javaType The java type.
     * @param xmlType  The xml type
     */
    public CommonsEnumDeserializerFactory(Class javaType, QName xmlType) {
        // The Axis base factory takes the deserializer class first, then xmlType, then javaType,
        // which is the reverse of this constructor's order.
        super(CommonsEnumDeserializer.class, xmlType, javaType);
    }
}
