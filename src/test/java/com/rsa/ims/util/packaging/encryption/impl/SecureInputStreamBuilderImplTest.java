package com.rsa.ims.util.packaging.encryption.impl;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;

/**
 * One factory decrypts, one after the other, two streams written under the same secret.
 */
public class SecureInputStreamBuilderImplTest {

    @Test
    public void secondStreamThroughSameFactoryDecrypts() throws Exception {
        byte[] secret = "package-pw".getBytes( "UTF-8" );
        SecureStreamFactory factory = new SecureStreamFactory();

        assertEquals( "first", decrypt( factory, encrypt( "first", secret ), secret ) );
        assertEquals( "second", decrypt( factory, encrypt( "second", secret ), secret ) );
    }

    private static byte[] encrypt( String text, byte[] secret ) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputStream cos = new SecureStreamFactory().buildOutputStream( out, secret.clone() );
        cos.write( text.getBytes( "UTF-8" ) );
        cos.close();
        return out.toByteArray();
    }

    private static String decrypt( SecureStreamFactory factory, byte[] data, byte[] secret ) throws Exception {
        InputStream in = factory.buildInputStream( new ByteArrayInputStream( data ), secret.clone() );
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for ( int b = in.read(); b != -1; b = in.read() ) {
            text.write( b );
        }
        return text.toString( "UTF-8" );
    }
}
