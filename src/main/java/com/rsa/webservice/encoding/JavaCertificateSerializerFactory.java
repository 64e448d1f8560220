package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseSerializerFactory;

/**
 * A Serializer factory for java.security.cert.Certificate.
 *
 */
public class JavaCertificateSerializerFactory extends BaseSerializerFactory {
    private static final long serialVersionUID = 8462367459184078739L;

    /**
     * Construct a serializer factory - save the type being worked on.
     * @param javaType for that characterizes the serializers.
     */
    public JavaCertificateSerializerFactory(Class<?> javaType, QName xmlType) {
        // Argument order is serializer class, XML type, then Java type.
        super(JavaCertificateSerializer.class, xmlType, javaType);
    }
}
