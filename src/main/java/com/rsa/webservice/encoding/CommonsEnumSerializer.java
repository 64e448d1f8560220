package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.ser.SimpleSerializer;
import org.apache.axis.wsdl.fromJava.Types;
import org.apache.commons.lang.enums.Enum;
import org.apache.commons.lang.enums.EnumUtils;
import org.w3c.dom.Element;

/**
 * Serializes a commons-lang enum as its name; the schema is a string restricted to the names of
 * the enum's values. {@link CommonsEnumDeserializer} reads it back.
 */
public class CommonsEnumSerializer extends SimpleSerializer {
    private static final long serialVersionUID = 1845020591630462233L;

    public CommonsEnumSerializer(Class javaType, QName xmlType) {
        super(javaType, xmlType);
    }

    @Override
    public String getValueAsString(Object value, SerializationContext context) {
        // The value must be a commons-lang Enum; any other class fails with ClassCastException.
        return ((Enum) value).getName();
    }

    @Override
    public Element writeSchema(Class javaType, Types types) throws Exception {
        Element simpleElement = types.createElement("simpleType");
        simpleElement.setAttribute("name", xmlType.getLocalPart());
        Element restElement = types.createElement("restriction");
        simpleElement.appendChild(restElement);
        // The base is the xsd string type as the Types object writes it.
        restElement.setAttribute("base", types.writeType(String.class, null));
        // One enumeration facet is written per enum value, in the order EnumUtils returns them, so
        // the schema lists exactly the names getValueAsString can produce.
        for (Object value : EnumUtils.getEnumList(javaType)) {
            Element enumElement = types.createElement("enumeration");
            enumElement.setAttribute("value", ((Enum) value).getName());
            restElement.appendChild(enumElement);
        }
        return simpleElement;
    }
}
