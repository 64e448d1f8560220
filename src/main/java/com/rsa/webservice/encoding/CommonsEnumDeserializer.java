package com.rsa.webservice.encoding;

import java.beans.IntrospectionException;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.SimpleDeserializer;
import org.apache.commons.lang.enums.EnumUtils;

/**
 * Deserializer that handles commons enums.
 */
public class CommonsEnumDeserializer extends SimpleDeserializer {

    /**
     * Constructor
     * 
     * @param javaType The java type.
     * @param xmlType  The xml type.
     */
    public CommonsEnumDeserializer(Class javaType, QName xmlType) {
        // The deserializer class is handed to Axis by the factory, which creates it reflectively
        // through this (Class, QName) constructor.
        super(javaType, xmlType);
    }

    @Override
    public Object makeValue(String source) throws Exception {
        // An xsi:nil element yields null before any lookup, so a nil value never reaches
        // EnumUtils.
        if (this.isNil) {
            return null;
        }

        try {
            return EnumUtils.getEnum(javaType, source);
        } catch (Exception e) {
            // Lookup failures are rethrown as IntrospectionException, carrying only the original
            // message text.
            throw new IntrospectionException(e.toString());
        }
    }
}
