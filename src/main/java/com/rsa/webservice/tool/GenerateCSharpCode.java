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

/**
 * Command-line tool that splits a wsdl.exe C# proxy file into one .cs file per namespace and
 * renames classes to their TypeName names. It also writes public static constants of Java classes
 * as C# partial classes.
 */
public class GenerateCSharpCode {

	private final String proxyFile;
	private final String newSourcePath;
	private final String javaPath;
	private final Set<String> constantsClasses;
	private final Map<String, Set<String>> skipConstantsClasses;
    private final StringBuffer imports = new StringBuffer();
    private final Map<String, CSharpClass> classesMap = new TreeMap<String, CSharpClass>();
    private File srcDir = null;
    private FileOutputStream fosConstants = null;
    private PrintStream p = null;

	/**
	 * @param	args[0] Path and name of wsdl.exe generated proxy output file
	 * 			args[1] Path of the output directory for the generated C# sources
	 * 			args[2] Path of the compiled class directory to scan for IMSConstantsDefinition classes
	 * 			args[3] Comma-separated list of classes to merge constants definitions into
	 * 			args[4] Comma-separated list of names of fields to exclude from merge under a class
	 */
	public static void main(String[] args) {

		// Three to five arguments; the fourth and fifth are optional and default to empty.
		if (args.length < 3 || args.length > 5) {
			System.out.println("Usage: GenerateCSharpCode proxyFile newSourcePath sourcePath [constantsClasses] [excludedConstantsClasses]");
			System.exit(1);
		}

		String excludedConsts;
		if (args.length == 5) {
			excludedConsts = args[4];
		}
		else {
			excludedConsts = "";
		}

		String consts;
		if (args.length >= 4) {
			consts = args[3];
		}
		else {
			consts = "";
		}

		GenerateCSharpCode generator =
			new GenerateCSharpCode(args[0], args[1], args[2], consts, excludedConsts);

		generator.process();
	}

	private GenerateCSharpCode(
		String proxyFile, String newSourcePath, String javaPath, String constants, String skipConstants)
	{
		this.proxyFile = proxyFile;
		this.newSourcePath = newSourcePath;
		this.javaPath = javaPath;
		// An empty constants argument gives a set holding only "", which writeConstants fails to
		// load and ignores.
		this.constantsClasses = new HashSet<String>(Arrays.asList(constants.split(",")));
		this.skipConstantsClasses = new HashMap<String, Set<String>>();

		// An empty exclusion argument still yields one entry keyed by the empty string with an
		// empty set.
		for (String skip : skipConstants.split(",")) {
			// Each entry is "Class" or "Class:field"; with more than one colon only the class part
			// is used.
			String[] parts = skip.split(":");
			Set<String> fields = this.skipConstantsClasses.get(parts[0]);
			if (fields == null) {
				fields = new HashSet<String>();
			}
			if (parts.length == 2) {
				fields.add(parts[1]);
			}
			// Entries for the same class accumulate. "Cls" alone leaves an empty set, which skips
			// all of its constants. "Cls,Cls:f" leaves {f}, which skips only f.
			this.skipConstantsClasses.put(parts[0], fields);
		}
	}

	/**
	 * The order matters. Renaming needs every class in classesMap, and files are written only
	 * after renaming. Constants are written last, into a separate file.
	 */
	private void process() {

		try {
			srcDir = new File(javaPath);

			splitCsharpProxyClasses();

			renameConflicts();

			writeCSharpFiles();

			scanClientClasses(srcDir);

			for (String cls : constantsClasses) {
				writeConstants(cls);
			}
		}
		catch (Exception process) {
			// Any failure ends the run with status 1; files already written stay on disk.
			process.printStackTrace();
			System.exit(1);
		}
	}

	private void renameConflicts() {
		for (CSharpClass cSharp : classesMap.values()) {
			renameHeader(cSharp);
			renameBody(cSharp);
		}
	}

	private static final Pattern TYPEOF_MATCH = Pattern.compile("typeof\\((\\w+)\\)");
	/**
	 * Groups: 1 is "partial class ", 2 the name, 3 " : Base" and 4 the base. For "partial class
	 * Foo : Bar {", 2 is Foo and 4 is Bar.
	 */
	private static final Pattern CLASS_MATCH =
		Pattern.compile("(partial class )(\\w+)( : (\\w+))?+ \\{");

	/**
	 * Method to rename {@link CSharpClass} headers to split nested classes
	 * that have the same name.
	 * @param process {@link CSharpClass} class
	 */
	private void renameHeader(CSharpClass process) {

		/*
		 * search for typeof references to known classes
		 */
		Matcher matcher = TYPEOF_MATCH.matcher(process.getHeader());

		// A header without any typeof reference is left as it is.
		if (matcher.find()) {

			StringBuffer result = new StringBuffer(process.getHeader().length());

			do {
				String typeName = matcher.group(1);
				CSharpClass type = classesMap.get(typeName);

				if (type != null) {
					String replacement = "typeof(" + type.getCsharpName() + ")";
					// Unknown types are written back unchanged with "$0" so appendReplacement
					// keeps the position in step.
					matcher.appendReplacement(result, replacement);
				}
				else {
					matcher.appendReplacement(result, "$0");
				}
			}
			while (matcher.find());

			matcher.appendTail(result);

			process.setHeader(result.toString());
		}

		/*
		 * the class header for this process object is modified here if it
		 * extends a class which has been split into its own class file.  This
		 * will only work for single inheritance.
		 */
		matcher = CLASS_MATCH.matcher(process.getHeader());

		if (matcher.find()) {

			StringBuffer result = new StringBuffer(process.getHeader().length());

			String typeName = matcher.group(2);
			CSharpClass type = null;
			if (typeName != null) {
				type = classesMap.get(typeName);
			}

			String baseName = matcher.group(4);
			CSharpClass base = null;
			if (baseName != null) {
				base = classesMap.get(baseName);
			}

			// With a realName the class is declared under it, but it is still keyed and looked up
			// by its generated name.
			if (process.getRealName() != null) {
				typeName = process.getRealName();
			}

			String replacement = null;

			if (type != null) {
				// "$3" keeps the original " : Base" text, or nothing when there is no base.
				if (base == null) {
					// rename the type name, keeping any inheritance as it is
					replacement = "$1" + typeName + "$3 {";
				}
				else {
					// rename both the type name and the base name
					replacement = "$1" + typeName + " : " + base.getCsharpName() + " {";
				}
			}
			else if (base != null) {
				// rename only the base name
				replacement = "$1$2 : " + base.getCsharpName() + " {";
			}

			if (replacement != null) {
				matcher.appendReplacement(result, replacement);
				// Only the first class declaration in the header is rewritten.
				matcher.appendTail(result);

				process.setHeader(result.toString());
			}
		}
	}

	/**
	 * Method to rename {@link CSharpClass} body to re-write
	 * any internal references that may or may not have to be updated as the
	 * result of renaming.
	 * @param process {@link CSharpClass} class
	 */
	private void renameBody(CSharpClass process) {

		String result = process.getBody();

		for (CSharpClass cSharp : classesMap.values()) {

			// Reference comparison of names is deliberate: each class's name string is the same
			// object used as its map key, so only the class itself is skipped here.
			if (process.getName() != cSharp.getName()) {
				// search for references to other class names
				Matcher matcher = cSharp.getNameMatcher(result);
				// Each other class's references are rewritten to its C# name in turn, so the
				// result of one replacement is seen by the next class's matcher. The order is the
				// TreeMap's sorted key order.
				result = matcher.replaceAll(cSharp.getCsharpName());
			}
		}

		// use the real name for references to this class itself
		if (process.getRealName() != null) {
			Matcher matcher = process.getNameMatcher(result);
			result = matcher.replaceAll(process.getRealName());
		}

		process.setBody(result);
	}

	private void writeCSharpFiles()
		throws IOException
	{
		for (CSharpClass cSharp : classesMap.values()) {
			try {
				String ns = cSharp.getNamespace();
				// Classes without a namespace all go to noNameSpace.cs.
				String name = ((ns != null) ? ns : "noNameSpace") +
					".cs";
				File file = new File(newSourcePath + File.separator + name);

				// Output files are opened in append mode and classes sharing a namespace go to the
				// same file; imports are written only when the file did not exist before this run,
				// so stale files from an earlier run are appended to.
				boolean writeImports = !file.exists();
				FileOutputStream fos = new FileOutputStream(file, true);
				StringBuffer buff = new StringBuffer();

				if (writeImports) {
					buff.append(imports);
				}

				if (ns != null) {
					buff.append("\nnamespace " + ns)
						.append("\n{\n");
				}

				buff.append(cSharp.getHeader())
					.append(cSharp.getBody());

				if (ns != null) {
					buff.append("\n}\n\n");
				}

				// The text is encoded with the platform default charset.
				fos.write(buff.toString().getBytes());
				fos.flush();
				fos.close();
			}
			catch (FileNotFoundException e) {/* ignore */}
		}
	}

	/**
	 * Method to process the class stub output generated from .net wsdl.exe
	 * Application.  The process goes out and finds all of the classes and
	 * their contents encapsulated within the file, and then builds a group
	 * of {@link CSharpClass} classes to be managed internally
	 * and later written out to file in .cs representation.
	 * @throws java.io.IOException for any file operation exceptions.
	 */
	private void splitCsharpProxyClasses()
		throws IOException
	{
		BufferedReader reader = new BufferedReader(new FileReader(proxyFile));

		String inputLine = null;

		final String classDelimiter = "partial class";
		final String enumDelimeter = "public enum";
		final String nameSpaceDelim = "Namespace=\"http://";
		final String typeNameDelim = "TypeName=\"";

		boolean startOfHeaderFound = false;
		boolean startOfClassFound = false;
		boolean endOfClassFound = false;
		boolean endOfCommonFound = false;

		// Brace depth of the current class; the class is complete when it returns to 0.
		int count = 0;

		// these are re-created for each class
		StringBuffer header = new StringBuffer();
		StringBuffer body = new StringBuffer();

		CSharpClass cSharp = null;

		String pkg = null;
		String typeName = null;

		while ((inputLine = reader.readLine()) != null) {

			/*
			 * this is just a single check to segregate between imports and all
			 * of the other classes so that we can put them at the top of the
			 * file after the imports.
			 */
			if (!startOfHeaderFound && inputLine.trim().equals("/// <remarks/>")) {
				// add the common section of the header here next
				startOfHeaderFound = true;
				// This first "/// <remarks/>" line itself goes on to start the first header.
				endOfCommonFound = true;
			}
			else if (!endOfCommonFound) {
				// Everything before the first "/// <remarks/>" line is the imports block, written
				// at the top of each newly created .cs file.
				imports.append(inputLine).append('\n');
				continue;
			}

			if (!startOfClassFound) {
				// start building the header
				header.append(inputLine).append('\n');

				// .NET- looking for namespace type name values
				int delim = inputLine.indexOf(nameSpaceDelim);

				if (delim != -1) {
					// The closing quote must be on the same line; otherwise indexOf returns -1 and
					// substring throws.
					int start = delim + nameSpaceDelim.length();
					pkg = getPackage(inputLine.substring(start,
						inputLine.indexOf('"', start)));
				}

				delim = inputLine.indexOf(typeNameDelim);
				if (delim != -1) {
					int start = delim + typeNameDelim.length();
					typeName = inputLine.substring(start,
						inputLine.indexOf('"', start));
				}

				// The line holding "partial class" or "public enum" ends the header; later lines
				// go to the body. Enums are parsed without constants.
				if (inputLine.indexOf(classDelimiter) != -1) {
					cSharp = parseClassInfo(header, inputLine, classDelimiter, typeName, pkg, true);
					startOfClassFound = true;
				}
				else if (inputLine.indexOf(enumDelimeter) != -1) {
					cSharp = parseClassInfo(header, inputLine, enumDelimeter, typeName, pkg, false);
					startOfClassFound = true;
				}

			}
			else {
				body.append(inputLine).append('\n');
			}


			/*
			 * parsing the input to find the closing brackets.  The count is
			 * needed because we are parsing some nested classes.  All of
			 * the opening brackets should have a closing bracket, so we
			 * can simply use a counter to determine when we have the whole
			 * class data.
			 */
			if (startOfClassFound) {

				// The class line reaches here because startOfClassFound was just set, so its "{"
				// starts the count at 1.
				if (hasOpeningBrace(inputLine)) {
					count++;
				}

				// A line holding both braces counts up then down, so a one-line "{ }" leaves the
				// count unchanged. More than one brace of the same kind on a line still counts
				// once, so this relies on one brace per line for nested blocks.
				if (hasClosingBrace(inputLine) && --count == 0) {
					endOfClassFound = true;
				}

				// close out this class and add to master c# class map
				if (endOfClassFound) {

					if (cSharp != null) {
						cSharp.setBody(body.toString());
						// A later class with the same name replaces the earlier one in the map.
						classesMap.put(cSharp.getName(), cSharp);
					}

					// endOfCommonFound stays true, so the imports section is only collected once,
					// before the first "/// <remarks/>" line.
					startOfHeaderFound = false;
					startOfClassFound = false;
					endOfClassFound = false;

					header = new StringBuffer();
					body = new StringBuffer();

					// Reset so that one class's TypeName and namespace never carry over into the
					// next class.
					typeName = null;
					pkg = null;
				}
			}
		}
	}

	private CSharpClass parseClassInfo(StringBuffer header,
		String inputLine,
		String delimiter,
		String realName,
		String pkg,
		boolean hasConstants)
		throws IllegalArgumentException
	{
		// grab the name of the class
		int index = inputLine.indexOf(delimiter);
		// The name ends at the first " :" or " {" anywhere on the line, so it assumes neither
		// occurs before the class name.
		int endOfName = inputLine.indexOf(" :");

		// if there is no inheritance, we will find an open bracket instead
		if (endOfName == -1) {
			endOfName = inputLine.indexOf(" {");
		}

		// we have a malformed line if this happens
		if (endOfName == -1) {
			endOfName = inputLine.length();
			System.out.println("Warning: Unexpected unterminated class name: " + inputLine);
		}

		// grab the name from the inputLine
		String name = inputLine.substring(index + delimiter.length(), endOfName).trim();

		// A class counts as a web service when its header text carries the
		// WebServiceBindingAttribute.
		boolean webService = header.indexOf("System.Web.Services.WebServiceBindingAttribute") != -1;

		// create a new c sharp class with the name
		CSharpClass sClass = new CSharpClass(name, realName, webService);

		String nameSpace;

		// This namespace value gets no C# namespace and no Java package prefix.
		if ("org/xml-soap.apache.xml".equals(pkg)) {
			// fix the weird expectation from WSDL.exe converting its namespace
			sClass.setNamespace(null);
			nameSpace = "";
		} else if (pkg != null) {
			// ".internal" is dropped from the C# namespace only; nameSpace keeps it so the Java
			// class can still be loaded by its real name.
			sClass.setNamespace(pkg.replaceAll("\\.internal", ""));
			// The trailing dot lets the Java name be built as, for example, "a.b." + "Foo".
			nameSpace = pkg + '.';
		}
		else {
			sClass.setNamespace(null);
			nameSpace = "";
		}

		if (realName != null) {
			// The Java class is looked up by the TypeName name when there is one, otherwise by the
			// C# class name.
			sClass.setJavaName(nameSpace + realName);
		}
		else {
			sClass.setJavaName(nameSpace + name);
		}

		// Constants are merged only for non-service classes that declare a namespace; the merged
		// text goes into the header before TypeName is stripped.
		if (!webService && hasConstants && nameSpace.length() > 0) {
			//Skip auto-generated client proxy classes
			header.append(mergeConstants("    ", sClass.getJavaName()));
		}

		if (realName != null) {
			// drop the TypeName attribute when the real name is used
			sClass.setHeader(header.toString().replaceAll("TypeName=.*, ", ""));
		}
		else {
			sClass.setHeader(header.toString());
		}

		return sClass;
	}

	private boolean hasOpeningBrace(String str) {
		return str.indexOf("{") != -1;
	}

	private boolean hasClosingBrace(String str) {
		return str.indexOf("}") != -1;
	}

	/**
	 * This is a short hand method to convert from the .NET package namespace
	 * conversion to the java format.  the .NET reverses the order of the
	 * namespace parts from the package, in Java.  For example, the .NET
	 * package com.something.manager is actually in the manager.something.com
	 * package namespace.  So, in order to retain the original assignment,
	 * the package namespace needs to be reversed before writing out to .cs
	 * @param namespace - the string form of the class namespace
	 * @return reversed of the namespace string
	 */
	private String getPackage(String namespace) {

		// For example "manager.something.com" becomes "com.something.manager"; an empty string
		// stays empty.
		String[] tokens = namespace.split("\\.");

		String pkg = "";
		for (int i = tokens.length - 1; i >= 0; i--) {
			pkg += tokens[i];
			if (i > 0) {
				pkg += ".";
			}
		}

		return pkg;
	}

	private String mergeConstants(String indent, String className)
		throws IllegalArgumentException
	{
		try {

			// Loading without initialization means static fields are initialized only later, when
			// addPrimitives reads them.
			Class<?> cls = Class.forName(className, false, getClass().getClassLoader());

			Set<String> skipConst = skipConstantsClasses.get(className);
			// A class listed in the exclusion argument with no field (as "Cls" without ":field")
			// has all its constants skipped; "Cls:field" skips only that field.
			if (skipConst != null && skipConst.isEmpty()) {
				return "";
			}

			StringBuffer constantContent = new StringBuffer();
			Field[] fields = cls.getDeclaredFields();
			for (Field field : fields) {

				if (skipConst == null || !skipConst.contains(field.getName())) {

					int mods = field.getModifiers();

					// Only public static fields are considered. Fields of unsupported types get an
					// empty type from getConstantType and are dropped.
					if (Modifier.isPublic(mods) &&
						Modifier.isStatic(mods))
					{
						addPrimitives(indent, constantContent, field);
					}
				}
			}

			return constantContent.toString();
		}
		catch (Exception e) {
			System.out.println("Unable to load class " + className + ": " + e);
			return "";
		}
	}

	private void addPrimitives(String indent, StringBuffer constantContent, Field field)
		throws	IllegalArgumentException,
				IllegalAccessException,
				UnsupportedEncodingException
	{
		/*
		 * Fields that are not initialized are skipped.  Primitive values are
		 * returned boxed by the field get method, so the same null check
		 * applies to every field type.
		 */
		if (field.get(null) == null)
			return;

		String constant = constant(field);

		if (constant.length() > 0) {
			constantContent.append(indent)
				.append("public static ")
				.append(constant)
				.append(";\n");
		}
	}

	private String constant(Field field)
		throws IllegalArgumentException, IllegalAccessException, UnsupportedEncodingException
	{
		String type = getConstantType(field);
		if (type.length() == 0)
			return "";

		String quote = "";
		Object val = field.get(null);

		if ("char".equals(type)) {
			if (!field.getType().isArray()) {
				// Chars that fail the isShort test are written as their numeric value.
				if (isShort(field.getChar(null))) {
					type = "short";
					val = (short)field.getChar(null);
				} else {
					quote = "'";
				}
			}
		} else if ("string".equals(type)) {
			quote = "\"";
		}

		if (field.getType().isArray()) {
			// Primitive arrays such as int[] are boxed element by element.
			Object[] array = new Object[Array.getLength(val)];
			for (int i = 0; i < array.length; i++) {
				array[i] = Array.get(val, i);
			}
			return type + "[] " + field.getName() + " = " + constructArray(array, quote);
		}

		if ("string".equals(type)) {
			// Backslashes are escaped before quotes. The other order would double the backslashes
			// just added for the quotes.
			val = ((String)val).replace("\\", "\\\\").replace("\"", "\\\"");
		}

		// Float values get the "f" suffix, because C# does not assign a double literal to a float.
		// For example "float X = 1.5f".
		return type + " " + field.getName() + " = " + quote + val + quote + ("float".equals(type) ? "f" : "");
	}

	private String getConstantType(Field field)
		throws IllegalArgumentException
	{
		Class<?> c = field.getType();

		if (c.isArray())
			//retrieve info about component type of array
			c = c.getComponentType();

		if (c.equals(int.class))
			return "int";
		else if (c.equals(String.class))
			return "string";
		else if (c.equals(byte.class))
			return "sbyte";
		else if (c.equals(boolean.class))
			return "bool";
		else if (c.equals(long.class))
			return "long";
		else if (c.equals(double.class))
			return "double";
		else if (c.equals(float.class))
			return "float";
		else if (c.equals(short.class))
			return "short";
		else if (c.equals(char.class))
			return "char";
		else
			return "";
	}

	/**
	 * Method to construct an Array data type for C# which is written out as
	 * <code>{<ArrayObject>,<ArrayObject>}</code> and is parsed at the C# level
	 * in to the <code>Array</code> object equivalent.
	 * @param array Set of array elements to write out to the C# file
	 * @param quotes Quote string written around each element
	 * @return String constructed based on the input array
	 */
	private String constructArray(Object[] array, String quotes)
		throws IllegalArgumentException
	{

		StringBuffer buff = new StringBuffer();
		buff.append("{");

		if (array.length > 0) {

			for (Object element : array) {
				buff.append(quotes)
					.append(element)
					.append(quotes)
					.append(',');
			}

			// Drops the trailing comma; an empty array gives "{}".
			buff.setLength(buff.length() - 1);
		}

		buff.append("}");

		return buff.toString();
	}

	private void scanClientClasses(File file) {
		if (file.isDirectory()) {
			for (int i = 0; i < file.listFiles().length; i++) {
				scanClientClasses(file.listFiles()[i]);
			}
		} else if (file.getName().endsWith(".class")) {
			String cl = file.getAbsolutePath();
			// Turns the path below srcDir into a class name by dropping the separator and the
			// 6-char ".class" suffix, e.g. "a/b/C.class" becomes "a.b.C".
			cl = cl.substring(srcDir.getAbsolutePath().length() + 1, cl.length() - 6);
			cl = cl.replace(File.separatorChar, '.');
			writeIMSConstants(cl);
		}
	}

	private void writeIMSConstants(String name) {
		// Any class that fails to load or initialize, including linkage errors, is skipped without
		// a message.
		try {
			Class<?> cls = Class.forName(name, false, getClass().getClassLoader());

			if (IMSConstantsDefinition.class.isAssignableFrom(cls)) {
				writeConstants(cls);
			}
		}
		catch (Throwable e) {
		}
	}

	private void writeConstants(String name) {
		try {
			Class<?> cls = Class.forName(name, false, getClass().getClassLoader());
			writeConstants(cls);
		}
		catch (Throwable e) {
		}
	}

	private void writeConstants(Class<?> cls) throws FileNotFoundException {
		// constants.cs is created, overwriting any earlier copy, on the first class written and
		// shared by both the IMSConstantsDefinition scan and the explicitly listed classes.
		if (fosConstants == null) {
			File file = new File(newSourcePath + File.separator + "constants.cs");
			fosConstants = new FileOutputStream(file);
			p = new PrintStream(fosConstants);
		}

		// Eight spaces, because the constants sit inside both a namespace and a class block.
		String constants = mergeConstants("        ", cls.getName());
		// A class listed explicitly that also implements IMSConstantsDefinition is written twice.
		if (constants.length() > 0) {
			// A class in the unnamed package has a null package.
			String ns = cls.getPackage().getName().replaceAll("\\.internal", "");
			// ".internal" is dropped here too, matching the namespaces of the proxy classes.
			p.println("namespace " + ns + "\n{ ");
			p.println("    public partial class " +
				cls.getSimpleName() + " {");
			p.println(constants);
			p.println("    }");
			p.println("}");
		}
	}

	/**
	 * A char whose default-charset bytes decode as UTF-8 to "?" is written as a short number, not
	 * a quoted char literal. Any char that the platform charset cannot encode becomes '?', so on
	 * an ASCII default charset every non-ASCII char is emitted as short.
	 */
	private boolean isShort(char field) throws UnsupportedEncodingException, IllegalArgumentException {
		return new String((field + "").getBytes(), "UTF-8").equals("?");
	}
}
