/*
 * Converts element text to an InetAddress with InetAddress.getByName, so a literal IP address is
 * parsed directly while a host name triggers a lookup; unresolvable names raise
 * UnknownHostException.
 */
package com.rsa.webservice.encoding;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.xml.namespace.QName;

public class InetAddressDeserializer
        extends AbstractSimpleDeserializer {


    private static final long serialVersionUID = -2631317219566501086L;

    public InetAddressDeserializer(Class<?> javaType, QName xmlType) {
        super(javaType, xmlType);
    }

    @Override
    public Object makeValue(final String source)
            throws UnknownHostException {
        return InetAddress.getByName(source);
    }
}
