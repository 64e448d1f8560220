package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseSerializerFactory;

/**
 * A factory for a commons enum
 */
public class CommonsEnumSerializerFactory extends BaseSerializerFactory {

    /**
     * Constructor
     * 
     * @param javaType The java class.
     * @param xmlType  The xml qname
     */
    public CommonsEnumSerializerFactory(Class javaType, QName xmlType) {
        // The argument order differs from this constructor's: serializer class, then xmlType, then
        // javaType.
        super(CommonsEnumSerializer.class, xmlType, javaType);
    }
}
