package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseSerializerFactory;

/**
 * A serializer factory that creates the custom date serializer.
 */
public class CustomDateSerializerFactory extends BaseSerializerFactory {

    private static final long serialVersionUID = -5040424408981611189L;

    /**
     * Constructor.
     * 
     * @param javaType The java type.
     * @param xmlType  The xml type
     */
    public CustomDateSerializerFactory(Class javaType, QName xmlType) {
        // Axis instantiates CustomDateSerializer reflectively from this class reference and passes
        // it this factory's type pair.
        super(CustomDateSerializer.class, xmlType, javaType);
    }

}
