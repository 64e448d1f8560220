/*
 * Writes an InetAddress as its textual IP address from getHostAddress, leaving out any host name,
 * so getByName in the deserializer reads it back without a lookup; the schema is written for
 * InetAddress.class.
 */
package com.rsa.webservice.encoding;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;

public class InetAddressSerializer
        extends AbstractSimpleSerializer {

    private static final long serialVersionUID = 4510778709636418371L;

    @Override
    protected String makeString(Object value)
            throws IOException {
        // Values of other types are rejected with an IOException.
        if (!(value instanceof InetAddress)) {
            throw new IOException(" Can't serialize" + value.getClass().getName() + " with InetAddressSerializer");
        }
        return ((InetAddress) value).getHostAddress();
    }

    public Element writeSchema(Class javaType, Types types)
            throws Exception {
        return writeMySchema(InetAddress.class, javaType, types);
    }

}
