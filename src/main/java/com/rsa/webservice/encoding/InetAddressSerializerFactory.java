/*
 * Axis serializer factory that builds InetAddressSerializer instances, passing the xml type before
 * the java type to its base constructor.
 */
package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseSerializerFactory;

public class InetAddressSerializerFactory
        extends BaseSerializerFactory {
    
    private static final long serialVersionUID = 8462367459184078739L;
    
    public InetAddressSerializerFactory(final Class<?> javaType, final QName xmlType) {
        super(InetAddressSerializer.class, xmlType, javaType);
    }
}
