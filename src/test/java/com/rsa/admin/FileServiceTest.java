package com.rsa.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An upload is written to a file in chunks of at most 10000 characters; the file holds the upload
 * and a closing newline.
 */
public class FileServiceTest {

    @BeforeClass
    public static void uploadDirectory() throws Exception {
        // The whole class is skipped when RSA_IMS_HOME is set in the environment.
        assumeTrue( System.getenv( "RSA_IMS_HOME" ) == null );
        File dir = File.createTempFile( "upload", "" );
        // The temp file only reserves a unique name; it is replaced by a directory at the same
        // path.
        dir.delete();
        dir.mkdir();
        dir.deleteOnExit();
        // read by FileService when its class is first used
        System.setProperty( "test.tmpdir", dir.getPath() );
    }

    @Test
    public void longUploadStartingWithBlanksIsWrittenWhole() throws Exception {
        // Starts with a newline and blanks and grows past 25000 characters, so the upload spans at
        // least three 10000-character chunks.
        StringBuilder upload = new StringBuilder( "\n  " );
        for ( int i = 0; upload.length() < 25000; i++ ) {
            upload.append( "line " ).append( i ).append( '\n' );
        }

        String path = new FileService().processUpload( upload.toString() );

        File file = new File( path );
        byte[] written = new byte[(int) file.length()];
        InputStream in = new FileInputStream( file );
        try {
            in.read( written );
        } finally {
            in.close();
            file.delete();
        }
        // The expected text is the whole upload plus one closing newline.
        assertEquals( upload.toString() + '\n', new String( written ) );
    }
}
