/*
 * Converts Serializable objects to and from Java serialization form, either on streams the caller
 * supplies or on byte arrays. The byte-array variants wrap an in-memory buffer and delegate to the
 * stream variants.
 */
package com.rsa.riat.replication.internal.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * This class contains utility methods for serializing and deserializing objects
 * with plain Java object streams.
 *
 */
public abstract class ObjectSerializationUtil {

   private ObjectSerializationUtil() {
      // prevent instantiation
   }
   
   /**
    * Closing the ObjectOutputStream also closes os, so the caller's stream cannot be written after
    * this call.
    */
   public static void serialize(Serializable object, OutputStream os) throws IOException {
      ObjectOutputStream writer = new ObjectOutputStream(os);
      try {
         writer.writeObject(object);
      } finally {
         writer.close();
      }
   }

   public static <T> T deserialize(InputStream is) throws IOException, ClassNotFoundException {
      ObjectInputStream reader = new ObjectInputStream(is);
      try {
         // The cast is unchecked, so a mismatched T fails with ClassCastException at the caller's
         // assignment, not here; closing the reader also closes is.
         return (T)reader.readObject();
      } finally {
         reader.close();
      }
   }

   public static byte[] serialize(Serializable object) throws IOException {
      // 4000 is only the initial capacity; the buffer grows for larger objects.
      ByteArrayOutputStream baos = new ByteArrayOutputStream(4000);
      try {
         serialize(object, baos);
         // toByteArray is read after the inner serialize closed its ObjectOutputStream, which
         // flushes any buffered block data into baos.
         return baos.toByteArray();
      } finally {
         baos.close();
      }
   }

   public static <T> T deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
      ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
      try {
         return deserialize(bais);
      } finally {
         bais.close();
      }
   }

}
