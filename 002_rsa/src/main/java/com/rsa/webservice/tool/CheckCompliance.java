/*
 * Loads each class in a jar whose name matches a filter and checks, through reflection, that it
 * follows the bean style web-service serializers expect, recording a message per violation instead
 * of stopping. checkClasses drives the walk, checkCompliance checks one class and recurses into
 * the types of its instance fields, and the two lists it fills are shared by every call on one
 * instance, so repeated checkClasses calls accumulate. checkError prints the result afterwards;
 * main runs both in that order from command-line arguments.
 */
package com.rsa.webservice.tool;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/*
 * Checks classes in a jar for WSDL/SOAP compliance: default constructor,
 * getters/setters for private fields, fields for accessor methods, and
 * all classes referenced by the checked classes.
 */
public class CheckCompliance {

    /**
     * Violation messages in the order found; each is prefixed by the chain of classes that led to
     * the offending class.
     */
    private List<String> errorMessage = new ArrayList<String>();
    /**
     * Fully qualified names of classes already visited; it stops revisits and cycles, and is what
     * checkError lists when there are no violations.
     */
    private List<String> checkedClasses = new ArrayList<String>();
    /**
     * Default filters main applies when only the jar path is given.
     */
    private static String COMMAND_FILTER = "**Command";
    private static String DTO_FILTER = "**DTO";

    public CheckCompliance() {
    }

    public void checkClasses(String jarLocation) throws Exception {
        checkClasses(jarLocation, null);
    }

    /**
     * A null filter list checks every class in the jar. Each class is loaded by name through
     * Class.forName, so it must also be on the running classpath, or a ClassNotFoundException ends
     * the whole run.
     */
    public void checkClasses(String jarLocation, List filters) throws Exception {
        JarFile jarFile = new JarFile(new File(jarLocation));
        Enumeration<JarEntry> jarEntries = jarFile.entries();

        while (jarEntries.hasMoreElements()) {
            JarEntry entry = jarEntries.nextElement();
            String filePath = entry.getName();

            if (!filePath.endsWith(".class")) {
                continue;
            }

            // Turns the entry path into a binary class name, e.g. "com/x/FooDTO.class" becomes
            // "com.x.FooDTO"; nested classes keep their '$' form, as in "com.x.A$B".
            String className = filePath.replace('/', '.');
            className = className.substring(0, className.length() - ".class".length());

            if (match(filters, className)) {
                checkCompliance(null, Class.forName(className));
            }
        }
    }

    /**
     * True when filters is null or any one filter matches the class name; an empty list matches
     * nothing.
     */
    private boolean match(List filters, String className) {
        if (filters == null) {
            return true;
        }

        Iterator it = filters.iterator();
        String filter = null;
        while (it.hasNext()) {
            filter = (String)it.next();
            if (PatternMatcher.match(filter, className, false)) {
                return true;
            }
        }
 
        return false;
    }

    @SuppressWarnings("unchecked")
    private void checkCompliance(String parent, Class clz) {
        // Builds the path shown in messages, e.g. "com.x.OrderDTO -> com.x.Item" when Item is
        // reached through a field of OrderDTO.
        String className = (parent == null ? "" : parent + " -> ") + clz.getName();

        if (Serializable.class == clz) {
            return;
        }

        // Interfaces are flagged before the visited check and never added to checkedClasses, so
        // one interface referenced from several fields gives one message per reference.
        if (clz.isInterface()) {
            errorMessage.add(className + ": Interface is not WSDL compliant.");
            return;
        }

        // check if already checked
        if (checkedClasses.contains(clz.getName())) {
            return;
        }

        // Marked as visited before any checks, so a field that leads back to this class, directly
        // or through other classes, ends the recursion.
        checkedClasses.add(clz.getName());

        // check if it's a enum class
        if (isEnumClass(clz)) {
            return;
        }

        boolean isSpecialClass = InetAddress.class.isAssignableFrom(clz);
        if (isSpecialClass) {
            // java.net.InetAddress and its subclasses have no public constructors but
            // are still treated as compliant
            return;
        }

        // Only members declared by this class are inspected, so inherited fields and accessors are
        // neither required nor matched.
        Field[] fields = clz.getDeclaredFields();
        Method[] methods = clz.getDeclaredMethods();

        // check default constructors
        try {
            // Requires a public no-argument constructor; a non-public one is reported as missing,
            // while a SecurityException is only printed and records no message.
            clz.getConstructor((Class[])null);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            errorMessage.add(className + ": No default constructor.");
        }

        /**
         * #1. All private non-static fields shall have a setter and getter.
         */
        for (int i = 0; i < fields.length; i++) {
            if (Modifier.isPrivate(fields[i].getModifiers())
                && !Modifier.isStatic(fields[i].getModifiers())) {
                checkGetterSetter(className, fields[i], methods);
            }
        }

        /**
         * 3. All public set/get/is methods shall have a corresponding field with the same name
         */
        for (int i = 0; i < methods.length; i++) {
            // Only public methods are checked here, but the field they imply may have any
            // visibility.
            if (Modifier.isPublic(methods[i].getModifiers())) {
                checkMethodName(className, methods[i], fields);
            }
        }

        /*
         * Iterate all class/nested objects until reaching out to primitive types
         */
        for (int i = 0; i < fields.length; i++) {
            // Static fields are not followed; every instance field is, whatever its visibility.
            if (Modifier.isStatic(fields[i].getModifiers())) {
                continue;
            }

            Class type = fields[i].getType();

            // One array level is unwrapped, so for an Item[] field the element type Item is what
            // gets checked.
            if (type.isArray()) {
                type = type.getComponentType();
            }
            if (isDefaultSupportType(type)) {
                continue;
            }
            checkCompliance(className, type);
        }
    }

    /**
     * #2. Enum class shall have following methods public T getValue() public static EnumClz
     * fromString(String) public static EnumClz fromValue(T)
     */
    @SuppressWarnings("unchecked")
    private boolean isEnumClass(Class clz) {
        // Requires public getValue() and toString(), the latter always found since every class
        // inherits it, then declared public static fromString(String) and fromValue taking
        // getValue's return type, and no public setValue of that type; e.g. getValue returning int
        // needs fromValue(int).
        Method getValue = null;
        Method toString = null;
        try {
            getValue = clz.getMethod("getValue", (Class[])null);
            toString = clz.getMethod("toString", (Class[])null);
        } catch (NoSuchMethodException e) {
            return false;
        }

        if (getValue == null || toString == null) {
            return false;
        }

        Method fromString = null;
        Method fromValue = null;

        try {
            fromString = clz.getDeclaredMethod("fromString", new Class[] {String.class});
            fromValue = clz.getDeclaredMethod("fromValue", new Class[] {getValue.getReturnType()});
        } catch (NoSuchMethodException e) {
            return false;
        }

        if (fromString == null || !Modifier.isStatic(fromString.getModifiers())
            || !Modifier.isPublic(fromString.getModifiers())) {
            return false;
        }

        if (fromValue == null || !Modifier.isStatic(fromValue.getModifiers())
            || !Modifier.isPublic(fromValue.getModifiers())) {
            return false;
        }

        try {
            // A public setValue, declared or inherited, makes the value mutable and disqualifies
            // the class; only the exception path reaches the true result.
            Method setValue = clz.getMethod("setValue", new Class[] {getValue.getReturnType()});

            if (setValue != null) {
                return false;
            }
        } catch (NoSuchMethodException e) {
            // no setter, so the value cannot be changed
        }

        return true;
    }

    @SuppressWarnings("unchecked")
    private boolean isDefaultSupportType(Class clz) {
        if (clz.isPrimitive()) {
            return true;
        }

        // Types are compared by identity, so only java.util.Date itself counts and a subclass such
        // as java.sql.Date is checked recursively like any other class.
        if (clz == String.class || clz == Boolean.class || clz == Character.class
            || clz == Byte.class || clz == Short.class || clz == Integer.class
            || clz == Long.class || clz == Float.class || clz == Double.class
            || clz == String.class || clz == Date.class) {
            return true;
        }

        return false;
    }

    /**
     * Derives the field name a public accessor implies and reports it if no declared field has
     * exactly that name; e.g. isActive expects active, while getURL expects uRL, so a field named
     * url is not matched.
     */
    private void checkMethodName(String className, Method method, Field[] fields) {
        String methodName = method.getName();

        if (methodName.equals("getClass")) {
            return;
        }

        int index = -1;
        if (methodName.startsWith("get") || methodName.startsWith("set")) {
            index = 3;
        } else if (methodName.startsWith("is")) {
            index = 2;
        }

        // Names equal to the bare prefix, or whose next character is not uppercase, such as
        // "settle" or "issue", are not checked.
        if (index > -1) {
            if (methodName.length() <= index) {
                return;
            }

            if (Character.isUpperCase(methodName.charAt(index))) {
                StringBuffer newName = new StringBuffer(methodName.substring(index));
                char firstLetter = newName.charAt(0);
                newName.setCharAt(0, Character.toLowerCase(firstLetter));
                String fieldNameInMethod = newName.toString();
                boolean found = false;

                for (int i = 0; i < fields.length && !found; i++) {
                    if (fields[i].getName().equals(fieldNameInMethod)) {
                        found = true;
                    }
                }

                if (!found) {
                    errorMessage.add(className + ": No corresponding " + fieldNameInMethod
                        + " field for " + methodName + " method");
                }
            }
        }
    }

    private void checkGetterSetter(String className, Field field, Method[] methods) {
        boolean getterFound = false;
        boolean setterFound = false;

        if (methods == null) {
            errorMessage.add(className + ": No setter for " + field.getName());
            errorMessage.add(className + ": No getter for " + field.getName());
            return;
        }

        // Accessor names come from uppercasing the first letter: field count expects setCount and
        // getCount, and a primitive boolean flag expects isFlag, while a Boolean wrapper still
        // expects getFlag.
        StringBuffer newName = new StringBuffer(field.getName());
        char firstLetter = newName.charAt(0);
        newName.setCharAt(0, Character.toUpperCase(firstLetter));
        String setterName = "set" + newName.toString(); // setXXX
        String getterName = "get" + newName.toString(); // getXXX

        if (field.getType().equals(Boolean.TYPE)) {
            getterName = "is" + newName.toString();
        }

        // Only names are compared, so a private method or one with other parameter types still
        // counts; the loop ends once both are found.
        for (int i = 0; i < methods.length && (!getterFound || !setterFound); i++) {
            String methodName = methods[i].getName();

            if (methodName.equals(setterName)) {
                setterFound = true;
            } else if (methodName.equals(getterName)) {
                getterFound = true;
            }
        }

        if (!setterFound) {
            errorMessage.add(className + ": No setter for " + field.getName());
        }

        if (!getterFound) {
            errorMessage.add(className + ": No getter for " + field.getName());
        }
    }

    public void checkError() {
        // Prints every violation if any exist; otherwise lists all visited classes, including
        // enum-like, InetAddress and field-reached ones, or prints a hint when nothing was
        // visited.
        if (!errorMessage.isEmpty()) {
            System.out.println(
                "\n***WARNING***\nThere are classes possibly violating web service compliance");

            Iterator it = errorMessage.iterator();

            while (it.hasNext()) {
                System.out.println((String)it.next());
            }
        } else {
            if (checkedClasses.isEmpty()) {
                System.out.println(
                    "No class has been checked. Please validate your filter setting.");
            } else {
                StringBuffer output =
                    new StringBuffer("\nThe following classes passed WSDL compliant test:");
                Iterator it = checkedClasses.iterator();

                while (it.hasNext()) {
                    output.append("\n");
                    output.append((String)it.next());
                }

                System.out.println(output.toString());
            }
        }
    }

    private static void usage() {
        System.out.println(
            "This utility is to help developers determine the WSDL/SOAP compliance of existing java classes. \n"
                + "For now it runs four simple rules: \n"
                + "\t1. The class must have a non-argument constructor.\n"
                + "\t2. All private fields should have a getter and setter. \n"
                + "\t3. All setXXX/getXXX/isXXX methods should have a corresponding field. \n"
                + "\t4. All The classes referenced by the class being checked"
                + " must also pass the above tests.\n\n"
                + "Usage: java -cp <classpath> "
                + "com.rsa.webservice.tool.CheckCompliance <jar file name> "
                + "<class name filter> <class name filter> ...\n"
                + "\t--INPUT--\n"
                + "<jar file name>: "
                + "Absolute path to the jar file containing classes to be checked. "
                + "It should match the one in the current classpath\n\n"
                + "<class name filter>: An optional class name filter string to find "
                + "the checking files. It accepts wild card characters *, ** and ?.\n"
                + "\t** - matches everything\n"
                + "\t*  - matches everything between a pair of '/'\n"
                + "\t.  - matches one character\n"
                + "For example, com.rsa.auth.*, **DTO, *Command are all legitimate filters.\n"
                + "However don't just use * or ** since JVM will translate that into a list"
                + " of all the file names under the current directory\n"
                + "By default **Command and **DTO are used\n\n"
                + "Multiple filters can be defined. "
                + "A match is found if the class name matches one of the filters.");
    }

    public static void main(String[] args) throws Exception {
        CheckCompliance checker = new CheckCompliance();
        String jarFile = null;
        List filters = new ArrayList();

        if (args.length == 0) {
            usage();
            return;
        }

        if (args.length >= 1) {
            jarFile = args[0];
        }

        // A lone "." as the second argument disables filtering and any later arguments are
        // ignored; otherwise every argument after the jar path is a filter.
        if (args.length >= 2) {
            if (args[1].equals(".")) {
                filters = null;
            } else {
                for (int i = 1; i < args.length; i++) {
                    filters.add(args[i]);
                }
            }
        } else {
            // With only the jar path given, the Command and DTO filters apply.
            filters.add(COMMAND_FILTER);
            filters.add(DTO_FILTER);
        }

        // checkError must follow checkClasses, since it only reports what the walk stored in the
        // shared lists.
        checker.checkClasses(jarFile, filters);
        checker.checkError();
    }
}
