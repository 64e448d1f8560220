package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseSerializerFactory;

/**
 * A Serializer factory for java.security.PrivateKey.
 *
 */
public class JavaPrivateKeySerializerFactory extends BaseSerializerFactory {
    private static final long serialVersionUID = 8462367459184078739L;

    /**
     * Construct a serializer factory - save the type being worked on.
     * @param javaType for that characterizes the serializers.
     */
    public JavaPrivateKeySerializerFactory(Class<?> javaType, QName xmlType) {
        // Argument order is serializer class, XML type, then Java type.
        super(JavaPrivateKeySerializer.class, xmlType, javaType);
    }
}
