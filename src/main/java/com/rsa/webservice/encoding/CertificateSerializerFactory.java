package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseSerializerFactory;

/**
 * Factory class to serialize a X509 certificate.
 */
public class CertificateSerializerFactory extends BaseSerializerFactory {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 20120801L;

    public CertificateSerializerFactory(Class<?> javaType, QName xmlType) {
        // Pairs with CertificateDeserializerFactory for the same type mapping.
        super(CertificateSerializer.class, xmlType, javaType);
    }
}
