package com.rsa.webservice.tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.StringTokenizer;

public class JavaConstantsGen implements GenerateConstantsSource {

	private FileOutputStream fosConstants = null;
	private PrintStream printStream = null;
    String newSourcePath=null;

	/* 
	 * Obtains all the public static fields of a class and writes them to a public Java interface.
	 */
	public void generateConstants(String targetPath, String classname) throws Exception {
		// createDirectory reads this field, so targetPath must be set before any file is written.
		newSourcePath=targetPath;
		try {
			// Any name containing "[]" loses its last two characters, so "X[]" produces the same
			// file as "X" and overwrites it.
			if (classname.indexOf("[]") != -1) {
				classname = classname.substring(0, classname.length() - 2);
			}
			// The class is loaded without running its static initializer. Reading a static field
			// later with field.get runs it.
			Class<?> cls = Class.forName(classname, false, getClass()
					.getClassLoader());

			writeConstants(cls);

		} catch (ClassNotFoundException e) {
			System.out.println("Error : Unable to map the type " + classname);
			System.out.println("Exception: " + e);
			// A type that cannot be loaded ends the whole JVM with status 1, not only this call.
			System.exit(1);
		} catch (NoClassDefFoundError e) {
			System.out.println("Error : Unable to map the type " + classname);
			System.out.println("Exception: " + e);
			System.exit(1);
		}
	}

	private void writeConstants(Class<?> cls) throws IOException  {
		// Only public static fields of supported types with non-null values are written. A class
		// with none of them produces no file.
		String constants = mergeConstants("        ", cls.getName());

		if (constants.length() > 0) {

			// The ".internal" segments are removed from the package, so the internal and public
			// classes of one package write into the same directory and package.
			String ns = cls.getPackage().getName().replaceAll("\\.internal", "");
						
			// The output is the simple class name plus "Constants.java". A nested class uses its
			// own simple name, without the outer class name.
			File file = new File (createDirectory(ns) + File.separator + cls.getSimpleName() + "Constants.java");
			// An existing file with the same name is overwritten.
			fosConstants = new FileOutputStream(file);

			printStream = new PrintStream(fosConstants);
			printStream.println("package " + ns + ";\n ");
			printStream.println("    public interface " + cls.getSimpleName() + "Constants {");
			printStream.println(constants);
			printStream.println("    }");
			printStream.close();
			fosConstants.close();
		}
	}


	/**
	 * Loads a class and generates constants
	 * 
	 * @param indent
	 * @param className
	 * @return the constant declarations, or an empty string if the class cannot be loaded
	 * @throws IllegalArgumentException
	 */
	private String mergeConstants(String indent, String className)
			throws IllegalArgumentException {

		try {
			// Loading by name again also works for nested classes, because cls.getName() gives the
			// binary name, such as "a.B$C".
			Class<?> cls = Class.forName(className, false, getClass()
					.getClassLoader());
			StringBuffer constantContent = new StringBuffer();

			// getDeclaredFields returns only the fields declared in this class, so inherited
			// constants are not written.
			Field[] fields = cls.getDeclaredFields();

			for (Field field : fields) {
				int mods = field.getModifiers();

				if (Modifier.isPublic(mods) && Modifier.isStatic(mods)) {
					// If the value is null, it is skipped.
					addPrimitives(indent, constantContent, field);
				}

			}

			return constantContent.toString();
		} catch (Exception e) {
			// Could not load this class or read its fields
			System.out.println("Unable to load class " + className + ": " + e);
			return "";
		}
	}

	/**
	 * Appends a declaration of the static field to the content
	 * if the field has a value and a supported type
	 * 
	 * @param indent
	 * @param constantContent
	 * @param field
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	private void addPrimitives(String indent, StringBuffer constantContent,
			Field field) throws IllegalArgumentException,
			IllegalAccessException, UnsupportedEncodingException {

		// A public static field is read without an instance, which may initialize the class.
		if (field.get(null) == null) {
			return;
		}
			
		String constant = constant(field);

		if (constant.length() > 0) {
			constantContent.append(indent).append("public static ").append(constant).append(";\n");
		}
	}

	private String constant(Field field)
			throws IllegalArgumentException, IllegalAccessException, UnsupportedEncodingException {
		String type = getConstantType(field);
		if (type.length() == 0) {
			return "";
		}

		String quote = "";
		// val is not null here, because addPrimitives returns early on null. For an array field,
		// val is the array itself.
		Object val = field.get(null);

		// A char value, or each element of a char array, is written in single quotes.
		if ("char".equals(type)) {
			quote = "'";
		} else if ("String".equals(type)) {
			quote = "\"";
		}

		if (field.getType().isArray()) {
			return type + "[] " + field.getName() + " = "
					+ constructArray(val, quote);
		} else {
			// Values are written with their toString, escaped when quoted, and long or float
			// values get an L or f suffix.
			return type + " " + field.getName() + " = " + literal(val, quote);
		}

	}

	/**
	 * Determines the constant type of the provided field and returns
	 * the Java primitive. Can be used to determine the appropriate format
	 * of the value string.
	 * 
	 * @throws IllegalArgumentException
	 */
	private String getConstantType(Field field)
			throws IllegalArgumentException {

		Class<?> c = field.getType();
		if (c.isArray()) {
			// Only one array level is unwrapped. An int[][] field has component type int[], which
			// matches no branch, so it is skipped.
			c = c.getComponentType();
		}

		// Only primitives and String, or arrays of them, are supported. Any other type returns "",
		// and the field is skipped.
		if (c.equals(Integer.TYPE)) {
			return "int";
		} else if (c.equals(String.class)) {
			return "String";
		} else if (c.equals(Byte.TYPE)) {
			return "byte";
		} else if (c.equals(Boolean.TYPE)) {
			return "boolean";
		} else if (c.equals(Long.TYPE)) {
			return "long";
		} else if (c.equals(Double.TYPE)) {
			return "double";
		} else if (c.equals(Float.TYPE)) {
			return "float";
		} else if (c.equals(Short.TYPE)) {
			return "short";
		} else if (c.equals(Character.TYPE)) {
			return "char";
		}

		return "";
	}
	
	/**
	 * Encodes an array (object or primitive) into string
	 * 
	 * @param array
	 * @param quotes
	 * @return
	 * @throws IllegalArgumentException
	 */
	private String constructArray(Object array, String quotes)
			throws IllegalArgumentException {
		StringBuffer buff = new StringBuffer();
		buff.append("{");
		int length = Array.getLength(array);
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				buff.append(literal(Array.get(array, i), quotes)).append(
						',');
			}
			// Drops the trailing comma, e.g. {1,2,3}. An empty array is written as {}.
			buff.setLength(buff.length() - 1);
		}
		buff.append("}");

		return buff.toString();
	}

	private String literal(Object value, String quote) {
		String s = String.valueOf(value);
		if (quote.length() > 0) {
			// Backslashes are doubled first, so the backslashes added for quotes and line breaks
			// are not doubled again. For example, a"b becomes a\"b, not a\\"b.
			s = s.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
					.replace("\n", "\\n").replace("\r", "\\r");
		}
		// Field.get and Array.get return boxed values, so a long 5 is written as 5L and a float
		// 1.5 as 1.5f. Doubles, ints and the other types get no suffix.
		if (value instanceof Long) {
			s = s + "L";
		} else if (value instanceof Float) {
			s = s + "f";
		}
		return quote + s + quote;
	}

	/**
	 * Creates the directory for the given package below the target path
	 * and returns its absolute path
	 * 
	 * @param pkg
	 * @return
	 * @throws IOException
	 */
	public String createDirectory(String pkg) throws IOException {
		// For example, "com.rsa.x" becomes "<target>/com/rsa/x". The result of mkdirs is not
		// checked.
		StringTokenizer st = new StringTokenizer(pkg, ".");
		String value="";
		// Each token is prefixed with the separator, so value starts with one, for example
		// "/com/rsa/x" on Unix.
		while (st.hasMoreTokens()) {
			value=value
					+ File.separator 
					+ st.nextToken();
		}

		File dir = new File(newSourcePath+File.separator+value);
		
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		return dir.getAbsolutePath();
	}

}
