package com.rsa.ims.container.tomcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * At host start the server settings are taken from the defaults shipped with the code, with their
 * ${...} placeholders resolved against the JVM's properties, unless ims.properties names them.
 */
public class PropertiesSetterTest {

    /**
     * Every property the setter may set. Each test starts with none of them and leaves the JVM as
     * it found them.
     */
    private static final String[] KEYS = { "catalina.base", "properties.directory", "com.rsa.instanceName", "ims.host.name",
        "java.net.preferIPv6Addresses", "ims.systemtools.file", "sys.info.reader.mode", "sys.info.reader.path",
        "sys.info.reader.socket", "jna.library.path", "ims.local.os.jni.mode", "ims.local.os.jni.socket", "ims.embedded.aa",
        "ims.embedded.db", "ims.prefer.IPv6" };
    private final Map<String, String> saved = new HashMap<String, String>();
    private File base;
    private File classes;

    @Before
    public void catalinaBase() throws IOException {
        for ( String key : KEYS ) {
            // A null value is stored for an unset property, and restore() clears that property
            // again.
            saved.put( key, System.getProperty( key ) );
            System.clearProperty( key );
        }
        // The canonical form, so the expected paths below are written the same way as the
        // setter's.
        base = new File( System.getProperty( "java.io.tmpdir" ), "catalina-" + System.nanoTime() ).getCanonicalFile();
        // The setter reads ims.properties and jndi.properties from this folder, and
        // properties.directory defaults to it.
        classes = new File( base, "webapps/ims/WEB-INF/classes" );
        classes.mkdirs();
        // Defaults with ${catalina.base} resolve against this folder.
        System.setProperty( "catalina.base", base.getPath() );
    }

    @After
    public void restore() {
        for ( String key : KEYS ) {
            if ( saved.get( key ) == null ) {
                System.clearProperty( key );
            } else {
                System.setProperty( key, saved.get( key ) );
            }
        }
    }

    @Test
    public void defaultsResolveAgainstCatalinaBaseAndYieldToImsProperties() throws IOException {
        // Only sys.info.reader.mode is named here. Every other setting must come from the
        // defaults.
        write( "ims.properties", "sys.info.reader.mode=Socket\n" );
        write( "jndi.properties", "com.rsa.instanceName=node1\ncom.rsa.db.type=ORACLE\n" );

        new PropertiesSetter().initializeContainerProperties();

        assertEquals( classes.getPath(), System.getProperty( "properties.directory" ) );
        assertEquals( new File( base, "temp/sysinforeader.bin" ).getPath(), System.getProperty( "sys.info.reader.path" ) );
        // This default is compared as text with '/' separators, unlike the File-built paths around
        // it.
        assertEquals( base.getPath() + "/temp/sockets/pwauth", System.getProperty( "ims.local.os.jni.socket" ) );
        assertEquals( "Socket", System.getProperty( "sys.info.reader.mode" ) );
        assertEquals( "localhost", System.getProperty( "ims.host.name" ) );
        assertEquals( "false", System.getProperty( "java.net.preferIPv6Addresses" ) );
        assertEquals( new File( classes, "libsystemtools.so" ).getPath(), System.getProperty( "ims.systemtools.file" ) );
        assertEquals( classes.getPath(), System.getProperty( "jna.library.path" ) );
        assertEquals( "aa", System.getProperty( "ims.embedded.aa" ) );
        // ORACLE in jndi.properties gives "default"; HSQLDB gives "hsqldb".
        assertEquals( "default", System.getProperty( "ims.embedded.db" ) );
    }

    @Test
    public void missingInstanceNameStopsTheStart() throws IOException {
        // Neither file names com.rsa.instanceName, so the start must stop with
        // IllegalStateException.
        write( "ims.properties", "" );
        write( "jndi.properties", "com.rsa.db.type=HSQLDB\n" );
        try {
            new PropertiesSetter().initializeContainerProperties();
            fail( "started without com.rsa.instanceName" );
        } catch ( IllegalStateException expected ) {
            assertEquals( "Required property com.rsa.instanceName was not set", expected.getMessage() );
        }
    }

    private void write( String name, String text ) throws IOException {
        FileWriter w = new FileWriter( new File( classes, name ) );
        w.write( text );
        w.close();
    }
}
