/*
 * Rebuilds a Certificate from Base64 text: makeValue decodes the string and parses the bytes as an
 * X.509 certificate. The parent deserializer calls it with the element text, or in dot-net mode
 * with the text of the Value child.
 */
package com.rsa.webservice.encoding;

import com.rsa.ims.common.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.xml.namespace.QName;

import org.apache.commons.io.IOUtils;

public class CertificateDeserializer extends AbstractSimpleDeserializer {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 20120801L;

    public CertificateDeserializer(Class<?> javaType, QName xmlType) {
        super(javaType, xmlType);
    }

    /**
     * {@inheritDoc}
     */
	public Object makeValue(String source) throws Exception {
		CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
		InputStream is = new ByteArrayInputStream(Base64.decode(source));
		try {
			Certificate certificate = certificateFactory.generateCertificate(is);
			return certificate;
		} finally {
			// Closes the stream on success and on failure; a parse error still propagates as an
			// exception.
			IOUtils.closeQuietly(is);
		}
	}
}
