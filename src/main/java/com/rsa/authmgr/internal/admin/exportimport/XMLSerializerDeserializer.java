/*
 * Extends the general object serializer with conversion to and from XML strings.
 */
package com.rsa.authmgr.internal.admin.exportimport;

public interface XMLSerializerDeserializer extends ObjectSerializerDeserializer {
    
    String toXML(final Object objectToSerialize);
    
    Object fromXML(final String xmlString);
}
