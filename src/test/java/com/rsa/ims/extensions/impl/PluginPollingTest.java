package com.rsa.ims.extensions.impl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;

/**
 * The plug-in manager as the server sets it up (a plug-in folder, polled by the timer): a plug-in
 * added to the folder is loaded at the next poll, also when the folder holds a jar without a
 * plugin.xml.
 */
public class PluginPollingTest {

    @Test
    public void testPluginAddedBesideAJarWithoutDescriptorIsLoadedAtTheNextPoll() throws Exception {
        File folder = new File( System.getProperty( "java.io.tmpdir" ), "ims-plugins-" + System.nanoTime() );
        folder.mkdirs();
        // A jar that holds only a manifest and no plugin.xml. It must not stop the folder from
        // being loaded.
        new JarOutputStream( new FileOutputStream( new File( folder, "library.jar" ) ), new Manifest() ).close();
        writePlugin( new File( folder, "first" ) );

        DefaultPluginManager manager = new DefaultPluginManager();
        manager.setPluginDirectory( folder );
        manager.initialize( false );
        // One extension per plug-in folder; the jar contributes none.
        assertEquals( 1, manager.getExtensionPoint( "greeting" ).size() );

        writePlugin( new File( folder, "second" ) );
        // Runs one poll directly instead of waiting for the timer.
        manager.onTimer( null );

        assertEquals( 2, manager.getExtensionPoint( "greeting" ).size() );
    }

    private static void writePlugin( File dir ) throws Exception {
        dir.mkdirs();
        FileWriter out = new FileWriter( new File( dir, "plugin.xml" ) );
        // Each plug-in is named after its folder, so the two plug-ins stay distinct.
        out.write( "<plugin><name>" + dir.getName() + "</name>"
            + "<extension-point><name>greeting</name><class>java.util.ArrayList</class></extension-point></plugin>" );
        out.close();
    }
}
