/*
 * Scans a directory of compiled classes for files ending in Command.class, loads each one by class
 * name, and turns the validator annotations on its public set/get/is methods into an XML
 * validation file and a messages properties file. main hands the directory to generateValidators,
 * which groups commands by package subdirectory; for each command it starts a fresh DOM document
 * with writeHeader, and createValidator then walks the annotated methods and dispatches to one
 * write method per annotation kind. The fields xmldoc, root and bundle are shared by every write
 * method, so writeHeader must run before createValidator for each document. CompositeValidator
 * annotations recurse into the nested class and add more validation sets to the same document.
 */
package com.rsa.ims.common.validation.impl;

import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.DateFormatValidator;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.common.validation.NameValuePairValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.NumberRangeValidator;
import com.rsa.ims.common.validation.RegexValidator;
import com.rsa.ims.common.validation.StringValidator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Not thread-safe: each run mutates the three fields below, so one instance handles one generation
 * run at a time.
 */
public class GenerateValidators {

    /**
     * Message keys mapped to texts; it is recreated per package and collects labels and failure
     * messages from every command in that package.
     */
    private Properties bundle;
    /**
     * DOM document for the command currently being processed; it is replaced for each command in
     * generateValidators.
     */
    private Document xmldoc;
    /**
     * The validation-root element of xmldoc; new validation-set elements, including nested and
     * iterator sets, are appended here.
     */
    private Element root;

    private Map<String, List<String>> getCommands(String path) {

        // The extra 1 also strips the separator after the root path, so for path "/out" and parent
        // "/out/com/acme" the key becomes "com/acme".
        int prefixLength = path.length() + 1;
        File dir = new File(path);

        Map<String, List<String>> commands = new HashMap<String, List<String>>();

        populateCommands(prefixLength, dir, commands);

        return commands;
    }

    /**
     * Recurses depth-first, adding each matching file to the list for its parent directory
     * relative to the root.
     */
    private void populateCommands(int prefixLength, File f,
                                  Map<String, List<String>> commands) {

        if (f.isDirectory()) {
            File[] files = f.listFiles();

            // listFiles can return null (for example on an I/O error), which the loop condition
            // treats as an empty directory.
            for (int i = 0; files != null && i < files.length; i++) {
                populateCommands(prefixLength, files[i], commands);
            }
        } else {
            String name = f.getName();

            if (name.endsWith("Command.class")) {
                // The key is the directory path relative to the root, which generateValidators
                // later turns into a package name.
                String key = f.getParent().substring(prefixLength);
                List<String> d = commands.get(key);

                if (d == null) {
                    d = new LinkedList<String>();
                }

                // Stores the simple class name without ".class", e.g. "FooCommand.class" becomes
                // "FooCommand".
                d.add(name.substring(0, name.length() - ".class".length()));
                commands.put(key, d);
            }
        }
    }

    /**
     * Builds a readable label by inserting a space before each uppercase letter that follows a
     * non-uppercase character; for example "UserID" gives "User ID", because 'I' follows 'r' but
     * 'D' follows 'I'.
     */
    private static String deriveLabel(String name) {

        int nLen = name.length();
        StringBuilder buf = new StringBuilder(nLen + 5);

        for (int i = 0; i < nLen; i++) {
            char c = name.charAt(i);

            if (i > 0 && c >= 'A' && c <= 'Z') {
                char p = name.charAt(i - 1);

                // No space is added inside a run of capitals, so acronyms stay together.
                if (p < 'A' || p > 'Z') {
                    buf.append(' ');
                }
            }

            buf.append(c);
        }

        return buf.toString();
    }

    /**
     * Creates the validation-root element, appends it as the document's root, and returns it for
     * use as the root field.
     */
    private Element writeHeader(String packageName) throws IOException {

        Element validation = xmldoc.createElement("validation-root");

        validation.setAttribute("namespace", packageName);
        validation.setAttribute("default-resource", "resources");

        xmldoc.appendChild(validation);

        Element incOrg = xmldoc.createElement("include");

        incOrg.setAttribute("file", "org/iscreen/validators.xml");
        validation.appendChild(incOrg);

        Element incCom = xmldoc.createElement("include");

        incCom.setAttribute("file", "com_rsa_ims_validators.xml");
        validation.appendChild(incCom);

        Element resources = xmldoc.createElement("resource");

        resources.setAttribute("id", "resources");

        Element resource = xmldoc.createElement("resource-file");

        // The resource file name matches the properties file written by createConstraintsFile,
        // e.g. package "com.acme" yields "com_acme_messages".
        resource.setAttribute("file", packageName.replace('.', '_') +
                                      "_messages");
        resources.appendChild(resource);
        validation.appendChild(resources);

        return validation;
    }

    /**
     * Writes the use-validator element shared by every annotation kind and records its label under
     * keyPrefix + "label". For a property "UserName" the mapping is "userName". Array properties
     * are routed through an iterating validation set named mapping + "Iterator", so the returned
     * element sits in that set instead of in parent.
     */
    private Element writeLabelReferenceAndMapping(Element parent,
                                                  String keyPrefix,
                                                  String labelVal,
                                                  String name,
                                                  String reference,
                                                  boolean array)
                                           throws IOException {

        // An empty or null label falls back to the derived label, so "UserName" gets "User Name".
        if (labelVal == null || "".equals(labelVal)) {
            labelVal = deriveLabel(name);
        }

        bundle.put(keyPrefix + "label", labelVal);

        // Lowercases only the first character to form the property name used in the mapping and
        // iterator ids.
        String mapping = Character.toLowerCase(name.charAt(0)) +
                         name.substring(1);

        if (array) {

            // Reuses the iterator set when an earlier annotation on the same array property
            // already created it, so several validators on one array share a single iterating set.
            Element vsArray = findIteratorSet(parent, mapping + "Iterator");

            // First annotation on this array property: a use-validation-set that iterates the
            // property's elements without stopping at the first failure, plus the matching
            // validation-set appended at the root.
            if (vsArray == null) {
                Element useValArray = xmldoc.createElement("use-validation-set");

                useValArray.setAttribute("ref", mapping + "Iterator");
                useValArray.setAttribute("map", mapping);
                useValArray.setAttribute("iterate", "true");
                useValArray.setAttribute("fail-fast", "false");
                parent.appendChild(useValArray);

                vsArray = xmldoc.createElement("validation-set");

                vsArray.setAttribute("id", mapping + "Iterator");
                root.appendChild(vsArray);
            }
            // From here the validator is added inside the iterator set instead of the caller's
            // set.
            parent = vsArray;
        }

        Element useVal = xmldoc.createElement("use-validator");

        useVal.setAttribute("ref", reference);
        parent.appendChild(useVal);

        // Only scalar properties get a mapping; inside an iterator set each element is passed to
        // the validator directly.
        if (!array) {
            Element mapEl = xmldoc.createElement("mapping");

            mapEl.setAttribute("from", mapping);
            useVal.appendChild(mapEl);
        }

        Element labelEl = xmldoc.createElement("label");

        labelEl.setAttribute("key", keyPrefix + "label");
        useVal.appendChild(labelEl);

        return useVal;
    }

    /**
     * Returns the root-level validation-set with the given id, but only if parent already holds a
     * use-validation-set referencing it; otherwise returns null.
     */
    private Element findIteratorSet(Element parent, String id) {

        Node n;

        // Leaves n on the matching reference, or null when parent has none.
        for (n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "use-validation-set".equals(n.getNodeName()) &&
                id.equals(((Element)n).getAttribute("ref"))) {
                break;
            }
        }

        // When the reference was found, searches the root's children from the last one backwards,
        // since the matching set was appended to the root after its reference.
        for (n = (n == null ? null : root.getLastChild()); n != null; n = n.getPreviousSibling()) {
            if (n instanceof Element && "validation-set".equals(n.getNodeName()) &&
                id.equals(((Element)n).getAttribute("id"))) {
                return (Element)n;
            }
        }

        return null;
    }

    /**
     * Integer and boolean constraints are written as text nodes; the string overload uses CDATA so
     * values such as regexes containing '<' or '&' need no escaping.
     */
    private void writeConstraint(Element c, String property, int value)
                          throws IOException {

        Element constraint = xmldoc.createElement("constraint");

        constraint.setAttribute("property", property);
        constraint.appendChild(xmldoc.createTextNode(Integer.toString(value)));
        c.appendChild(constraint);
    }

    private void writeConstraint(Element c, String property, String value)
                          throws IOException {

        Element constraint = xmldoc.createElement("constraint");

        constraint.setAttribute("property", property);
        constraint.appendChild(xmldoc.createCDATASection(value));
        c.appendChild(constraint);
    }

    private void writeConstraint(Element c, String property, boolean value)
                          throws IOException {

        Element constraint = xmldoc.createElement("constraint");

        constraint.setAttribute("property", property);
        constraint.appendChild(xmldoc.createTextNode(Boolean.toString(value)));
        c.appendChild(constraint);
    }

    /**
     * Adds a failure element whose key points into the messages bundle and stores the message text
     * under that key; a repeated key overwrites the earlier text.
     */
    private void writeFailure(Element parent, String type, String keyPrefix,
                              String value)
                          throws IOException {

        Element failure = xmldoc.createElement("failure");

        failure.setAttribute("property", type);
        failure.setAttribute("key", keyPrefix);
        parent.appendChild(failure);
        bundle.put(keyPrefix, value);
    }

    /**
     * Each writeXxxValidator method casts the annotation to its type, writes the shared label,
     * reference and mapping part, then adds its own constraints and failure messages.
     */
    private void writeDateFormatValidator(Element parent, Annotation annotation,
                                          String name, String keyPrefix,
                                          boolean array)
                                   throws IOException {

        DateFormatValidator anno = (DateFormatValidator)annotation;

        if (anno.format() == null) {
            throw new InvalidObjectException("Invalid date format annotation: " +
                                             annotation + ", on method: set" +
                                             name + ". Date format is not " +
                                             "specified");
        }

        Element useVal = writeLabelReferenceAndMapping(parent, keyPrefix,
                                                       anno.properties()
                                                           .label(), name,
                                                       anno.reference(), array);

        // Emits format and lenient constraints and one default failure under the key suffix
        // "dateFormat".
        writeConstraint(useVal, "format", anno.format());
        writeConstraint(useVal, "lenient", anno.lenient());
        writeFailure(useVal, "defaultFailure", keyPrefix + "dateFormat",
                     anno.defaultFailureMsg());
    }

    private void writeGUIDValidator(Element parent, Annotation annotation,
                                    String name, String keyPrefix,
                                    boolean array)
                             throws IOException {

        GUIDValidator anno = (GUIDValidator)annotation;

        Element useVal = writeLabelReferenceAndMapping(parent, keyPrefix,
                                                       anno.properties()
                                                           .label(), name,
                                                       anno.reference(), array);

        // The allowNull constraint is written alongside separate failures for null and for
        // malformed GUID values.
        writeConstraint(useVal, "allowNull", anno.allowNull());
        writeFailure(useVal, "nullFailure", keyPrefix + "null",
                     anno.nullFailureMsg());
        writeFailure(useVal, "guidFailure", keyPrefix + "invalidGUID",
                     anno.guidFailureMsg());
    }

    private void writeNullValidator(Element parent, Annotation annotation,
                                    String name, String keyPrefix,
                                    boolean array)
                             throws IOException {

        NullValidator anno = (NullValidator)annotation;

        Element useVal = writeLabelReferenceAndMapping(parent, keyPrefix,
                                                       anno.properties()
                                                           .label(), name,
                                                       anno.reference(), array);

        writeFailure(useVal, "defaultFailure", keyPrefix + "null",
                     anno.defaultFailureMsg());
    }

    /**
     * Writes a number-range validator; minimum and maximum are each optional, depending on the
     * sentinel checks below.
     */
    private void writeNumberRangeValidator(Element parent, Annotation annotation,
                                           String name, String keyPrefix,
                                           boolean array)
                                    throws IOException {

        NumberRangeValidator anno = (NumberRangeValidator)annotation;

        Element useVal = writeLabelReferenceAndMapping(parent, keyPrefix,
                                                       anno.properties()
                                                           .label(), name,
                                                       anno.reference(), array);

        // A minimum equal to Integer.MAX_VALUE produces no minimumValue constraint.
        if (anno.minimumValue() < Integer.MAX_VALUE) {
            writeConstraint(useVal, "minimumValue", anno.minimumValue());
        }

        // A maximum equal to Integer.MIN_VALUE produces no maximumValue constraint.
        if (anno.maximumValue() > Integer.MIN_VALUE) {
            writeConstraint(useVal, "maximumValue", anno.maximumValue());
        }

        writeFailure(useVal, "rangeFailure", keyPrefix + "numberOutOfRange",
                     anno.rangeFailureMsg());
        writeFailure(useVal, "invalidNumberFailure", keyPrefix + "invalidNumber",
                     anno.invalidNumberFailure());
    }

    /**
     * Writes a regex validator with regex and allowNull constraints and a single failure under the
     * key suffix "regex".
     */
    private void writeRegexValidator(Element parent, Annotation annotation,
                                     String name, String keyPrefix,
                                     boolean array)
                              throws IOException {

        RegexValidator anno = (RegexValidator)annotation;

        if (anno.regex() == null) {
            throw new InvalidObjectException("Invalid regex annotation: " +
                                             annotation + ", on method: set" +
                                             name + ". Regex format is not " +
                                             "specified");
        }

        Element useVal = writeLabelReferenceAndMapping(parent, keyPrefix,
                                                       anno.properties()
                                                           .label(), name,
                                                       anno.reference(), array);

        writeConstraint(useVal, "regex", anno.regex());
        writeConstraint(useVal, "allowNull", anno.allowNull());

        writeFailure(useVal, "defaultFailure", keyPrefix + "regex",
                     anno.defaultFailureMsg());
    }

    /**
     * Writes length constraints plus three failures: too short, too long, and null.
     */
    private void writeStringValidator(Element parent, Annotation annotation,
                                      String name, String keyPrefix,
                                      boolean array)
                               throws IOException {

        StringValidator anno = (StringValidator)annotation;

        Element useVal = writeLabelReferenceAndMapping(parent, keyPrefix,
                                                       anno.properties()
                                                           .label(), name,
                                                       anno.reference(), array);

        // As with number ranges, Integer.MAX_VALUE and Integer.MIN_VALUE act as markers that omit
        // the minLength and maxLength constraints.
        if (anno.minimumLength() < Integer.MAX_VALUE) {
            writeConstraint(useVal, "minLength", anno.minimumLength());
        }

        if (anno.maximumLength() > Integer.MIN_VALUE) {
            writeConstraint(useVal, "maxLength", anno.maximumLength());
        }

        writeFailure(useVal, "minLengthFailure", keyPrefix +
                                                 "minLength",
                     anno.minLengthFailureMsg());
        writeFailure(useVal, "maxLengthFailure", keyPrefix + "maxLength",
                     anno.maxLengthFailureMsg());
        writeFailure(useVal, "nullFailure", keyPrefix + "null",
                     anno.nullFailureMsg());
    }

    /**
     * Writes a name/value-pair validator; the constraint and failure names match the setters of
     * NameValuePairValidatorImpl, which receives them as properties.
     */
    private void writeNameValuePairValidator(Element parent,
                                             Annotation annotation,
                                             String name, String keyPrefix,
                                             boolean array)
                                      throws IOException {

        NameValuePairValidator anno = (NameValuePairValidator)annotation;

        Element useVal = writeLabelReferenceAndMapping(parent, keyPrefix,
                                                       anno.properties()
                                                           .label(), name,
                                                       anno.reference(), array);

        // Name and value constraints are written only when present; the flag and regex constraints
        // below are always written.
        if (anno.name() != null) {
            writeConstraint(useVal, "name", anno.name());
        }

        if (anno.value() != null) {
            writeConstraint(useVal, "value", anno.value());
        }

        writeConstraint(useVal, "allowNull", anno.allowNull());
        writeConstraint(useVal, "allowNullName", anno.allowNullName());
        writeConstraint(useVal, "allowNullValue", anno.allowNullValue());
        writeConstraint(useVal, "nameRegex", anno.nameRegex());
        writeConstraint(useVal, "valueRegex", anno.valueRegex());

        writeFailure(useVal, "nullFailure", keyPrefix + "null",
                     anno.nullFailureMsg());
        writeFailure(useVal, "nameNullFailure", keyPrefix + "nameNull",
                     anno.nameNullFailureMsg());
        writeFailure(useVal, "valueNullFailure", keyPrefix + "valueNull",
                     anno.valueNullFailureMsg());
        writeFailure(useVal, "invalidObjectFailure", keyPrefix + "invalidObject",
                     anno.invalidObjectMsg());
        writeFailure(useVal, "nameFailure", keyPrefix + "name",
                     anno.nameFailureMsg());
        writeFailure(useVal, "valueFailure", keyPrefix + "value",
                     anno.valueFailureMsg());
    }

    /**
     * References the nested class's validation set by the property name, which createValidator
     * also uses as that set's id; arrays are iterated element by element and a null property is
     * allowed.
     */
    private void writeCompositeValidator(Element parent, String name,
                                         boolean array)
                                  throws IOException {

        Element useValidatorSet = xmldoc.createElement("use-validation-set");

        useValidatorSet.setAttribute("ref", name);
        useValidatorSet.setAttribute("map", name);
        useValidatorSet.setAttribute("allowNull", "true");

        if (array) {
            useValidatorSet.setAttribute("iterate", "true");
        }

        parent.appendChild(useValidatorSet);
    }

    /**
     * Gathers public, non-static set/get/is methods that carry at least one of the known validator
     * annotations. Setters must take exactly one parameter. Getters and is-methods must not return
     * void. Setters and getters fill in type, which later names the nested class of a CompositeValidator.
     */
    private List<MethodInformation> getMethodAnnotations(Class c) {

        List<MethodInformation> list = new LinkedList<MethodInformation>();
        // getDeclaredMethods covers only methods declared in this class, so annotated methods
        // inherited from a superclass are not collected.
        Method[] methods = c.getDeclaredMethods();
        // type is declared outside the loop; each setter or getter below sets it from its
        // parameter or return type.
        String type = null;

        if (methods == null || methods.length < 1) {
            return list;
        }

        for (Method m : methods) {

            boolean array = false;
            String name = m.getName();
            int modifiers = m.getModifiers();

            // Static, non-public, and non-accessor methods are skipped before their annotations
            // are examined.
            if (Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers) ||
                !(name.startsWith("set") || name.startsWith("get") ||
                  name.startsWith("is"))) {
                continue;
            }

            Annotation annotations[] = m.getDeclaredAnnotations();

            if (annotations == null || annotations.length < 1) {
                continue;
            }
            
            List<Annotation> list2 = null;

            // Keeps only the known validator annotations, in declaration order; other annotations
            // on the same method are ignored.
            for (Annotation a : annotations) {

                if (a instanceof DateFormatValidator ||
                    a instanceof GUIDValidator ||
                    a instanceof NullValidator ||
                    a instanceof NumberRangeValidator ||
                    a instanceof RegexValidator ||
                    a instanceof StringValidator ||
                    a instanceof CompositeValidator ||
                    a instanceof NameValuePairValidator) {

                    if (list2 == null) {
                        list2 = new LinkedList<Annotation>();
                    }

                    list2.add(a);
                }
            }

            // A method with annotations but none of the known validator types contributes nothing.
            if (list2 == null) {
                continue;
            }

            if (name.startsWith("set")) {
                Class parameterType[] = m.getParameterTypes();

                if (parameterType.length != 1) {
                    continue;
                }

                System.out.println(parameterType[0]);

                // A JVM class name such as "[Lcom.acme.Item;" or "[I"; Class.forName later accepts
                // this form for CompositeValidator.
                type = parameterType[0].getName();

                // JVM names of array classes start with '[', which marks the property as an array.
                if (parameterType[0].getName().startsWith("[")) {
                    array = true;
                }
            } else {
                Class returnType =  m.getReturnType();

                type = returnType.getName();

                // type is assigned before this check, but a skipped void method adds no entry, so
                // the value is not used.
                if (returnType.getName().equals("void")) {
                    continue;
                }

                if (returnType.getName().startsWith("[")) {
                    array = true;
                }
            }

            // Strips the accessor prefix, so "isActive" and "setActive" both yield the property
            // name "Active".
            if (name.startsWith("is")) {
                name = name.substring(2);
            } else {
                name = name.substring(3);
            }

            MethodInformation info = new MethodInformation();

            info.name = name;
            info.annotations = list2;
            info.array = array;
            info.type = type;
            list.add(info);
        }

        return list;
    }

    /**
     * Handles one package: bundle is reset once per package, while xmldoc and root are reset for
     * each command.
     */
    private void generateValidators(String dir, String packageDir,
                                    List<String> commands)
                             throws IOException, ClassNotFoundException {

        // Turns the relative directory into a package name, e.g. "com/acme" on a '/' separator
        // becomes "com.acme".
        String packageName = packageDir.replace(File.separatorChar, '.');
        bundle = new Properties();

        for (String cmd : commands) {

            xmldoc = new DocumentImpl();
            root = writeHeader(packageName);

            // Files are written only when the command has at least one validator annotation;
            // otherwise createValidator prints a warning and returns false.
            if (createValidator(packageName + "." + cmd, cmd, null)) {
                createConstraintsFile(dir, packageDir, packageName, cmd);
            }
        }
    }

    /**
     * Writes two files: the package's messages properties at the top of dir, and the command's XML
     * at dir/packageDir/<command>_validators.xml.
     */
    private void createConstraintsFile(String dir, String packageDir,
                                       String packageName, String command)
                                throws FileNotFoundException, IOException {

        // All commands in a package share this file name, so each write replaces it with the
        // bundle accumulated so far; the last command's write holds every key from the package.
        OutputStream bundleOS = new FileOutputStream(dir + File.separator +
                                                     packageName.replace('.', '_')
                                                     + "_messages.properties");

        try {
            bundle.store(bundleOS,
                         "Validation messages for commands in package: " +
                         packageName);
        } finally {
            // A failure while closing is ignored, so only a store or serialize failure propagates.
            try {
                bundleOS.close();
            } catch (IOException ex) {}
        }

        // Serializes as indented UTF-8 XML, indenting by one space per level.
        OutputFormat format = new OutputFormat("XML", "UTF-8", true);

        format.setIndent(1);
        format.setIndenting(true);

        OutputStream xmlOS = new FileOutputStream(dir + File.separator +
                                                  packageDir + File.separator +
                                                  command + "_validators.xml");

        XMLSerializer serializer = new XMLSerializer(xmlOS, format);

        try {
            serializer.serialize(xmldoc.getDocumentElement());
        } finally {
            try {
                xmlOS.close();
            } catch (IOException ex) {}
        }
    }

    /**
     * Entry point for one run: discovers all command classes under dir and processes them package
     * by package in HashMap order.
     */
    private void generateValidators(String dir)
                             throws IOException, ClassNotFoundException {

        Map<String, List<String>> commands = getCommands(dir);
        Set<String> keys = commands.keySet();

        for (String key : keys) {
            generateValidators(dir, key, commands.get(key));
        }
    }

    /**
     * Expects exactly one argument, the directory of compiled classes; any failure prints the
     * stack trace and exits with status 1. The classes must also be loadable by name on the
     * classpath.
     */
    public static void main(String args[]) {

        if (args.length != 1) {
            System.out.println("Usage: java GenerateValidators <target directory>");
            System.exit(1);
        }

        GenerateValidators gc = new GenerateValidators();

        try {
            gc.generateValidators(args[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Adds a validation-set with the given id to root and fills it from the annotated methods of
     * className. excluded lists property names, taken from an enclosing CompositeValidator, whose
     * GUID and Null validators are skipped; null excludes nothing. Returns false when the class
     * has no validator annotations.
     */
    private boolean createValidator(String className, String id, List excluded)
                             throws ClassNotFoundException, IOException {

        // Loading runs the class's static initializers, and fails with ClassNotFoundException if
        // it is not on the classpath.
        Class c = Class.forName(className);

        // For an array class, uses the component class.
        if (c.isArray()) {
            c = c.getComponentType();
        }

        List<MethodInformation> list = getMethodAnnotations(c);

        // Nothing is appended to the document in this case, so the caller can decide not to write
        // files.
        if (list.size() < 1) {
            System.out.println("WARNING: Command class: " + className +
                               " does not contain any validator annotations");
            return false;
        }

        // The top-level set uses the command name as id; nested sets use the property name passed
        // in by the composite branch.
        Element validationSet = xmldoc.createElement("validation-set");

        validationSet.setAttribute("id", id);
        root.appendChild(validationSet);

        for (MethodInformation info : list) {

            // Message keys are scoped by class and property, e.g. "LoginCommand.UserName." for
            // setUserName on LoginCommand, so properties of nested classes do not collide.
            String keyPrefix = c.getSimpleName() + "." + info.name + ".";

            for (Annotation a : info.annotations) {

                if (a instanceof DateFormatValidator) {
                    writeDateFormatValidator(validationSet, a, info.name,
                                             keyPrefix, info.array);
                } else if (a instanceof GUIDValidator) {
                    // Only GUID and Null validators consult the exclusion list; every other
                    // validator kind is written even for excluded properties.
                    if ((excluded != null &&
                        !excluded.contains(info.name)) || excluded == null) {
                        writeGUIDValidator(validationSet, a, info.name,
                                           keyPrefix, info.array);
                    }
                } else if (a instanceof NullValidator) {

                    if ((excluded != null &&
                         !excluded.contains(info.name)) ||
                        excluded == null) {
                        writeNullValidator(validationSet, a, info.name,
                                           keyPrefix, info.array);
                    }
                } else if (a instanceof NumberRangeValidator) {
                    writeNumberRangeValidator(validationSet, a, info.name,
                                              keyPrefix, info.array);
                } else if (a instanceof RegexValidator) {
                    writeRegexValidator(validationSet, a, info.name,
                                        keyPrefix, info.array);
                } else if (a instanceof StringValidator) {
                    writeStringValidator(validationSet, a, info.name,
                                         keyPrefix, info.array);
                } else if (a instanceof NameValuePairValidator) {
                    writeNameValuePairValidator(validationSet, a, info.name,
                                                keyPrefix, info.array);
                } else if (a instanceof CompositeValidator) {
                    // Loads the nested class from the recorded setter parameter or getter return
                    // type.
                    Class otherC = Class.forName(info.type);
		    // Same lowercase-first conversion as the mapping, so "Address" becomes "address" for
		    // both the reference and the nested set's id.
		    String prop = Character.toLowerCase(info.name.charAt(0)) +
                                  info.name.substring(1);

                    writeCompositeValidator(validationSet, prop, info.array);

                    // An empty list excludes nothing but, unlike null, still takes the contains
                    // path in the checks above.
                    List excludedList = ((CompositeValidator)a).excludeFields() != null ? 
                            Arrays.asList(((CompositeValidator)a).excludeFields()) :
                            new ArrayList(); 

                    // Recurses into the nested class; its validation-set and message keys go into
                    // the same document and bundle. The return value is not checked.
                    createValidator(otherC.getName(), prop, excludedList);
                }
            }
        }

        // Reached when at least one annotated method was found, even if every validator was
        // excluded.
        return true;
    }

    /**
     * Per-method record collected by getMethodAnnotations: the property name without accessor
     * prefix, its validator annotations, whether its type is an array, and the JVM type name used
     * to load composite classes.
     */
    private class MethodInformation {
        public String name;
        public List<Annotation> annotations;
        public boolean array;
        public String type;
    }
}
