/*
 * Turns the text of a GUID element back into a GUID by handing it to GUID.parse, whose
 * UnknownGUIDTypeException propagates out of makeValue.
 */
package com.rsa.webservice.encoding;

import com.rsa.common.GUID;

import javax.xml.namespace.QName;

public class GUIDDeserializer
        extends AbstractSimpleDeserializer {

    private static final long serialVersionUID = -4821783900891285052L;

    public GUIDDeserializer(Class javaType, QName xmlType) {
        super(javaType, xmlType);
    }

    @Override
    public Object makeValue(String source)
            throws GUID.UnknownGUIDTypeException {
        return GUID.parse(source);
    }
}
