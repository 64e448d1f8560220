package com.rsa.ims.xml;

/**
 * Handles the serialization/deserialization of objects to/from an XML string.
 * <p/>
 * 
 */
public interface XMLSerializerDeserializer {

    /**
     * IOC id of this bean
     */
    public static final String BEAN_ID = "XMLSerializerDeserializer";

    /**
     * Serializes the given object to a string.
     * 
     * @param objectToSerialize the object
     * @return the serialized string
     */
    public String serialize(Object objectToSerialize);

    /**
     * Deserializes an object from the given string.
     * 
     * @param serializedString the serialized string
     * @return the deserialized object
     */
    public Object deserialize(String serializedString);
}
