/*
 * Axis serializer factory that creates GUIDSerializer instances, passing the xml type before the
 * java type as the base constructor expects.
 */
package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseSerializerFactory;

public class GUIDSerializerFactory
        extends BaseSerializerFactory {

    private static final long serialVersionUID = -621688570009169747L;

    public GUIDSerializerFactory(Class javaType, QName xmlType) {
        super(GUIDSerializer.class, xmlType, javaType);
    }

}
