package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseSerializerFactory;

/**
 * A factory for a java enum
 */
public class JavaEnumSerializerFactory extends BaseSerializerFactory {

    /**
     * Constructor
     * 
     * @param javaType The java class.
     * @param xmlType  The xml qname
     */
    public JavaEnumSerializerFactory(Class javaType, QName xmlType) {
        // The serializer class goes first, then xmlType, then javaType.
        super(JavaEnumSerializer.class, xmlType, javaType);
    }
}
