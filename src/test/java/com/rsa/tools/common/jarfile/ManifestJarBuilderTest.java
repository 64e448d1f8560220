package com.rsa.tools.common.jarfile;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import org.junit.Test;

/**
 * The installer builds a classpath jar that holds only a manifest, taken from a manifest file.
 */
public class ManifestJarBuilderTest {

    @Test
    public void jarCarriesTheGivenManifest() throws Exception {
        // nanoTime gives each run its own directory.
        File dir = new File( System.getProperty( "java.io.tmpdir" ), "mjb-" + System.nanoTime() );
        dir.mkdirs();
        File mf = new File( dir, "classpath.mf" );
        FileWriter w = new FileWriter( mf );
        w.write( "Manifest-Version: 1.0\nClass-Path: lib/a.jar lib/b.jar\nCreated-By: someone\n" );
        w.close();
        File jar = new File( dir, "classpath.jar" );

        ManifestJarBuilder.main( new String[] { jar.getPath(), mf.getPath() } );

        JarFile built = new JarFile( jar );
        Attributes main = built.getManifest().getMainAttributes();
        assertEquals( "lib/a.jar lib/b.jar", main.getValue( "Class-Path" ) );
        // The file's Created-By is replaced by the builder's own value, while Class-Path is kept
        // as written.
        assertEquals( "Example Manifest JAR Builder Utility", main.getValue( "Created-By" ) );
        // One entry: the jar holds the manifest and nothing else.
        assertEquals( 1, built.size() );
        built.close();
        jar.delete();
        mf.delete();
        dir.delete();
    }
}
