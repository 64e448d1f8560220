package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseDeserializerFactory;

/**
 * A Deserializer factory for java.security.cert.Certificate.
 *
 */
public class JavaCertificateDeserializerFactory extends BaseDeserializerFactory {
    private static final long serialVersionUID = 6659004430859351691L;

    /**
     * Construct a deserializer factory - save the type being worked on.
     * @param javaType for that characterizes the deserializers.
     */
    public JavaCertificateDeserializerFactory(Class<?> javaType, QName xmlType) {
        // Note the argument order: deserializer class, XML type, then Java type.
        super(JavaCertificateDeserializer.class, xmlType, javaType);
    }
}
