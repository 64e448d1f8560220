/*
 * Command-line checker that loads classes named in a jar and tests them against bean-style rules
 * for SOAP/WSDL mapping, recursing into the types of their fields. checkClasses lists matching
 * entries and loads each through Class.forName, so the jar must also be on the classpath.
 * checkCompliance applies the rules and appends messages to a shared error list. It also records
 * visited class names so that repeated and cyclic references are checked once. checkError must be
 * called afterwards to print the results.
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

public class CheckCompliance 
{
	/**
	 * This filter and COMMAND_FILTER are used only when main receives the jar path alone.
	 */
	private static final String DTO_FILTER = "**DTO";

	private static final String COMMAND_FILTER = "**Command";
	
	/**
	 * Accumulates over every checkClasses call on this instance and is never cleared.
	 */
	private List<String> errorMessage = new ArrayList<String>();;
	/**
	 * Serves both as the visited set for the recursion and as the list printed on success.
	 */
	private List<String> checkedClasses = new ArrayList<String>(); 
	
	public CheckCompliance()
	{
		
	}
	
	public void checkClasses(String jarName) throws Exception
	{
		checkClasses(jarName, null);
	}
	
	/**
	 * A null filter list checks every class in the jar. A ClassNotFoundException from a class
	 * missing from the classpath aborts the whole run.
	 */
	public void checkClasses(String jarName, List filters) throws Exception
	{
		JarFile jarFile = new JarFile(new File(jarName));		
		Enumeration e = jarFile.entries();
		
		JarEntry jarEntry;		
		Class clazz;
		while (e.hasMoreElements()) 
		{
			jarEntry = (JarEntry)e.nextElement();
			String fileName = jarEntry.getName();
			if (fileName.endsWith(".class")) 
			{ 
				// For example, "com/x/FooDTO.class" becomes "com.x.FooDTO".
				String className = fileName.replace('/', '.');
			    className = className.substring(0, className.length() - ".class".length()); 
			    if ( match (filters, className) )
			    {
			    	clazz = Class.forName(className);
			    	checkCompliance(null, clazz);
			    }
			}
		}
	}
	
	/**
	 * With a null list every class matches, and with an empty list none do; otherwise the first
	 * filter that matches wins.
	 */
	private boolean match (List filters,  String className) 
	{
		if ( filters == null ) return true; 
		Iterator iterator = filters.iterator();
		String filter;
		while ( iterator.hasNext() )
		{
			filter = (String)iterator.next();
			if ( PatternMatcher.match(filter, className, false) )
			{
				return true;
			}
		}
		return false;
	}
	
	private void checkCompliance(String callingStack, Class clazz)
	{
		// Builds the reference chain used in messages, e.g. "a.Order -> a.Item".
		String currentStack = (callingStack== null?"":callingStack+" -> ")+clazz.getName();
		// Serializable is skipped before the interface test so that it is never reported.
		if (Serializable.class == clazz) return;
		
	    	// This test runs before the visited check, so an interface is reported again each time
	    	// it is reached.
	    	if ( clazz.isInterface() )
	        {
	    		errorMessage.add(currentStack+": Interface is not WSDL compliant.");
	    		return;
	        }
	    	// The name is recorded before the rules and the recursion run, which stops cycles
	    	// between field types.
	    	if ( checkedClasses.contains(clazz.getName()) ) return ;
	    	checkedClasses.add(clazz.getName());
		// number 1: rule check for Enum
	    if ( isEnumClass (clazz) ) return;
		
		// InetAddress and its subclasses are not checked
		 if ( InetAddress.class.isAssignableFrom(clazz) ) return;
		
		
        // Start the rule check:
        Field[] fields = clazz.getDeclaredFields();
        // Only declared members are used, so an accessor inherited from a superclass does not
        // count.
        Method[] methods = clazz.getDeclaredMethods();

        // number 2: rule check:
        // default constructor
        try
		{
			// getConstructor finds only a public no-argument constructor, so a private or
			// protected one is still reported. A SecurityException is printed but not added to the
			// messages.
			clazz.getConstructor(new Class[]{});
		} catch (SecurityException e)
		{
			e.printStackTrace();
		} catch (NoSuchMethodException e)
		{
			errorMessage.add(currentStack+": No default constructor.");			
		}
        
        // number 3:
        // check setter/getter
        for (int i=0; i<fields.length; i++) 
        {
        		// skip static fields
            if ( Modifier.isPrivate(fields[i].getModifiers()) && !Modifier.isStatic(fields[i].getModifiers()) ) 
            {
            		// Only private instance fields need accessors; other fields are still followed
            		// by the type check below.
            		checkGetterSetter(currentStack, fields[i], methods);
            }		
        }   

        // number 4: 
        // setXXX/getXXX/isXXX methods should have a corresponding field.
        for (int i= 0; i< methods.length; i++)
        {
	        // Only public methods must match a field.
	        if ( Modifier.isPublic(methods[i].getModifiers()) ) 
	        		checkMethodName(currentStack, methods[i], fields);
        }        
        
		// Check the types of the referenced fields
        for (int i=0; i<fields.length; i++) 
        {
        	// skip static fields
			if ( !Modifier.isStatic(fields[i].getModifiers())) 
			{				
				Class fieldClass = fields[i].getType();
				if ( fieldClass.isArray() )
				{
					// Only one array level is unwrapped; for int[][] the component type is int[].
					fieldClass = fieldClass.getComponentType();
				}
				if ( !isDefaultSupportType(fieldClass) )
				{
					checkCompliance(currentStack, fieldClass);
				}
			}
		}
	
	}
	
	/**
	 * Recognises the type-safe enum pattern: public getValue and toString methods, public static
	 * fromString(String) and fromValue methods declared on the class, and no public setValue. The
	 * fromValue method takes getValue's return type; for example, if getValue returns int,
	 * fromValue(int) is required.
	 */
	private boolean isEnumClass (Class cls )
	{
	    Method m;
	    Method m2 ;

	    try
        {
            m = cls.getMethod("getValue", null);
            m2 = cls.getMethod("toString", null);
            if (  m == null || m2 == null )
            {
                return false;
            }
            m2 = cls.getDeclaredMethod("fromString", new Class[]{String.class});
            Method m3 = cls.getDeclaredMethod("fromValue", new Class[]{m.getReturnType()});

            if ( m2 != null && Modifier.isStatic(m2.getModifiers()) 
               && Modifier.isPublic(m2.getModifiers())
               && m3 != null && Modifier.isStatic(m3.getModifiers())
               && Modifier.isPublic(m3.getModifiers()) )
            {
                try
                {
                    m2 = cls.getMethod("setValue", new Class[]{m.getReturnType()});
                    // A public setValue taking the value type disqualifies the class.
                    return m2 == null;
                }catch(NoSuchMethodException e)
                {
                    return true;
                }
            }
            return false;
        } catch (NoSuchMethodException e1)
        {
            // Any required method that is missing means the class is not treated as an enum.
            return false;
        }
	}
	
	/**
	 * Leaf types are never recursed into. The comparison uses ==, so a subclass of Date is not a
	 * leaf.
	 */
	private boolean isDefaultSupportType ( Class clazz )
	{
		if ( clazz.isPrimitive() ) return true;
		if ( clazz == String.class ||
				clazz == Boolean.class ||
				clazz == Character.class ||
				clazz == Byte.class ||
				clazz == Short.class ||
				clazz == Integer.class ||
				clazz == Long.class ||
				clazz == Float.class ||
				clazz == Double.class ||
				clazz == String.class ||
				clazz == Date.class )
		{
			
			return true;
		}
		
		return false;
		
	}
	
	private void checkMethodName ( String callingStack, Method method, Field[] fields)
	{
		String methodName = method.getName();
		if      ( methodName.equals("getClass") ) return;
		int startIndex = -1; 
		// For example, "getFooBar" and "setFooBar" map to field "fooBar", and "isX" maps to "x".
		// "getter" is ignored because its fourth character is lowercase, and a bare "get" returns
		// early.
		if ( methodName.startsWith("get") || methodName.startsWith("set"))
		{
			startIndex = 3;
		} else if ( methodName.startsWith("is") )
		{
			startIndex = 2;
		}
		if ( startIndex > -1 )
		{
			if ( methodName.length()  <= startIndex) return ;
			if ( Character.isUpperCase(methodName.charAt(startIndex)) )
			{	
				StringBuffer sb = new StringBuffer(methodName.substring(startIndex));
				char lower = Character.toLowerCase(sb.charAt(0));
				sb.setCharAt(0,lower);
				String fieldName = sb.toString();
				boolean foundField = false;
				for ( int i= 0; i < fields.length && !foundField;i++)
				{
					String existingName = fields[i].getName();
					if ( existingName.equals(fieldName) )
					{
						foundField = true;
					}
				}
				if ( !foundField )
				{
					errorMessage.add(callingStack+": No corresponding "+fieldName+" field for "+methodName+" method");
				}
			}
		}
		
	}
	
	/**
	 * Matches by name only; parameter and return types are not compared. For field "name" the
	 * names are setName and getName, but a primitive boolean field needs isName. A Boolean wrapper
	 * field still needs getName.
	 */
	private void checkGetterSetter (String callingStack, Field field, Method[] methods)
	{
		boolean foundSetter = false;
		boolean foundGetter = false;
		
		if ( methods != null )
		{
			StringBuffer name = new StringBuffer(field.getName());
			char upper = Character.toUpperCase(name.charAt(0));
			name.setCharAt(0, upper);
			String setter = "set"+name.toString(); 
			String getter = "get"+name.toString();
			Class cl = field.getType();
			
			if ( cl.equals( boolean.class ))
			{
				getter = "is"+name.toString();
			}
			
			// The loop stops as soon as both accessors have been seen.
			for ( int i=0; i < methods.length && (!foundSetter || !foundGetter); i++)
			{
				String existingMethod = methods[i].getName();
				if ( existingMethod.equals(setter) )
				{
					foundSetter = true;
				}else 
				if ( existingMethod.equals(getter) )
				{
					foundGetter = true;
				}
			}

		}
		 
		if ( !foundSetter )
		{
			errorMessage.add(callingStack+": No setter for "+field.getName());
		} 
		if ( !foundGetter )
		{
			errorMessage.add(callingStack+": No getter for "+field.getName());
		} 
		
	}
	
	/**
	 * If any error exists, only the errors are printed and the list of passed classes is withheld.
	 */
	public void checkError()
	{
		if ( !errorMessage.isEmpty() )
		{
			System.out.println("\n***WARNING***\nThere are classes possibly violating web service compliance");
			Iterator iterator = errorMessage.iterator();
			while ( iterator.hasNext() )
			{
				System.out.println((String)iterator.next());
			}
			
		} else if (!checkedClasses.isEmpty())
		{
			StringBuffer output = new StringBuffer ("\nThe following classes passed WSDL compliant test:");
			Iterator iterator = checkedClasses.iterator();
			while ( iterator.hasNext() )
			{
				output.append("\n");
				output.append((String)iterator.next());
			}
			System.out.println(output.toString());
		}
		else
		{
			System.out.println("No class has been checked. Please validate your filter setting.");
		}
	}
	
	private static void usage()
	{
		
		System.out.println(
			"This utility is to help developers determine the WSDL/SOAP compliance of existing java classes. \n"+
			"For now it runs four simple rules: \n"+
			"\t1. The class must have a non-argument constructor.\n"+
			"\t2. All private fields should have a getter and setter. \n"+
			"\t3. All setXXX/getXXX/isXXX methods should have a corresponding field. \n"+
			"\t4. All The classes referenced by the class being checked must also pass the above tests.\n"+
			"\n"+
			"Usage: java -cp <classpath> com.rsa.webservice.tool.CheckCompliance <jar file name> <class name filter> <class name filter> ...\n"+
			"\t--INPUT--"+
			"\n<jar file name>: Absolute path to the jar file containing classes to be checked. It should match the one in the current classpath"+
			"\n"+
			"\n<class name filter>: An optional class name filter string to find the checking files. It accepts wild card characters *, ** and ?.\n"+
			"\t** - matches everything\n"+
			"\t*  - matches everything between a pair of '/'\n"+
			"\t.  - matches one character\n"+
			"For example, com.rsa.auth.*, **DTO, *Command are all legitimate filters.\n"+
			"However don't just use * or ** since JVM will translate that into a list of all the file names under the current directory\n"+
			"By default **Command and **DTO are used\n"+
			"\n"+
			"Multiple filters can be defined. A match is found if the class name matches one of the filters." 
		);
		
	}
	
	public static void main(String[] args) throws Exception 
	{
		CheckCompliance cc = new CheckCompliance();
		String path = null;
		List filters = new ArrayList<String>();
		
		if ( args.length == 0 )
		{
			usage();
			return;
		}
		if ( args.length >= 1 )
		{
			path = args[0];
		}
		
		if ( args.length >=2 )
		{
			// "." as the first filter switches filtering off and ignores every later argument.
			// Otherwise all arguments after the jar path become filters.
			if ( !args[1].equals(".") )
			{
				for ( int i = 1;  i< args.length; i++)
				{
					filters.add(args[i]);
				}
			} else 
			{
				filters = null;
			}
		}else
		{
			filters.add(COMMAND_FILTER);
			filters.add(DTO_FILTER);
		}
		
		cc.checkClasses(path, filters);
		cc.checkError();
		
	}
	
}
