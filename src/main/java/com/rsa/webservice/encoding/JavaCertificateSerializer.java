package com.rsa.webservice.encoding;

import com.rsa.ims.common.Base64;

import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;

/**
 * A Serializer for java.security.cert.Certificate.
 *
 */
public class JavaCertificateSerializer extends AbstractSimpleSerializer {
    private static final long serialVersionUID = 4510778709636418371L;

    /**
     * Convert the supplied certificate instance into a Base64 encoded value.
     * @param value the java.security.cert.Certificate instance to serialise.
     * @return the Base64 value
     */
    @Override
    protected String makeString(Object value) throws IOException {
        // The message has no space after "serialize", so the class name runs into the word.
        if (value instanceof Certificate == false) {
          throw new IOException(" Can't serialize" + value.getClass().
                                getName() +
                                " with JavaCertificateSerializer");
        }

        try {
            Certificate certificate = (Certificate)value;
            // The flag passed with the bytes selects an encoding mode of Base64; the matching
            // deserializer must read the same form.
            return Base64.encodeBytes(certificate.getEncoded(), true);
        } catch (CertificateEncodingException e) {
            // The certificate should always be encoded if it decoded.
            throw new IOException("Unexpected CertificateEncodingException", e);
        }
    }

    /**
     * Schema is always written for Certificate, whatever concrete class is passed.
     */
    public Element writeSchema(Class javaType, Types types) throws Exception {
        return (writeMySchema(Certificate.class, javaType, types));
    }
}
