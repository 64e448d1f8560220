/*
 * Generates C# source from a C# web service proxy file and from Java classes.
 * splitCsharpProxyClasses cuts the proxy into per-class header and body text, stores it in the
 * shared classesMap and collects the leading lines as imports. renameConflicts then rewrites type
 * names in headers and bodies against that map, and writeCSharpFiles appends each class to a file
 * named after its namespace. Public static fields of Java classes are written as C# constants to
 * constants.cs; these classes are found by scanning compiled classes under the Java path for
 * IMSConstantsDefinition, or are named on the command line. Plain proxy classes with a package
 * also get their Java constants merged into their headers while they are split, and process runs
 * these steps in this order.
 */
package com.rsa.webservice.tool;

import com.rsa.common.IMSConstantsDefinition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GenerateCSharpCode {

    /**
     * Captures the type name inside each typeof(...) in a class header; renameHeader swaps it for
     * the mapped class's C# name.
     */
    private static final Pattern TYPEOF_MATCH = Pattern
            .compile("typeof\\((\\w+)\\)");
    /**
     * Groups: 1 is "partial class ", 2 the class name, 3 the whole " : Base" part and 4 the base
     * name; renameHeader rebuilds the declaration from them.
     */
    private static final Pattern CLASS_MATCH = Pattern
            .compile("(partial class )(\\w+)( : (\\w+))?+ \\{");
    private static final String CLASS_DELIMITER = "partial class";
    private static final String ENUM_DELIMETER = "public enum";
    private static final String NAME_SPACE_DELIM = "Namespace=\"http://";
    private static final String TYPE_NAME_DELIM = "TypeName=\"";
    /**
     * Proxy lines that match, a SoapIncludeAttribute naming a type ending in Exception plus
     * optional digits, are dropped while splitting and never reach any output.
     */
    private static final Pattern EXCEPTION_SOAP_ATTR = Pattern
            .compile(".*\\.SoapIncludeAttribute\\(.*Exception[0-9]*\\).*");

    private final String proxyFile;
    private final String newSourcePath;
    private final String javaPath;
    /**
     * Put in front of non-array constant names merged into class headers, "_" when
     * case-insensitive was requested, so MAX becomes _MAX; constants.cs always uses no prefix.
     */
    private final String constPrefix;
    private final Set<String> constantsClasses;
    /**
     * Maps a Java class name to the field names to leave out; an empty set means the whole class
     * is skipped.
     */
    private final Map<String, Set<String>> skipConstantsClasses;

    /**
     * Every proxy line before the first "/// <remarks/>" line; it is written once, at the top of
     * each newly created .cs file.
     */
    private final StringBuffer imports = new StringBuffer();
    /**
     * Classes cut from the proxy, keyed by name; the TreeMap makes renaming and writing run in
     * name order.
     */
    private final Map<String, CSharpClass> classesMap = new TreeMap<String, CSharpClass>();
    private File srcDir = null;
    /**
     * Opened by the first constants class that is written and shared through out by all later
     * ones.
     */
    private FileOutputStream fosConstants = null;
    private PrintStream out = null;

    private GenerateCSharpCode(String proxyFile, String newSourcePath,
            String javaPath, boolean caseInsensitive, String constantsClasses,
            String skipConstantsClasses) {
        this.proxyFile = proxyFile;
        this.newSourcePath = newSourcePath;
        this.javaPath = javaPath;
        this.constPrefix = caseInsensitive ? "_" : "";
        // "a,b" gives {a, b}; an empty argument gives a set with one empty name, whose load later
        // fails and is ignored by writeConstants.
        this.constantsClasses = new HashSet<String>(Arrays.asList(constantsClasses.split(",")));
        this.skipConstantsClasses = new HashMap<String, Set<String>>();
        // Each entry is "Class" or "Class:field". Example "a.B,a.C:X,a.C:Y" gives a.B -> {} (whole
        // class skipped) and a.C -> {X, Y}.
        String[] constants = skipConstantsClasses.split(",");
        for (String string : constants) {
            String[] entry = string.split(":");
            // Entries for one class merge into one set, so a class listed both bare and with a
            // field skips only the named fields.
            Set<String> value = this.skipConstantsClasses.get(entry[0]);
            if (value == null) {
                value = new HashSet<String>();
            }
            if (entry.length == 2) {
                value.add(entry[1]);
            }
            this.skipConstantsClasses.put(entry[0], value);
        }
    }

    public static void main(String[] args) {
        // Arguments 5 and 6 are optional, so four to six are accepted.
        if (!(args.length >= 4 && args.length <= 6)) {
            System.out
                    .println("Usage: GenerateCSharpCode proxyFile newSourcePath sourcePath case-insensitive [constantsClasses] [excludedConstantsClasses]");
            System.exit(1);
        }

        String excludedConstantsClasses = "";
        if (args.length == 6) {
            excludedConstantsClasses = args[5];
        }

        String constantsClasses = "";
        if (args.length >= 5) {
            constantsClasses = args[4];
        }
        
        new GenerateCSharpCode(args[0], args[1], args[2], Boolean
                .parseBoolean(args[3]), constantsClasses,
                excludedConstantsClasses).process();
    }

    private void process() {
        try {
            this.srcDir = new File(javaPath);

            // Order matters: renaming needs every class in classesMap, files are written from the
            // renamed text, and the scan of compiled classes starts constants.cs before the
            // classes named on the command line are appended to it.
            splitCsharpProxyClasses();
            renameConflicts();
            writeCSharpFiles();
            scanClientClasses(srcDir);

            for (String constantClass : constantsClasses) {
                writeConstants(constantClass);
            }

        } catch (Exception e) {
            // Any failure ends the run with exit status 1; files already written are left as they
            // are.
            e.printStackTrace();
            System.exit(1);
        }
    }

    private void renameConflicts() {
        for (CSharpClass csc : classesMap.values()) {
            renameHeader(csc);
            renameBody(csc);
        }
    }

    /**
     * Rewrites the typeof(...) references and the class declaration in the header to the names
     * other classes are written under.
     */
    private void renameHeader(CSharpClass csc) {

        Matcher matcher = TYPEOF_MATCH.matcher(csc.getHeader());
        if (matcher.find()) {
            // appendReplacement copies the text between matches, so names without a map entry are
            // put back unchanged via "$0".
            StringBuffer buffer = new StringBuffer(csc.getHeader().length());
            do {
                String typeName = matcher.group(1);
                CSharpClass replace = classesMap.get(typeName);
                if (replace != null) {
                    matcher.appendReplacement(buffer, "typeof("
                            + replace.getCsharpName() + ")");
                } else {
                    matcher.appendReplacement(buffer, "$0");
                }
            } while (matcher.find());
            matcher.appendTail(buffer);
            csc.setHeader(buffer.toString());
        }

        // Reads the header again so the declaration match sees the typeof changes just made.
        Matcher classMatcher = CLASS_MATCH.matcher(csc.getHeader());
        if (classMatcher.find()) {
            StringBuffer buffer = new StringBuffer(csc.getHeader().length());
            String className = classMatcher.group(2);
            CSharpClass replaceClass = null;
            if (className != null) {
                replaceClass = classesMap.get(className);
            }

            String extendsClass = classMatcher.group(4);
            CSharpClass replaceExtendsClass = null;
            if (extendsClass != null) {
                replaceExtendsClass = classesMap.get(extendsClass);
            }

            // A class that had a TypeName attribute is declared under that name instead of its
            // proxy name.
            if (csc.getRealName() != null) {
                className = csc.getRealName();
            }

            // Example: "partial class Foo : Bar {" where Foo has real name FooType and Bar maps to
            // BarX becomes "partial class FooType : BarX {"; if Bar had no entry, "$3" keeps " :
            // Bar" as written. If neither name is in the map, the header stays as it is.
            String newText = null;
            if (replaceClass != null) {
                if (replaceExtendsClass == null) {
                    newText = "$1" + className + "$3 {";
                } else {
                    newText = "$1" + className + " : "
                            + replaceExtendsClass.getCsharpName() + " {";
                }
            } else if (replaceExtendsClass != null) {
                newText = "$1$2 : " + replaceExtendsClass.getCsharpName()
                        + " {";
            }
            if (newText != null) {
                classMatcher.appendReplacement(buffer, newText);
                classMatcher.appendTail(buffer);
                csc.setHeader(buffer.toString());
            }
        }

    }

    /**
     * Replaces, in the body, every other class's name with its C# name, then this class's own name
     * with its real name if it has one.
     */
    private void renameBody(CSharpClass csc) {
        String body = csc.getBody();
        for (CSharpClass replaceClass : classesMap.values()) {
            // Names are compared with != (reference identity), so only the same String object
            // counts as the class itself.
            if (csc.getName() != replaceClass.getName()) {
                Matcher matcher = replaceClass.getNameMatcher(body);
                body = matcher.replaceAll(replaceClass.getCsharpName());
            }
        }
        if (csc.getRealName() != null) {
            Matcher matcher = csc.getNameMatcher(body);
            body = matcher.replaceAll(csc.getRealName());
        }
        csc.setBody(body);
    }

    /**
     * Appends each class to "<namespace>.cs", or to "noNameSpace.cs" when it has none, under
     * newSourcePath, each class inside its own namespace block.
     */
    private void writeCSharpFiles() throws IOException {
        for (CSharpClass csc : classesMap.values()) {
            try {
                String namespace = csc.getNamespace();
                
                String fileName = (namespace != null ? namespace : "noNameSpace")+ ".cs";
                File file = new File(newSourcePath + File.separator + fileName);
                // Checked before opening, since opening in append mode creates the file; only a
                // new file gets the imports. Because the stream appends, rerunning into the same
                // directory adds the classes again after the old text.
                boolean isNew = !file.exists(); 
                // If the file cannot be opened, the FileNotFoundException is ignored and this
                // class is not written.
                FileOutputStream fos = new FileOutputStream(file, true);
                StringBuffer buffer = new StringBuffer();
                if (isNew) {
                    buffer.append(imports);
                }
                if (namespace != null) {
                    buffer.append("\nnamespace " + namespace).append("\n{\n");
                }
                
                buffer.append(csc.getHeader()).append(csc.getBody());
                if (namespace != null) {
                    buffer.append("\n}\n\n");
                }
                // getBytes uses the platform default charset.
                fos.write(buffer.toString().getBytes());
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
            }
        }
    }

    /**
     * Reads the proxy line by line and cuts it into CSharpClass objects: header lines up to and
     * including the declaration, then body lines until the braces balance.
     */
    private void splitCsharpProxyClasses() throws IOException {

        BufferedReader br = new BufferedReader(new FileReader(proxyFile));
        String line = null;
        boolean startDoc = false, seenDoc = false, offClass = false, onClass = false;
        int bracketCount = 0;

        StringBuffer headerBuffer = new StringBuffer();
        StringBuffer bodyBuffer = new StringBuffer();
        CSharpClass newClass = null;
        String packageName = null;
        String className = null;

        while ((line = br.readLine()) != null) {
            Matcher match = EXCEPTION_SOAP_ATTR.matcher(line);
            if (match.matches()) {
                continue;
            }
            // Until the first "/// <remarks/>" line every line is taken as imports; after it,
            // seenDoc stays true for the rest of the file.
            if (!startDoc && line.trim().equals("/// <remarks/>")) {
                startDoc = true;
                seenDoc = true;
            } else {
                if (!seenDoc) {
                    imports.append(line).append('\n');
                    continue;
                }
            }

            if (!onClass) {
                headerBuffer.append(line).append('\n');
                // Example: namespace value "c.b.a" becomes package "a.b.c"; the value ends at the
                // next double quote.
                int index = line.indexOf(NAME_SPACE_DELIM);
                if (index != -1) {
                    index += NAME_SPACE_DELIM.length();
                    int endIndex = line.indexOf('\"', index);
                    packageName = getPackage(line.substring(index, endIndex));
                }
                // A TypeName attribute gives the name the class is really written under.
                int typeIndex = line.indexOf(TYPE_NAME_DELIM);
                if (typeIndex != -1) {
                    typeIndex += TYPE_NAME_DELIM.length();
                    int endIndex = line.indexOf('\"', typeIndex);
                    className = line.substring(typeIndex, endIndex);
                }
                // The declaration line belongs to the header, and because onClass is set here, its
                // brace is counted below in the same pass.
                if (line.indexOf(CLASS_DELIMITER) != -1) {
                    newClass = parseClassInfo(headerBuffer, line,
                            CLASS_DELIMITER, className, packageName, true);
                    headerBuffer = new StringBuffer();
                    onClass = true;
                } else if (line.indexOf(ENUM_DELIMETER) != -1) {
                    newClass = parseClassInfo(headerBuffer, line,
                            ENUM_DELIMETER, className, packageName, false);
                    headerBuffer = new StringBuffer();
                    onClass = true;
                }
            } else {
                bodyBuffer.append(line).append('\n');
            }

            // Counting is per line: a line with any "{" adds one and any "}" subtracts one,
            // however many there are. Example: "public partial class A {" -> 1, "int x;" -> 1, "}"
            // -> 0, which stores A.
            if (onClass) {
                if (hasOpeningBrace(line)) {
                    bracketCount++;
                }
                if (hasClosingBrace(line)) {
                    bracketCount--;
                    if (bracketCount == 0) {
                        offClass = true;
                    }
                }
                if (offClass) {
                    if (newClass != null) {
                        newClass.setBody(bodyBuffer.toString());
                        classesMap.put(newClass.getName(), newClass);
                    }
                    // Resetting className and packageName keeps one class's attributes from
                    // carrying into the next; text after the last class never completes a class
                    // and is not stored.
                    startDoc = false;
                    onClass = false;
                    offClass = false;
                    headerBuffer = new StringBuffer();
                    bodyBuffer = new StringBuffer();
                    className = null;
                    packageName = null;
                }
            }
        }
    }

    /**
     * Builds a CSharpClass from the declaration line and the collected header, deriving its
     * namespace, Java name and header text.
     */
    private CSharpClass parseClassInfo(StringBuffer headerBuffer, String line,
            String delimiter, String realName, String packageName,
            boolean isClass) throws IllegalArgumentException {
        // The name runs from the delimiter to " :" (base class) or " {", or else to the end of the
        // line. Example: "public partial class Foo : Bar {" gives "Foo".
        int index = line.indexOf(delimiter);
        int endIndex = line.indexOf(" :");
        if (endIndex == -1) {
            endIndex = line.indexOf(" {");
        }
        if (endIndex == -1) {
            endIndex = line.length();
            System.out
                    .println("Warning: Unexpected unterminated class name: "
                            + line);
        }
        String className = line.substring(index + delimiter.length(), endIndex)
                .trim();
        String path = "";
        // A header carrying WebServiceBindingAttribute marks the service binding class, which gets
        // no merged constants.
        boolean isGroundRoot = headerBuffer
                .indexOf("System.Web.Services.WebServiceBindingAttribute") != -1;
        CSharpClass javaClass = new CSharpClass(className, realName,
                isGroundRoot);
        // This one namespace value maps to no namespace, like a missing one, and so to no Java
        // package prefix.
        if ("org/xml-soap.apache.xml".equals(packageName)) {
            javaClass.setNamespace(null);
        } else if (packageName != null) {
            javaClass.setNamespace(packageName.replaceAll("\\.internal", ""));
            path = packageName + '.';
        } else {
            javaClass.setNamespace(null);
        }
        if (realName != null) {
            javaClass.setJavaName(path + realName);
        } else {
            javaClass.setJavaName(path + className);
        }

        // Only plain classes with a package get constants from the matching Java class. They are
        // appended after the declaration line, so they land after its opening brace when the brace
        // is on that line.
        if (!isGroundRoot && isClass && path.length() > 0) {
            headerBuffer.append(mergeConstants("    ", constPrefix,
                    javaClass.getJavaName()));
        }

        if (realName != null) {
            // strip the TypeName attribute declarations from the header
            String header = headerBuffer.toString().replaceAll(
                    "TypeName=.*, ", "");
            javaClass.setHeader(header);
        } else {
            javaClass.setHeader(headerBuffer.toString());
        }
        return javaClass;
    }

    /**
     * Any brace character counts, including one inside a string literal or comment.
     */
    private boolean hasOpeningBrace(String line) {
        return line.indexOf("{") != -1;
    }

    private boolean hasClosingBrace(String line) {
        return line.indexOf("}") != -1;
    }

    /**
     * Reverses the dot-separated parts: "c.b.a" -> "a.b.c"; a value without dots comes back
     * unchanged.
     */
    private String getPackage(String value) {
        String[] array = value.split("\\.");
        String p = "";
        for (int i = array.length - 1; i >= 0; i--) {
            p += array[i];
            if (i > 0) {
                p += ".";
            }
        }
        return p;
    }

    /**
     * Loads javaName by reflection and renders each public static field of a supported type as one
     * C# declaration line, using indent and constPrefix.
     */
    private String mergeConstants(String indent, String constPrefix,
            String javaName) throws IllegalArgumentException {
        try {
            // Passing false skips static initialization here, but reading field values later
            // through Field.get initializes the class.
            Class<?> clazz = Class.forName(javaName, false, getClass()
                    .getClassLoader());
            Set<String> skipFields = this.skipConstantsClasses.get(javaName);
            // An empty skip set means the whole class was excluded.
            if (skipFields != null && skipFields.isEmpty()) {
                return "";
            }
            StringBuffer buffer = new StringBuffer();
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                if (skipFields == null || !skipFields.contains(field.getName())) {
                    int mod = field.getModifiers();
                    if (Modifier.isPublic(mod)
                            && Modifier.isStatic(mod)) {
                        addPrimitives(indent, constPrefix, buffer, field);
                    }
                }
            }
            return buffer.toString();
        } catch (Exception e) {
            // Any failure, including one partway through the fields, drops all text for this class
            // and prints a message.
            System.out.println("Unable to load class " + javaName + ": " + e);
            return "";
        }
    }

    private void addPrimitives(String indent, String constPrefix,
            StringBuffer buffer, Field field) throws IllegalArgumentException,
            IllegalAccessException, UnsupportedEncodingException {
        if (field.get(null) == null) {
            return; // null values are skipped
        }

        // constant returns "" for unsupported field types, which are then left out.
        String constant = constant(field, constPrefix);
        if (constant.length() > 0) {
            buffer.append(indent).append("public static ").append(constant)
                    .append(";\n");
        }
    }

    /**
     * Example: int MAX = 5 with prefix "_" gives "int _MAX = 5"; float F = 1.5f gives "float F =
     * 1.5f"; String S = "x" gives string S = "x" with the quotes added.
     */
    private String constant(Field field, String constPrefix)
            throws IllegalArgumentException, IllegalAccessException,
            UnsupportedEncodingException {
        String type = getConstantType(field);
        if (type.length() == 0) {
            return "";
        }

        String features = "";
        Object value = field.get(null);
        // A char that isShort flags is written as its numeric value, typed short; other chars are
        // quoted. Char arrays are always quoted element by element.
        if ("char".equals(type) && !field.getType().isArray()) {
            if (isShort(field.getChar(null))) {
                type = "short";
                value = (short) field.getChar(null);
            } else {
                features += "'";
            }
        } else if ("string".equals(type)) {
            features += "\"";
        }

        // Array names never get constPrefix, and float array elements get no "f" suffix.
        if (field.getType().isArray()) {
            return type + "[] " + field.getName() + " = "
                    + constructArray(toObjectArray(value), features);
        } else {
            return type + " " + constPrefix + field.getName() + " = "
                    + features + value + features
                    + ("float".equals(type) ? "f" : "");
        }
    }

    /**
     * Maps the field's type, or an array's element type, to a C# keyword; byte maps to sbyte since
     * both are signed. Arrays of arrays, wrapper types and other objects give "".
     */
    private String getConstantType(Field field) throws IllegalArgumentException {
        Class<?> type = field.getType();
        if (type.isArray()) {
            type = type.getComponentType();
        }
        if (type.equals(int.class)) {
            return "int";
        } else if (type.equals(String.class)) {
            return "string";
        } else if (type.equals(byte.class)) {
            return "sbyte";
        } else if (type.equals(boolean.class)) {
            return "bool";
        } else if (type.equals(long.class)) {
            return "long";
        } else if (type.equals(double.class)) {
            return "double";
        } else if (type.equals(float.class)) {
            return "float";
        } else if (type.equals(short.class)) {
            return "short";
        } else if (type.equals(char.class)) {
            return "char";
        }
        return "";
    }

    /**
     * Example: {1, 2} gives "{1,2}", a String array {a, b} gives {"a","b"} with quotes, and an
     * empty array gives "{}"; the last comma is cut.
     */
    private String constructArray(Object[] values, String features)
            throws IllegalArgumentException {
        StringBuffer ret = new StringBuffer();
        ret.append("{");
        if (values.length > 0) {
            for (Object value : values) {
                ret.append(features).append(value).append(features)
                        .append(',');
            }
            ret.setLength(ret.length() - 1);
        }
        ret.append("}");
        return ret.toString();
    }

    /**
     * Array.get boxes primitive elements, so int[] and String[] are handled alike.
     */
    private static Object[] toObjectArray(Object array) {
        Object[] result = new Object[Array.getLength(array)];
        for (int i = 0; i < result.length; i++) {
            result[i] = Array.get(array, i);
        }
        return result;
    }

    /**
     * Walks the directory tree and turns each .class path under srcDir into a class name: with
     * srcDir /x, /x/a/b/C.class becomes "a.b.C"; the 6 characters cut are ".class".
     */
    private void scanClientClasses(File directory) {
        if (directory.isDirectory()) {
            for (int i = 0; i < directory.listFiles().length; i++) {
                scanClientClasses(directory.listFiles()[i]);
            }
        } else {
            if (directory.getName().endsWith(".class")) {
                String absolutePath = directory.getAbsolutePath();
                int index = absolutePath.length() - 6;
                absolutePath = absolutePath.substring(srcDir.getAbsolutePath()
                        .length() + 1, index);
                String className = absolutePath.replace(File.separatorChar, '.');
                writeIMSConstants(className);
            }
        }

    }

    /**
     * Only classes assignable to IMSConstantsDefinition get written; load failures and any other
     * Throwable are ignored.
     */
    private void writeIMSConstants(String className) {
        try {
            Class<?> clazz = Class.forName(className, false, getClass()
                    .getClassLoader());
            if (IMSConstantsDefinition.class.isAssignableFrom(clazz)) {
                writeConstants(clazz);
            }
        } catch (Throwable t) {
            // keeping quiet
        }

    }

    /**
     * Used for classes named on the command line; any failure to load or write is ignored.
     */
    private void writeConstants(String className) {
        try {
            Class<?> clazz = Class.forName(className, false, getClass()
                    .getClassLoader());
            writeConstants(clazz);
        } catch (Throwable t) {
            // keeping quiet
        }
    }

    /**
     * constants.cs is created on the first call, replacing any old file, and is reused by later
     * calls.
     */
    private void writeConstants(Class<?> clazz) throws FileNotFoundException {
        if (fosConstants == null) {
            File file = new File(newSourcePath + File.separator
                    + "constants.cs");
            this.fosConstants = new FileOutputStream(file);
            this.out = new PrintStream(fosConstants);
        }
        // Eight spaces of indent and no prefix, since these lines go inside namespace and class
        // blocks.
        String constants = mergeConstants("        ", "", clazz.getName());
        if (constants.length() > 0) {
            // Each class gets its own namespace block, named after its package minus ".internal",
            // holding a partial class of its simple name, so it can join a same-named class in
            // that namespace.
            String namespacName = clazz.getPackage().getName().replaceAll(
                    "\\.internal", "");
            out.println("namespace " + namespacName + "\n{");
            out
                    .println("    public partial class "
                            + clazz.getSimpleName() + " {");
            out.println(constants);
            out.println("    }");
            out.println("}");
        }
    }

    // a char that does not survive the encoding round trip is written as a short
    private boolean isShort(char c) throws UnsupportedEncodingException,
            IllegalArgumentException {
        // Encodes with the platform default charset and decodes as UTF-8; a literal '?' also
        // yields "?", so it too is written as a short (63).
        String value = new String((c + "").getBytes(), "UTF-8");
        return value.equals("?");
    }
}
