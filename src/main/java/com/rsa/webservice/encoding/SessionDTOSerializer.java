/*
 * Bean-serializes SessionDTO objects after removing every attribute whose value is not a String.
 * The three constructors pass their arguments straight to BeanSerializer, and the serialize
 * override filters first and then defers to the standard bean output.
 */
package com.rsa.webservice.encoding;

import com.rsa.session.SessionDTO;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.ser.BeanSerializer;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.xml.sax.Attributes;

/**
 * Bean serializer for SessionDTO objects that drops every session attribute whose value is not
 * a String (including null values) before serializing.
 * 
 */
public class SessionDTOSerializer extends BeanSerializer {

    private static final long serialVersionUID = 2473932376348076293L;

    public SessionDTOSerializer(Class javaType, QName xmlType) {
        super(javaType, xmlType);
    }

    public SessionDTOSerializer(Class javaType, QName xmlType, TypeDesc typeDesc) {
        super(javaType, xmlType, typeDesc);
    }

    public SessionDTOSerializer(Class javaType, QName xmlType, TypeDesc typeDesc,
            BeanPropertyDescriptor[] propertyDescriptor) {
        super(javaType, xmlType, typeDesc, propertyDescriptor);
    }

    /**
     * Expects a SessionDTO and casts to it without a check, so any other value causes a
     * ClassCastException.
     */
    @Override
    public void serialize(QName name, Attributes attributes, Object value,
            SerializationContext context) throws IOException {
        // keep only String-valued attributes
        Iterator i = ((SessionDTO) value).getAttributes().entrySet()
                .iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            // A null value fails the instanceof test, so attributes mapped to null are removed as
            // well.
            if (!(entry.getValue() instanceof String)) {
                // Removing through the iterator rather than the map itself avoids a
                // ConcurrentModificationException during the loop.
                i.remove();
            }

        }
        // Must run after the loop so that the bean output sees only the String-valued attributes.
        super.serialize(name, attributes, value, context);
    }
}
