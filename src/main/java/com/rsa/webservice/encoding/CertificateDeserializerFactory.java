package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseDeserializerFactory;

/**
 * Factory class to deserialize a X509 certificate.
 */
public class CertificateDeserializerFactory extends BaseDeserializerFactory {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 20120801L;

    public CertificateDeserializerFactory(Class<?> javaType, QName xmlType) {
        // Each deserializer is built for the java and XML type of its mapping.
        super(CertificateDeserializer.class, xmlType, javaType);
    }
}
