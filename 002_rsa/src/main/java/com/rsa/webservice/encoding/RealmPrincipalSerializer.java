/*
 * Writes a RealmPrincipal as the typed-GUID string of its GUID, the text that
 * RealmPrincipalDeserializer reads back with GUID.parse. Its schema comes from the inherited
 * writeMySchema helper.
 */
package com.rsa.webservice.encoding;

import com.rsa.security.RealmPrincipal;

import java.io.IOException;

import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;

/**
 * Converts a RealmPrincipal to a string
 */
public class RealmPrincipalSerializer extends AbstractSimpleSerializer
{

    private static final long serialVersionUID = 8723761802704552026L;

    public RealmPrincipalSerializer()
    {
        super();
    }

    @Override
    protected String makeString(Object value) throws IOException
    {
        if (value instanceof RealmPrincipal) {
            return ((RealmPrincipal) value).getGuid().getTypedGuid();
        } else {
            // Any other object type is rejected with an IOException naming its class.
            throw new IOException(" Can't serialize" + value.getClass().getName() + " with RealmPrincipalSerializer");
        }
    }

    public Element writeSchema(Class javaType, Types types) throws Exception
    {
        return writeMySchema(RealmPrincipal.class, javaType, types);
    }
}
