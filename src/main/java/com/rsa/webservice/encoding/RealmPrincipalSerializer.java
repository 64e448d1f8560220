/*
 * Writes a RealmPrincipal as the typed string form of its GUID and describes that type in the
 * generated schema.
 */
package com.rsa.webservice.encoding;

import com.rsa.security.RealmPrincipal;

import java.io.IOException;

import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;

/**
 * Simple serializer for {@link RealmPrincipal}
 */
public class RealmPrincipalSerializer extends AbstractSimpleSerializer {

    /** {@link Serializable} **/
    private static final long serialVersionUID = 8723761802704552026L;

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.webservice.encoding.AbstractSimpleSerializer#makeString(java.lang.Object)
     */
    @Override
    protected String makeString(Object value) throws IOException {
        // The result is the GUID's typed form, which RealmPrincipalDeserializer passes to
        // GUID.parse when it reads the value back.
        if (value instanceof RealmPrincipal) {
            return ((RealmPrincipal) value).getGuid().getTypedGuid();
        } else {
            // Any other object is rejected with an IOException that names its class, so no output
            // is written for it.
            throw new IOException(" Can't serialize" + value.getClass().getName()
                    + " with RealmPrincipalSerializer");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.apache.axis.encoding.Serializer#writeSchema(java.lang.Class,
     * org.apache.axis.wsdl.fromJava.Types)
     */
    public Element writeSchema(java.lang.Class javaType, Types types) throws Exception {
        // Passes RealmPrincipal.class together with the requested Java type to the shared schema
        // writer in the base class.
        return writeMySchema(RealmPrincipal.class, javaType, types);
    }

}
