package com.rsa.webservice.tool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class CSharpConstantsGen implements GenerateConstantsSource
{
	/**
	 * The output stream is opened once, on the first class written, and then shared, so all
	 * classes go into one constants.cs file.
	 */
	private FileOutputStream		fosConstants	= null;
	private PrintStream    			printer			= null;
	String 		newSourcePath	= null;
	/**
	 * Generates the C# constants of the given class into the target path
	 * 
	 * @param targetPath
	 * @param classname
	 */
	public void generateConstants(String targetPath, String classname) throws Exception
	{
		newSourcePath = targetPath;
		try
		{
			/**
			 * Ignore array types
			 */
			if(classname.indexOf("[]") != -1)
			{
				return;
			}
			
			Class<?> cls = Class.forName(classname, false, getClass().getClassLoader());
			
			/**
			 * Write the constants out to the file
			 */
			writeConstants(cls);
			
		}
		/**
		 * Just print out the error message and exit, if the class is not found
		 */
		catch (ClassNotFoundException e)
		{
			System.out.println("Error : Unable to map the type " + classname);
			System.out.println("Exception: " + e);
			// An unresolvable class ends the whole process with exit code 1, not just this call.
			System.exit(1);
		}
		
		catch (NoClassDefFoundError e)
		{
			System.out.println("Error : Unable to map the type " + classname);
			System.out.println("Exception: " + e);
			System.exit(1);
		}
		
	}
	
	/**
	 * Method to write out the generated constants of the class to the shared
	 * constants.cs source file
	 *  
	 * @param cls 
	 * @throws FileNotFoundException
	 */
	private void writeConstants(Class<?> cls)
			throws FileNotFoundException
	{
		if (fosConstants == null)
		{
			File file = new File(newSourcePath + File.separator + "constants.cs");
			fosConstants = new FileOutputStream(file);
			printer = new PrintStream(fosConstants);
		}
		
		String constants = mergeConstants("        ", cls.getName());
		if (constants.length() > 0)
		{
			// Removes every ".internal" segment from the package, so "a.internal.b" becomes the C#
			// namespace "a.b".
			String ns = cls.getPackage().getName().replaceAll("\\.internal", "");
			printer.println("namespace " + ns + "\n{");
			// Classes are emitted as partial so that other C# sources may add to the same class.
			printer.println("    public partial class " + cls.getSimpleName() + " {");
			printer.println(constants);
			printer.println("    }");
			printer.println("}");
		}
	}
	
	/**
	 * Method to iterate the class passed in and pull out all fields and their values , marked as
	 * public static and merge them into C# constant declarations.
	 * 
	 * @param indent 
	 * @param className 
	 * @return Stringified value of the constants that have been merged
	 * @throws IllegalArgumentException
	 */
	private String mergeConstants(String indent,String className) throws IllegalArgumentException
	{

		try {
			Class<?> cls= Class.forName(className, false, getClass().getClassLoader());
			StringBuffer constantContent = new StringBuffer();
			/**
			 * All the filds in the class
			 */
			Field[] fields = cls.getDeclaredFields();
			for (Field field : fields )
			{
				/**
				 * For each field if its modifier is declared as public, static then 
				 * it becomes a candidate for inclusion in the constants.
				 */
				int mods = field.getModifiers();
				// Only public static fields qualify; final is not required, so mutable statics are
				// written with their value at load time.
				if(Modifier.isPublic(mods)&&Modifier.isStatic(mods))
				{
					addPrimitives(indent,constantContent,field);
				}
			}
			return constantContent.toString();
		}
		catch (Exception e) {
			System.out.println("Unable to load class "+className + ": "+e);
			return "";
		}
	}
	
	/**
	 * Every field has a name and value. This method pulls out 
	 * the name and value and then places them as a constant declaration
	 * in the C# source.
	 * 
	 * @param indent
	 * @param constantContent
	 * @param field
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws UnsupportedEncodingException
	 */
	private void addPrimitives(String indent, StringBuffer constantContent, Field field) throws IllegalArgumentException, IllegalAccessException, UnsupportedEncodingException
	{
		// Fields whose value is null are left out entirely.
		if (field.get(null) == null)
			return; //skip fields without a value
		
		String constant = constant(field);
		if (constant.length() > 0){
			constantContent.append(indent).append("public static ").append(constant).append(";\n");
		}
	}

	private String constant(Field field) throws IllegalArgumentException, IllegalAccessException, UnsupportedEncodingException
	{
		String type = getConstantType(field);
		if(type.length() == 0)
		{
			return "";
		}
		String quote = "";
		Object val = field.get(null);
		// we need to do some special handling for chars and short declaration
		if ("char".equals(type))
		{
			if (!field.getType().isArray())
			{
				// A char that isReshort reports as unrepresentable is written as a short holding
				// its numeric code, for example a char of code 233 becomes "short x = 233".
				if (isShort(field.getChar(null))){
					type = "short";
					val = (short)field.getChar(null);
				}
				else quote = "'";
			}
		}
		else if ("string".equals(type))
		{
			quote = "\"";
		}
		if (field.getType().isArray())
			return type + "[] " + field.getName() + " = " + constructArray(val, quote);
		else return type + " " + field.getName() + " = " + quote + val + quote;
	}
	private String getConstantType(Field field) throws IllegalArgumentException
	{
		Class<?> c = field.getType();
		if(c.isArray())
			c = c.getComponentType();
		if(c.equals(int.class)){
			return "int";
		}
		else if(c.equals(String.class)){
			return "string";
		}  
		else if(c.equals(byte.class)){
			// Java's byte is signed, so it maps to C# sbyte, keeping the range -128 to 127.
			return "sbyte";
		}
		else if(c.equals(boolean.class)){
			return "bool";
		} 
		else if(c.equals(long.class)){
			return "long";
		}  
		else if(c.equals(double.class)){
			return "double";
		} 
		else if(c.equals(float.class)){
			return "float";
		}  
		else if(c.equals(short.class)){
			return "short";
		}
		else if(c.equals(char.class)){
			return "char";
		}
		// Any other type yields an empty string, and the field is then skipped by constant and
		// addPrimitives.
		return "";
	}
	// Handles object arrays as well as primitive arrays
	private String constructArray(Object array, String quotes) throws IllegalArgumentException
	{
		StringBuffer buff = new StringBuffer();
		buff.append("{");
		int length = Array.getLength(array);
		if (length > 0) {
			for(int i = 0; i < length; i++)
			{
				buff.append(quotes).append(Array.get(array, i)).append(quotes).append(',');
			}
			// Drops the trailing comma, so elements 1 and 2 give "{1,2}" and an empty array gives
			// "{}".
			buff.setLength(buff.length()-1);
		}
		buff.append("}");
		return buff.toString();
	}
	
	  // True if the char cannot be represented in the default charset
	  private boolean isShort(char ch) throws UnsupportedEncodingException, IllegalArgumentException
	  {
	 
		// Encodes with the platform default charset and decodes as UTF-8; a character the default
		// charset cannot encode turns into "?", which marks it as unrepresentable, though a
		// literal '?' also matches.
		return (new String((ch + "").getBytes(),"UTF-8")).equals("?");
	  }
 
}
