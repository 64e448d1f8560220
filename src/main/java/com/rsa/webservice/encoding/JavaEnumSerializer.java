package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.ser.SimpleSerializer;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;

/**
 * Serializes a Java 5 enum constant as its name; the schema is a string restricted to the names
 * of the constants. {@link JavaEnumDeserializer} reads it back.
 */
public class JavaEnumSerializer extends SimpleSerializer {
    private static final long serialVersionUID = -3937474003004735012L;

    public JavaEnumSerializer(Class javaType, QName xmlType) {
        super(javaType, xmlType);
    }

    @Override
    public String getValueAsString(Object value, SerializationContext context) {
        // name() is used, not toString(), so an overridden toString does not change the written
        // value.
        return ((Enum<?>) value).name();
    }

    @Override
    public Element writeSchema(Class javaType, Types types) throws Exception {
        Element simpleElement = types.createElement("simpleType");
        simpleElement.setAttribute("name", xmlType.getLocalPart());
        Element restElement = types.createElement("restriction");
        simpleElement.appendChild(restElement);
        restElement.setAttribute("base", types.writeType(String.class, null));
        // getEnumConstants lists the constants in declaration order; it returns null when javaType
        // is not an enum, which fails here.
        for (Object constant : javaType.getEnumConstants()) {
            Element enumElement = types.createElement("enumeration");
            enumElement.setAttribute("value", ((Enum<?>) constant).name());
            restElement.appendChild(enumElement);
        }
        return simpleElement;
    }
}
