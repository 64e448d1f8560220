package com.rsa.authmgr.internal.admin.exportimport;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * A generic interface (facade) for converting in between java objects
 * and the binary form of the object. The binary form can be a byte[] or
 * any other form as necessary
 */
public interface ObjectSerializerDeserializer {
    
    /**
     * Name the implementation is registered under.
     */
    public static final String BEAN_NAME = "ObjectSerializerDeserializer";
    /*
     * 
     * 
     * 
     * Byte array helpers
     * 
     * 
     * 
     */
    /**
     * @param object
     * @return
     * @throws IOException
     */
    byte[] toBytes(final Object object) throws IOException;

    /**
     * @param bytes
     * @return
     * @throws IOException
     */
    Object fromBytes(final byte[] bytes) throws IOException;
    
    /*
     * 
     * 
     * 
     * OutputStream Helpers
     * 
     * 
     * 
     */
    /**
     * @param object
     * @param outputStream
     * @throws IOException
     */
    void toStream(final Object object, final OutputStream outputStream) throws IOException;

    /**
     * @param inputStream
     * @return
     * @throws IOException
     */
    Object fromStream(final InputStream inputStream) throws IOException;    
    
    /*
     * 
     * 
     * 
     * ObjectOutputStream Helpers
     * 
     * 
     * 
     */
    /**
     * This is useful when you want to fetch an underlying ObjectOutputStream instance
     * and dump multiple objects
     * @param outputStream
     * @return
     * @throws IOException
     */
    ObjectOutputStream createObjectOutputStream(final OutputStream outputStream) throws IOException;
    
    /**
     * This is useful when you want to fetch an underlying ObjectOutputStream instance
     * and dump multiple objects
     * @param outputStream
     * @param charsetName
     * @return
     * @throws IOException
     */
    ObjectOutputStream createObjectOutputStream(final OutputStream outputStream, final String charsetName) throws IOException;
    
    /**
     * This is useful when you want to fetch an underlying ObjectOutputStream instance
     * and dump multiple objects
     * @param writer
     * @return
     * @throws IOException
     */
    ObjectOutputStream createObjectOutputStream(final Writer writer) throws IOException;
    
    /**
     * This is useful when you want to fetch an underlying ObjectOutputStream instance
     * and dump multiple objects
     * @param writer
     * @param charsetName
     * @return
     * @throws IOException
     */
    ObjectOutputStream createObjectOutputStream(final Writer writer, final String charsetName) throws IOException;
    
    /**
     * This is useful when you want to fetch an underlying ObjectInputStream instance
     * and read multiple objects
     * @param inputStream
     * @return
     * @throws IOException
     */
    ObjectInputStream createObjectInputStream(final InputStream inputStream) throws IOException;
    
    /**
     * This is useful when you want to fetch an underlying ObjectInputStream instance
     * and read multiple objects
     * @param reader
     * @return
     * @throws IOException
     */
    ObjectInputStream createObjectInputStream(final Reader reader) throws IOException;
}
