/*
 * Axis factory that produces GUIDDeserializer instances; the base constructor takes xmlType before
 * javaType, the reverse of this constructor's order.
 */
package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseDeserializerFactory;

public class GUIDDeserializerFactory
        extends BaseDeserializerFactory {

    private static final long serialVersionUID = -3601919453067400909L;

    public GUIDDeserializerFactory(Class javaType, QName xmlType) {
        super(GUIDDeserializer.class, xmlType, javaType);
    }
}
