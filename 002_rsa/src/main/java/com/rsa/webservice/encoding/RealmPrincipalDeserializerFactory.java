/*
 * Makes Axis create a RealmPrincipalDeserializer for the given Java class and XML type QName.
 */
package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseDeserializerFactory;

public class RealmPrincipalDeserializerFactory extends BaseDeserializerFactory
{
    private static final long serialVersionUID = -3641919453467429909L;

    public RealmPrincipalDeserializerFactory(Class<?> cls, QName qn)
    {
        super(RealmPrincipalDeserializer.class, qn, cls);
    }
}
