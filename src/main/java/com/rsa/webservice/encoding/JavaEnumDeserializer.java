package com.rsa.webservice.encoding;

import java.beans.IntrospectionException;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.SimpleDeserializer;

/**
 * Deserializer that handles Java enums
 */
public class JavaEnumDeserializer extends SimpleDeserializer {

    /**
     * Constructor.
     * 
     * @param javaType The java type.
     * @param xmlType  The xml type
     */
    public JavaEnumDeserializer(Class javaType, QName xmlType) {
        // This (Class, QName) constructor is the one the factory invokes reflectively.
        super(javaType, xmlType);
    }

    @Override
    public Object makeValue(String source) throws Exception {

        // An xsi:nil element yields null before valueOf runs.
        if (this.isNil) {
            return null;
        }

        try {
            // Use the Java 5 Enum class to create a suitable value.
            return Enum.valueOf(javaType, source);
        } catch (Exception e) {
            // An unknown constant name, or a javaType that is not an enum, surfaces as
            // IntrospectionException.
            throw new IntrospectionException(e.toString());
        }
    }
}
