package com.rsa.tools.common;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

/**
 * A command-line tool that takes a lib directory and lists each .jar in it. For jars whose
 * manifest names a Main-Class, it loads that class in its own URLClassLoader, calls its static
 * no-argument version() method and prints the jar name and version in two columns. A failure for
 * one jar is printed in the version column, and the loop moves on to the next jar.
 */
public class CLUVersionList {
    /**
     * The first column is left-justified and 30 characters wide.
     */
    private static final String FORMAT = "%1$-30s %2$s%n";
    
    public static void main(String[] args) {
        if (args.length != 1) {
            System.out.println("Usage: java "+CLUVersionList.class.getCanonicalName()+" <lib directory>");
            System.exit(1);
        }
        File lib = new File(args[0]);
        if (!lib.isDirectory()) {
            System.out.println(lib+" is not a directory");
            System.exit(1);
        }
        
        // List the JAR files in lib
        File[] jars = lib.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".jar");
            }} );

        // Call the main class's version method, if it exists
        for (File jar : jars) {
            try {
                processJar(jar);
            } catch (Exception e) {
                System.out.printf(FORMAT, jar.getName(), "Got: "+e);
            }
        }
    }
    
    /**
     * Jars without a Main-Class are skipped silently; a jar with no manifest raises
     * NullPointerException, which main reports as "Got: ...".
     */
    private static void processJar(File jar) throws Exception {
        JarFile jarFile = new JarFile(jar);
        // Find the MainClass in the manifest
        Attributes attr = jarFile.getManifest().getMainAttributes();
        String mainClass = attr.getValue(Attributes.Name.MAIN_CLASS);
        if (mainClass == null || mainClass.trim().length() == 0) {
            return;
        }

        // Load the class
        URL[] urls = new URL[] { jar.toURI().toURL() };
        ClassLoader loader = new URLClassLoader(urls, CLUVersionList.class.getClassLoader());
        Class<?> mainClassType = loader.loadClass(mainClass);
        
        // See if it has a version method
        Method version;
        try {
            // The method must be public, and it must be static, since invoke is called with a null
            // target.
            version = mainClassType.getMethod("version", (Class[])null);
        } catch (NoSuchMethodException e) {
            // Missing version method?
            System.out.printf(FORMAT, jar.getName(), "Does not have a version definition");
            return;
        }
        
        // Print out the name and the version
        String vers = (String)version.invoke(null, (Object[])null);
        // Strips the version suffix, e.g. "tool-1.2.3-SNAPSHOT.jar" becomes "tool".
        String jarName = jar.getName().split("[\\-\\d\\.]*(SNAPSHOT)?(.jar)")[0];
        System.out.printf(FORMAT, jarName, vers.trim());
    }
}
