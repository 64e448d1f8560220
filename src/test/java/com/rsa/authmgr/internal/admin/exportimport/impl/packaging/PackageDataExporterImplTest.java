package com.rsa.authmgr.internal.admin.exportimport.impl.packaging;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

import com.rsa.authmgr.internal.admin.exportimport.packaging.PackageDataExporter;

/**
 * A package whose final flush fails is reported to the caller, and its archive is still closed.
 */
public class PackageDataExporterImplTest {

    @Test
    public void failedFinalFlushIsThrownAndTheArchiveClosed() throws Exception {
        final boolean[] closed = { false };
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            @Override
            public void flush() throws IOException {
                throw new IOException( "disk full" );
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        };
        PackageDataExporter exporter = new PackageDataExporterImpl();
        exporter.startPackaging( out, false, null );
        try {
            exporter.stopPackaging();
            fail( "an incomplete package reported as finished" );
        } catch ( IOException e ) {
            // expected
        }
        assertTrue( closed[0] );
    }
}
