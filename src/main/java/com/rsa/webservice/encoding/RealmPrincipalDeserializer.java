package com.rsa.webservice.encoding;

import com.rsa.common.GUID;
import com.rsa.security.RealmPrincipal;

import javax.xml.namespace.QName;

/**
 * Simple deserializer for {@link RealmPrincipal}
 */
public class RealmPrincipalDeserializer extends AbstractSimpleDeserializer {

    /** {@link Serializable} **/
    private static final long serialVersionUID = -4821783944892289052L;

    /**
     * @param javaType Java type for the RealmPrincipal instance
     * @param xmlType XML type for the RealmPrincipal instance
     */
    public RealmPrincipalDeserializer(Class<?> javaType, QName xmlType) {
        super(javaType, xmlType);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.rsa.webservice.encoding.AbstractSimpleDeserializer#makeValue(java.lang.String)
     */
    @Override
    public Object makeValue(String source) throws GUID.UnknownGUIDTypeException {
        // The text is parsed as a GUID; an unrecognised GUID type propagates as
        // UnknownGUIDTypeException.
        return new RealmPrincipal(GUID.parse(source));
    }
}
