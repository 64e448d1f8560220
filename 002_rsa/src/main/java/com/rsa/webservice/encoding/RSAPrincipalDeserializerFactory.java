/*
 * Creates RSAPrincipalDeserializer instances. The constructor computes the type's TypeDesc and its
 * name-keyed property map once, and every deserializer this factory makes shares those same two
 * objects.
 */
package com.rsa.webservice.encoding;

import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.ser.BaseDeserializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;

public class RSAPrincipalDeserializerFactory extends BaseDeserializerFactory
{
    private static final long serialVersionUID = -1153185373336110479L;

    private TypeDesc typeDesc = null;
    private Map propertyMap = null;

    public RSAPrincipalDeserializerFactory(Class javaType, QName xmlType)
    {
        super(RSAPrincipalDeserializer.class, xmlType, javaType);
        typeDesc = TypeDesc.getTypeDescForClass(javaType);
        propertyMap = BeanDeserializerFactory.getProperties(javaType, typeDesc);
    }

    protected Deserializer getGeneralPurpose(String mechType)
    {
        // The custom deserializer needs both types; if either is null, the base factory's
        // general-purpose lookup is used instead.
        if (javaType != null && xmlType != null) {
            return new RSAPrincipalDeserializer(javaType, xmlType, typeDesc, propertyMap);
        } else {
            // javaType or xmlType is null, so just call the superclass.
            return super.getGeneralPurpose(mechType);
        }
    }

}
