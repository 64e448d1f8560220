package com.rsa.webservice.tool;

import com.rsa.command.Command;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Scans the client classes directory looking for command classes and other serializable types. It scans
 * recursively through field types below those commands looking for other types to include, and generates
 * constants sources for all collected types.
 */
public final class ConstantsMapper {

    /**
     * Base directory for source classes
     */
    private final File srcBase;

    /**
     * Length of the base directory path including the trailing separator
     */
    private final int srcBaseLen;

    /**
     * This is the list of types constants sources are generated for.
     */
    private final Set<String> mappedTypes = new TreeSet<String>();

    /**
     * This is a list of all the interfaces referenced by the scanned beans. Once we fill this list we
     * will generate a set of all the serializable beans which implement those interfaces and add them
     * to the "mappedTypes" set.
     */
    private final Set<Class<?>> interfaceList = new HashSet<Class<?>>();

    /**
     * A list of all concrete classes we find. We use this to find all of the classes that implement the
     * interfaces in interfaceList.
     */
    private final Set<Class<?>> concreteClassList = new HashSet<Class<?>>();

    /**
     * Package name prefixes of classes to be ignored.
     */
    private final Set<String> ignorePackagesList = new TreeSet<String>();

    /**
     * The list of classes which should skip the injection of constants.
     */
    private Set<String> skipConstantsClasses = new HashSet<String>();

    /**
     * Language flag: 0 for Java, 1 for C#
     */
    private int language = -1;

    /**
     * Generated source path
     */
    private String newSrcPath = null;

    private ConstantsMapper(String[] args) {
        srcBase = new File(args[0]);
        // The +1 covers the separator after the base path, so the substring of a class file path
        // starts at its package name.
        srcBaseLen = srcBase.getAbsolutePath().length() + 1;
        newSrcPath = args[1];
        language = Integer.parseInt(args[2]);

        if ((language != 0) && (language != 1))
            System.err.println("Invalid Language type.");        
        
        // An optional fourth argument lists comma-separated package prefixes to exclude.
        if (args.length == 4) {
            for (String ignored : args[3].split(",")) {
                ignorePackagesList.add(ignored);
            }
        }
    }

    public static void main(String[] args) {
        if (args.length != 3 && args.length != 4) {
            System.out
                    .println("Usage: java ConstantsMapper classes sourceTarget language ignore\n    classes: client classes directory\n    sourceTarget:constants files output\n    source language:  0 for Java \n                      1 for CSharp \n    ignore:  ignored packages comma separated list");
            System.exit(1);
        }

        try {
            ConstantsMapper mapper = new ConstantsMapper(args);
            mapper.process();
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
            System.exit(1);
        }
    }

    private void process() throws Exception {
        scanClientClasses(srcBase);

        // Runs only after scanning, because it needs both the interface set and the concrete class
        // set to be complete.
        mapConcreteClasses();
        GenerateConstantsSource generateConstants = null;
        // Any language value other than 0 or 1 leaves the generator null, so the loop below fails
        // on the first mapped type.
        if (language == 0)
            generateConstants = new JavaConstantsGen();
        else if (language == 1)
            generateConstants = new CSharpConstantsGen();

        // mappedTypes is a TreeSet, so sources are generated in name order. The first type that
        // cannot be loaded ends the program.
        for (String cl : mappedTypes) {
            try {
                generateConstants.generateConstants(newSrcPath, cl);
            } catch (ClassNotFoundException e) {
                System.out.println("Error : Unable to map the type " + cl);
                System.out.println("Exception: " + e);
                System.exit(1);
            } catch (NoClassDefFoundError e) {
                System.out.println("Error : Unable to map the type " + cl);
                System.out.println("Exception: " + e);
                System.exit(1);
            }
        }

    }

    private void scanClientClasses(File file) {
        if (file.isDirectory()) {
            for (int i = 0; i < file.listFiles().length; ++i) {
                scanClientClasses(file.listFiles()[i]);
            }
        }
        else if (file.getName().endsWith(".class")) {
            String cl = file.getAbsolutePath();
            // Strips the base path prefix and the 6-character ".class" suffix. For example,
            // base/com/rsa/A.class becomes com.rsa.A.
            cl = cl.substring(srcBaseLen, cl.length() - 6);
            cl = cl.replace(File.separatorChar, '.');
            mapCommands(cl);
        }
    }

    private void mapCommands(String className) {
        if (!includeClass(className))
            return;

        try {
            // Command classes are kept only when they implement Command and are serializable and
            // concrete. Their own type is not expanded, but their fields are.
            if (className.endsWith("Command")) {
                Class<?> clientClass = forName(className);
                if (Command.class.isAssignableFrom(clientClass) && isSerializableConcreteClass(clientClass)) {
                    mappedTypes.add(className);

                    // Add all fields as well as any interfaces we need.
                    for (Field field : clientClass.getDeclaredFields()) {
                        addSerializable(field.getType());
                    }
                }
            }
            else {
                Class<?> clientClass = forName(className);
                addSerializable(clientClass);
            }
        }
        catch (Throwable e) {
            System.out.println(e);
            System.out.println("Ignoring class: " + className);
        }
    }

    private void addSerializable(Class<?> cl) {
        String className = cl.getName();

        // includeClass also rejects names already in mappedTypes, which ends recursion on cyclic
        // field types.
        if (!includeClass(className))
            return;

        // Exception types are never mapped, and neither are their fields.
        if (Exception.class.isAssignableFrom(cl))
            return;

        // An array field maps its element type, provided the array's own name passed the filter.
        // Primitive and non-com.rsa arrays fail that check first.
        if (cl.isArray()) {
            cl = cl.getComponentType();
            className = cl.getName();
        }

        if (cl.isInterface()) {
            interfaceList.add(cl);
        }
        else if (Serializable.class.isAssignableFrom(cl)) {
            // Primary bean
            mappedTypes.add(className + "[]");
            mappedTypes.add(className);

            // Add all fields as well as any interfaces we need
            for (Field field : cl.getDeclaredFields()) {
                addSerializable(field.getType());
            }
        }
    }

    private void mapConcreteClasses() {
        // Here we find all classes that implement interfaces referenced by any of our beans.

        for (Class<?> baseClass : interfaceList) {
            for (Class<?> subClass : concreteClassList) {
                // Only classes loaded through forName are candidates, so implementations that were
                // never scanned are not mapped.
                if (baseClass.isAssignableFrom(subClass) && Serializable.class.isAssignableFrom(subClass)) {
                    mappedTypes.add(subClass.getName() + "[]");
                    mappedTypes.add(subClass.getName());
                }
            }
        }
    }
    
    private void removeSpecialTypes(String templateFile) throws Exception{
        String type = "type=\"java:";
        BufferedReader buff = new BufferedReader(new FileReader(templateFile));
        String inputLine;
        while((inputLine=buff.readLine())!=null){
           // For each line containing type="java:X", removes X from mappedTypes. A line without a
           // closing quote after X throws.
           int start=inputLine.indexOf(type);
           if(start == -1) continue;
           int end = inputLine.indexOf("\"", start + type.length());
           String currentClass = inputLine.substring(start+type.length(),end);
           mappedTypes.remove(currentClass);
        }
    }

    private boolean isSerializableConcreteClass(Class<?> cl) {
        return Serializable.class.isAssignableFrom(cl) && !cl.isInterface() && !Modifier.isAbstract(cl.getModifiers());
    }

    private boolean includeClass(String name) {
        // Only com.rsa classes are considered; JDK and third-party types are always excluded.
        if (!name.startsWith("com.rsa"))
            return false;
        if (mappedTypes.contains(name))
            return false;
        for (String ignored : ignorePackagesList) {
            if (name.startsWith(ignored))
                return false;
        }
        return true;
    }

    private Class<?> forName(String name) throws ClassNotFoundException {
        // Names ending in "[]" resolve to the array class. For example, "com.rsa.A[]" loads A and
        // returns the class of A[].
        if (name.endsWith("[]")) {
            // Loads without initializing, so static initializers of scanned classes do not run
            // during the scan.
            Class<?> arr = Class.forName(name.substring(0, name.length() - 2), false, getClass().getClassLoader());
            return Array.newInstance(arr, 0).getClass();
        }

        Class<?> cls = Class.forName(name, false, getClass().getClassLoader());

        // Every concrete serializable class loaded here becomes a candidate implementation for
        // mapConcreteClasses.
        if (isSerializableConcreteClass(cls)) {
            concreteClassList.add(cls);
        }

        return cls;
    }
}
