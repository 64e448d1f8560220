package com.rsa.ims.batchjob.sql;

import com.rsa.common.SystemException;
import com.rsa.ims.common.Base64;
import com.rsa.ims.xml.XMLSerializerDeserializer;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

public class SerializerDeserializer {

  private XMLSerializerDeserializer serDeser = null;

  /**
   * Set the XML Serializer/Deserializer
   * 
   * @param serDeser the serializer/deserializer
   */
  public final void setSerializerDeserializer(XMLSerializerDeserializer serDeser) {
    this.serDeser = serDeser;
  }

  /**
   * Serialize an object.
   * 
   * @param obj object to serialize
   * @return String content
   * @throws SystemException if serialization fails
   */
  public final String serialize(Object obj) {
    // Any failure, including a missing serDeser, is rethrown unchecked as SystemException with the
    // original as cause.
    try {
      return serDeser.serialize(obj);
    } catch (Exception ex) {
      throw new SystemException("Failed to serialize data", ex);
    }
  }

  /**
   * Deserialize a string.
   * 
   * @param str string to deserialize
   * @return Object content, null if the string is null
   * @throws SystemException if deserialization fails
   */
  public final Object deserialize(String str) {
    // Null maps to null. A string starting with "<soapenv:" goes to the XML deserializer; any
    // other string is read as Base64-encoded Java serialization. serialize here never writes the
    // Base64 form itself.
    if (str == null) {
      return null;
    } else if (!str.startsWith("<soapenv:")) {
      return deserializeObject(str);
    } else {
      try {
        return serDeser.deserialize(str);
      } catch (Exception ex) {
        throw new SystemException("Failed to deserialize data", ex);
      }
    }
  }

  /**
   * Deserialize a Base64 encoded Java object.
   * 
   * @param str string to deserialize
   * @return java object content
   * @throws SystemException if deserialization fails
   */
  private Object deserializeObject(String str) {
    ByteArrayInputStream bais = null;
    ObjectInputStream ois = null;
    try {
      // Invalid Base64, stream header or class all surface as SystemException.
      bais = new ByteArrayInputStream(Base64.decode(str));
      ois = new ObjectInputStream(bais);
      return ois.readObject();
    } catch (Exception ex) {
      throw new SystemException("Failed to deserialize data", ex);
    } finally {
      // Each close has its own try so a failure closing one stream still lets the other be closed.
      try {
        if (bais != null) {
          bais.close();
        }
      } catch (Exception ex) {
        // Ignore
      }
      try {
        if (ois != null) {
          ois.close();
        }
      } catch (Exception ex) {
        // Ignore
      }
    }
  }
  
}
