package com.rsa.webservice.encoding;

import com.rsa.common.PermissionType;

import java.beans.IntrospectionException;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.SimpleDeserializer;

/**
 * PermissionType deserializer.
 * 
 */
public class PermissionTypeDeserializer extends SimpleDeserializer {

    /**
     * @param javaType the class type that is used to dervive the value
     * @param xmlType the QName of the serialized data
     */
    public PermissionTypeDeserializer(Class javaType, QName xmlType) {
        super(javaType, xmlType);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.axis.encoding.ser.SimpleDeserializer#makeValue(java.lang.String)
     */
    @Override
    public Object makeValue(String source) throws Exception {
        // An xsi:nil element yields null instead of a lookup.
        if (isNil) {
            return null;
        }

        try {
            return PermissionType.getPermissionType(source);
        } catch (Exception e) {
            // Any lookup failure is rethrown as IntrospectionException carrying only the original
            // exception's text.
            throw new IntrospectionException(e.toString());
        }
    }
}
