package com.rsa.ims.util.packaging.impl;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;

/**
 * The installer keeps a node or instance package open and extracts its files from it as its steps
 * need them.
 */
public class EncryptedPackageTest {

    @Test
    public void fileExtractedTwiceGivesItsDataBothTimes() throws Exception {
        File file = File.createTempFile( "node", ".pkg" );
        // Covers a failure before the finally block below can delete the file.
        file.deleteOnExit();
        EncryptedPackageExporter exporter = new EncryptedPackageExporter();
        exporter.init( "node", file.getPath(), "package-pw", null );
        exporter.insertStreamData( new ByteArrayInputStream( "second".getBytes( "UTF-8" ) ), "b.txt" );
        exporter.finish();

        EncryptedPackageImporter importer = new EncryptedPackageImporter();
        importer.init( file.getPath(), "package-pw", null );
        try {
            assertEquals( "second", extract( importer, "b.txt" ) );
            // A second extract of the same entry from the still open package must give the full
            // data again, not an empty stream.
            assertEquals( "second", extract( importer, "b.txt" ) );
        } finally {
            // finish closes the package before its file is deleted.
            importer.finish();
            file.delete();
        }
    }

    private static String extract( EncryptedPackageImporter importer, String name ) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        importer.extractStreamData( name, out );
        return out.toString( "UTF-8" );
    }
}
