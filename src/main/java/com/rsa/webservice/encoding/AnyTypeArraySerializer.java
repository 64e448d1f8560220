package com.rsa.webservice.encoding;

import java.io.IOException;
import java.lang.reflect.Array;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.ser.ArraySerializer;
import org.xml.sax.Attributes;

/**
 * Array serializer that writes every element with its own xsi:type, so that an element whose
 * class extends the component type of the array (for instance a subclass of a DTO) is read back as
 * that class.
 */
public class AnyTypeArraySerializer extends ArraySerializer {
    private static final long serialVersionUID = 7353063862330712216L;

    /**
     * Null when the two-argument constructor is used; elements are then named "item".
     */
    private final QName itemQName;

    public AnyTypeArraySerializer(Class javaType, QName xmlType) {
        super(javaType, xmlType);
        this.itemQName = null;
    }

    public AnyTypeArraySerializer(Class javaType, QName xmlType, QName componentType, QName componentQName) {
        super(javaType, xmlType, componentType, componentQName);
        this.itemQName = componentQName;
    }

    @Override
    public void serialize(QName name, Attributes attributes, Object value, SerializationContext context)
            throws IOException {
        // Null and non-array values, such as collections, keep the standard array handling.
        if (value == null || !value.getClass().isArray()) {
            super.serialize(name, attributes, value, context);
            return;
        }
        QName elementName = (this.itemQName != null) ? this.itemQName : new QName("", "item");
        // The wrapper element takes the caller's name and attributes unchanged.
        context.startElement(name, attributes);
        // Array.getLength and Array.get also take primitive arrays, boxing each element.
        int length = Array.getLength(value);
        for (int i = 0; i < length; i++) {
            // No xml type is given, so each element is written as the type of its own class.
            context.serialize(elementName, null, Array.get(value, i), null, Boolean.TRUE, Boolean.TRUE);
        }
        context.endElement();
    }
}
