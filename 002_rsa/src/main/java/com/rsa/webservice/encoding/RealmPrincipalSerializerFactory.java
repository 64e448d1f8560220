/*
 * Makes Axis create a RealmPrincipalSerializer for the given Java class and XML type QName.
 */
package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseSerializerFactory;

public class RealmPrincipalSerializerFactory extends BaseSerializerFactory
{

    private static final long serialVersionUID = -621688574429169747L;

    public RealmPrincipalSerializerFactory(Class javaType, QName xmlType)
    {
        super(RealmPrincipalSerializer.class, xmlType, javaType);
    }
}
