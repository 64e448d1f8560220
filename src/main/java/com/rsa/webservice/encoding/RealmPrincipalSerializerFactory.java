package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseSerializerFactory;

/**
 * Factory for {@link RealmPrincipalSerializer }
 */
public class RealmPrincipalSerializerFactory extends BaseSerializerFactory {
    /** {@link Serializable} **/
    private static final long serialVersionUID = -621688574429169747L;

    /**
     * @param javaType java type for the RealmPrincipal
     * @param xmlType XML type for the RealmPrincipal
     */
    public RealmPrincipalSerializerFactory(Class javaType, QName xmlType) {
        // Pairs RealmPrincipalSerializer with this XML and Java type mapping.
        super(RealmPrincipalSerializer.class, xmlType, javaType);
    }

}
