/*
 * Command-line tool that writes a JAR containing only a manifest, read from a given file with a
 * Created-By attribute added, and replaces any file already at the target path.
 */
package com.rsa.tools.common.jarfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class ManifestJarBuilder {
    public static void main(String[] args) {
        // Any argument count other than two prints usage and exits with status 1.
        if(args.length != 2) {
            System.err.println("Usage: java " + ManifestJarBuilder.class.getName() + " <classpath.jar> <manifest.mf>");
            System.err.println("    <classpath.jar>: relative or fully qualified path to the JAR file to generate");
            System.err.println("    <manifest.mf>: relative or fully qualified path to a proper JAR manifest file");
            System.exit(1);
        }

        File jarFile = new File(args[0]);
        File manifestFile = new File(args[1]);

        if(!manifestFile.exists()) {
            System.err.println("ERROR: File " + manifestFile + " does not exist");
            System.exit(1);
        }

        // If an old JAR is there and cannot be deleted, the tool exits instead of writing.
        if(jarFile.exists() && !jarFile.delete()) {
            System.err.println("ERROR: Unable to delete " + jarFile);
            System.exit(1);
        }

        try {
            Manifest manifest = new Manifest(new FileInputStream(manifestFile));
            // This replaces any Created-By value from the input manifest.
            manifest.getMainAttributes().putValue("Created-By", "Example Manifest JAR Builder Utility");
            // The constructor writes the manifest as the first entry, and no other entries follow.
            JarOutputStream jar = new JarOutputStream(new FileOutputStream(jarFile), manifest);
            jar.flush();
            jar.close();
        } catch(IOException e) {
            System.err.println("ERROR: " + e);
            System.exit(1);
        }
    }
}
