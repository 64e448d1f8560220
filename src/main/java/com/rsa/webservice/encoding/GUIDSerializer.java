/*
 * Writes a GUID as the string from getTypedGuid and produces its schema through writeMySchema
 * keyed on GUID.class.
 */
package com.rsa.webservice.encoding;

import com.rsa.common.GUID;

import java.io.IOException;

import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;

public class GUIDSerializer
        extends AbstractSimpleSerializer {

    private static final long serialVersionUID = 8723761802704552026L;

    @Override
    protected String makeString(Object value)
            throws IOException {
        // Values of any other type are refused with an IOException naming their class.
        if (!(value instanceof GUID)) {
            throw new IOException(" Can't serialize" + value.getClass().getName() + " with GUIDSerializer");
        }
        return ((GUID) value).getTypedGuid();
    }

    public Element writeSchema(Class javaType, Types types)
            throws Exception {
        return writeMySchema(GUID.class, javaType, types);
    }
}
