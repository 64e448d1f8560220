package com.rsa.webservice.encoding;

import com.rsa.ims.common.Base64;

import java.io.IOException;
import java.security.PrivateKey;

import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;

/**
 * A Serializer for java.security.PrivateKey.
 *
 */
public class JavaPrivateKeySerializer extends AbstractSimpleSerializer {
    private static final long serialVersionUID = 4510778709636418371L;

    /**
     * Convert the supplied PrivateKey instance into a Base64 encoded value.
     * @param value the java.security.PrivateKey instance to serialise.
     * @return the Base64 value
     */
    @Override
    protected String makeString(Object value) throws IOException {
        if (value instanceof PrivateKey == false) {
          throw new IOException(" Can't serialize" + value.getClass().
                                getName() +
                                " with JavaPrivateKeySerializer");
        }

        PrivateKey key = (PrivateKey)value;
        // getEncoded gives the key's standard encoding, PKCS#8 for RSA keys, matching what the
        // deserializer expects; the key leaves here as plain Base64.
        return Base64.encodeBytes(key.getEncoded(), true);
    }

    public Element writeSchema(Class javaType, Types types) throws Exception {
        // Schema is always written for PrivateKey, whatever concrete class is passed.
        return (writeMySchema(PrivateKey.class, javaType, types));
    }
}
