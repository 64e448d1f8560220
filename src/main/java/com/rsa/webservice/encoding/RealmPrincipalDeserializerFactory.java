package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseDeserializerFactory;

/**
 * Factory for {@link RealmPrincipalDeserializer }
 */
public class RealmPrincipalDeserializerFactory extends BaseDeserializerFactory {
    /** {@link Serializable} **/
    private static final long serialVersionUID = -3641919453467429909L;

    /**
     * @param javaType java type for the RealmPrincipal
     * @param xmlType XML type for the RealmPrincipal
     */
    public RealmPrincipalDeserializerFactory(Class<?> javaType, QName xmlType) {
        // Pairs RealmPrincipalDeserializer with this XML and Java type mapping.
        super(RealmPrincipalDeserializer.class, xmlType, javaType);
    }

}
