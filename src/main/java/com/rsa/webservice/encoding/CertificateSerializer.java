/*
 * Writes a Certificate as the Base64 text of its encoded form, and the parent class chooses
 * between plain text and a Value child element.
 */
package com.rsa.webservice.encoding;

import com.rsa.ims.common.Base64;

import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;

/**
 * Writes out Certificates.
 */
public class CertificateSerializer extends AbstractSimpleSerializer {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 20120801L;
    
    protected String makeString(Object value) throws IOException {
        // A value of any other class is refused with an IOException.
        if (!(value instanceof Certificate)) {
            throw new IOException(" Can't serialize" + value.getClass().getName() + " with CertificateSerializer");
        }
        
        try {
            Certificate certificate = (Certificate) value;
            byte[] encoded = certificate.getEncoded();
            return Base64.encodeBytes(encoded, false);
        }
        catch (CertificateEncodingException e) {
            throw new IOException("Failed to get encoded format for certificate", e);
        }
    }

        /**
         * Builds the schema against Certificate: a type whose direct superclass is Certificate
         * extends it. Any other type is described as string content, or in dot-net mode as a
         * sequence holding one string Value element.
         */
        public Element writeSchema(Class javaType,
                                   Types types) throws Exception {
                return writeMySchema(Certificate.class, javaType, types);
        }

}
