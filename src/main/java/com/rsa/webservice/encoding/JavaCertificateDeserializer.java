/*
 * Rebuilds an X.509 certificate from its Base64 text form when a web-service message is read; the
 * base class is given the Java and XML types, and makeValue does the decoding.
 */
package com.rsa.webservice.encoding;

import com.rsa.ims.common.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.xml.namespace.QName;

public class JavaCertificateDeserializer extends AbstractSimpleDeserializer {
    private static final long serialVersionUID = -2631317219566501086L;

    public JavaCertificateDeserializer(Class<?> javaType, QName xmlType) {
        super(javaType, xmlType);
    }

    @Override
    public Object makeValue(String source) throws IOException, CertificateException {
        byte[] encoded = Base64.decode(source);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // Bytes that do not parse as a certificate surface as CertificateException to the caller.
        return cf.generateCertificate(new ByteArrayInputStream(encoded));
    }
}
