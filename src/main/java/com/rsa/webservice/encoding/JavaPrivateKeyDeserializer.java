/*
 * Rebuilds an RSA private key from its Base64 text form when a web-service message is read; the
 * base class is given the Java and XML types, and makeValue does the decoding.
 */
package com.rsa.webservice.encoding;

import com.rsa.ims.common.Base64;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.xml.namespace.QName;

public class JavaPrivateKeyDeserializer extends AbstractSimpleDeserializer {
    private static final long serialVersionUID = -2631317219566501086L;

    public JavaPrivateKeyDeserializer(Class<?> javaType, QName xmlType) {
        super(javaType, xmlType);
    }

    @Override
    public Object makeValue(String source) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] encoded = Base64.decode(source);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // Expects an unencrypted PKCS#8 RSA key; other encodings make generatePrivate throw
        // InvalidKeySpecException.
        PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec (encoded);
        return keyFactory.generatePrivate(privateKeySpec);
    }
}
