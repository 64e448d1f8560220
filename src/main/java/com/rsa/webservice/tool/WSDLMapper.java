/*
 * Generates Axis type mappings for the serializable types that command classes in a compiled
 * classes directory reach, writes them into server and client WSDD templates, and produces a WSDL
 * from the resulting server configuration. The directory scan turns each .class path into a class
 * name. Command classes and other com.rsa classes are then followed through their field types,
 * collecting serializable types into mappedTypes and interfaces into interfaceList. Interfaces are
 * resolved against the concrete classes loaded so far, and names already typed in the server
 * template are dropped. The remaining sorted names become typeMapping elements. The WSDL is built
 * from the server output file, so the WSDD files must be written first.
 */
package com.rsa.webservice.tool;

import com.rsa.command.Command;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axis.MessageContext;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.server.AxisServer;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Document;

public class WSDLMapper {
	
	private final File                srcBase;
	/**
	 * Absolute path length plus one for the trailing separator, so a substring from here gives the
	 * package-relative path; for /x/classes (10 chars) it is 11, and
	 * /x/classes/com/rsa/FooCommand.class yields com/rsa/FooCommand.class.
	 */
	private final int                 srcBaseLen;
	private final String              serverConfigTemplateFile;
	private final String              serverConfigOutputFile;
	private final String              clientConfigTemplateFile;
	private final String              clientConfigOutputFile;
	private final String              wsdlOutputFile;	
	/**
	 * Counter that makes array qnames distinct; getQName increments it once per array type it
	 * names.
	 */
	private int                       arrIndex             = 1;
	/**
	 * Sorted set, so duplicates collapse and mappings come out in name order; includeClass also
	 * reads it to stop revisiting types, which ends recursion on cyclic field references.
	 */
	private final Set<String>         mappedTypes          = new TreeSet<String>();
	/**
	 * Interfaces met as field types; they are not mapped themselves but resolved to implementing
	 * classes in mapConcreteClasses.
	 */
	private final Set<Class<?>>       interfaceList        = new HashSet<Class<?>>();
	/**
	 * Filled as a side effect of forName with every serializable concrete class it loads.
	 */
	private final Set<Class<?>>       concreteClassList    = new HashSet<Class<?>>();
    /**
     * Package-name prefixes from the last argument, matched with startsWith in includeClass.
     */
    private final Set<String>         ignorePackagesList   = new TreeSet<String>();

        
    private WSDLMapper(String[] args) {
    	srcBase = new File(args[0]);
    	srcBaseLen = srcBase.getAbsolutePath().length() + 1;
    	serverConfigTemplateFile = args[1];
    	serverConfigOutputFile = args[2];
    	clientConfigTemplateFile = args[3];
    	clientConfigOutputFile = args[4];
    	wsdlOutputFile = args[5];    	

    	for (String ignored: args[6].split(",")) {
    		ignorePackagesList.add(ignored);
    	}
    }
  
    public static void main(String[] args) {
    	if (args.length != 7) {
    		System.out.println("Usage: java WSDLMapper classes s-templ s-wsdd c-templ c-wsdd wsdl ignore\n" +
    				"    classes: client classes directory\n" +
    				"    s-templ: server-config-wsdd-template-file\n" +
    				"    s-wsdd:  server-config.wsdd output file\n" +
    				"    c-templ: client-config-wsdd-template-file\n" +
    				"    c-wsdd:  client-config.wsdd output file\n" +
    				"    wsdl:    service wsdl file output\n" +
    				"    ignore:  ignored packages comma separated list");
    		System.exit(1);
    	}
    	
        try {
			WSDLMapper mapper = new WSDLMapper(args);
			mapper.process();
        }
        catch (Exception e) {
        	System.out.println(e);
        	e.printStackTrace();
			System.exit(1);
        }
    }
    
    /**
     * The order is required: mapConcreteClasses needs both lists filled by the scan, removals must
     * precede getTypeMappings, and generateWSDL reads the server WSDD that createWSDD writes.
     */
    private void process() throws Exception {
    	scanClientClasses(srcBase);
    	mapConcreteClasses();
    	removeSpecialTypes(serverConfigTemplateFile);
    	
    	String mappings = getTypeMappings();
    	createWSDD(mappings, serverConfigTemplateFile, serverConfigOutputFile);    	
    	createWSDD(mappings, clientConfigTemplateFile, clientConfigOutputFile);
    	generateWSDL(wsdlOutputFile);
    }
    
    /**
     * Starts an Axis server from the generated server WSDD, asks it for the WSDL of service
     * CommandServer with a fixed endpoint URL, takes the DOM from the "WSDL" property and writes
     * it indented by two spaces.
     */
    private void generateWSDL(String outputFile) throws Exception {
    	AxisServer server = new AxisServer(new FileProvider(serverConfigOutputFile));
		
		// set MessageContext
		MessageContext msgContext = new MessageContext(server);
		msgContext.setTargetService("CommandServer");
		msgContext.setProperty("axis.wsdlgen.serv.loc.url", "http://localhost:7001/services/CommandServer");
		
		// generate WSDL
		server.generateWSDL(msgContext);
		Document document = (Document) msgContext.getProperty("WSDL");
		
		// print WSDL to file
		Transformer serializer;  
	    // Opened before the try so the finally block closes it even when the transform fails.
	    FileWriter sw = new FileWriter(new File(outputFile));  
	    try {
	        serializer = TransformerFactory.newInstance().newTransformer();  
	        serializer.setOutputProperty(OutputKeys.INDENT, "yes");  
	        serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
	        serializer.transform(new DOMSource(document), new StreamResult(sw));
	    }
	    finally {
	        sw.close();
	    }
    }
    
    /**
     * Walks the tree depth first; files not ending in .class are skipped.
     */
    private void scanClientClasses(File file) {
    	if (file.isDirectory()) {
    		for (int i = 0; i < file.listFiles().length; i++) {
				scanClientClasses(file.listFiles()[i]);
			}
    	}
    	else {
    		if (!file.getName().endsWith(".class")) {
    			return;
    		}
    		
    		String cl = file.getAbsolutePath();
    		// Cuts the base directory prefix and the six characters of ".class", leaving a path
    		// that becomes a dotted class name.
    		cl = cl.substring(srcBaseLen, cl.length() - 6);
    		cl = cl.replace(File.separatorChar, '.');

    		mapCommands(cl);
    	}
    }
    
    /**
     * Classes named ...Command are added directly, without includeClass, when they implement
     * Command and are serializable concrete classes; their field types are then followed. Other
     * names go through includeClass and addSerializable. Any Throwable during loading, linkage
     * errors included, only logs and skips the class.
     */
    private void mapCommands(String className) {
    	try {
    		if (className.endsWith("Command")) {
    			Class<?> clientClass = forName(className);
    			if (Command.class.isAssignableFrom(clientClass) &&
    				isSerializableConcreteClass(clientClass)) {
    				
    				mappedTypes.add(className);
    				for (Field field: clientClass.getDeclaredFields()) {
						addSerializable(field.getType());
					}
    			}
        	}
    		else {
    			if (includeClass(className)) {
    				Class<?> clientClass = forName(className);
    				addSerializable(clientClass); 
      			}
    		}
    	}
    	catch (Throwable e) {
   			System.out.println("Ignoring class: " + className);
    	}
    }
    
    private void addSerializable(Class<?> cl) {
    	String className = cl.getName();
    	
    	if (!includeClass(className)) {
    		return;
    	}

    	// Exception types are never mapped.
    	if (Exception.class.isAssignableFrom(cl)) {
    		return;
    	}
    	
    	if (cl.isArray()) {
    		cl = cl.getComponentType();
    		className = cl.getName();
    	}
    	
  		// Classes that are neither interfaces nor Serializable are ignored and their fields not
  		// followed.
  		if (cl.isInterface()) {
   			interfaceList.add(cl);
   		}
   		else if (Serializable.class.isAssignableFrom(cl)) {
   			// The element name is added before recursing into fields, so includeClass rejects it
   			// on any later visit; the "[]" form gives arrays of the type their own mapping.
   			mappedTypes.add(className + "[]");
   			mappedTypes.add(className);
   			for (Field field: cl.getDeclaredFields()) {
				addSerializable(field.getType());
			}
   		}
    }
    
    /**
     * Maps each Serializable class from concreteClassList that implements a collected interface,
     * plus its array form; only classes forName has already loaded can match.
     */
    private void mapConcreteClasses() {
    	for (Class<?> baseClass: interfaceList) {
			for (Class<?> subClass: concreteClassList) {
				if (baseClass.isAssignableFrom(subClass) &&
					Serializable.class.isAssignableFrom(subClass)) {
					mappedTypes.add(subClass.getName() + "[]");
					mappedTypes.add(subClass.getName());
				}
			}
		}
    }
    
    /**
     * Removes classes from mappedTypes that already have a type mapping in the template WSDD file.
     * @param templateFile path of the template WSDD file.
     */
    private void removeSpecialTypes(String templateFile) throws Exception {
    	String inputLine, currentClass;    	
    	int start, end;
        String type = "type=\"java:";
        BufferedReader buff = new BufferedReader(new FileReader(templateFile));

        try {
            /* Read every line and pick out the class named in the type= attribute. */
            while((inputLine = buff.readLine()) != null) {
            	if((start = inputLine.indexOf(type)) != -1) {
                    // Reads up to the closing quote after the prefix, so type="java:com.rsa.Foo"
                    // yields com.rsa.Foo; only the first occurrence on a line is used.
                    end = inputLine.indexOf("\"", (start + type.length()));
                    currentClass = inputLine.substring((start + type.length()), end);
                    
                    mappedTypes.remove(currentClass);
                }
            }
        }
        finally {
            buff.close();
        }
    }
    
    private boolean isSerializableConcreteClass(Class<?> cl) {
    	return Serializable.class.isAssignableFrom(cl) &&
           !cl.isInterface() &&
           !Modifier.isAbstract(cl.getModifiers());
    }
    
    /**
     * Accepts only names under com.rsa that are not yet in mappedTypes and match no ignored
     * prefix; prefixes are raw, so "com.rsa.a" also excludes "com.rsa.ab".
     */
    private boolean includeClass(String name) {
    	if (!name.startsWith("com.rsa")) {
    		return false;
    	}
    	
    	if (mappedTypes.contains(name)) {
    		return false;
    	}
    	
    	for (String ignored: ignorePackagesList) {
    		if (name.startsWith(ignored)) {
    			return false;
    		}
		}
    	
    	return true;
    }
    
    /**
     * Names ending in "[]", as stored in mappedTypes, are resolved through the class of a
     * zero-length array of the component. Classes are loaded without running static initializers.
     */
    private Class<?> forName(String name) throws ClassNotFoundException {
    	if (name.endsWith("[]")) {
    		Class<?> arr = Class.forName(
    				name.substring(0, name.length() - 2), false, getClass().getClassLoader());
    		return Array.newInstance(arr, 0).getClass();
    	}
    	
    	Class<?> cls = Class.forName(name, false, getClass().getClassLoader());
    	
    	if (isSerializableConcreteClass(cls)) {
    		concreteClassList.add(cls);
    	}
    	
    	return cls;
    }

    /**
     * Builds one typeMapping element per sorted name. Serializer checks run in order (array, Java
     * enum, commons-lang Enum, Axis enum pattern, bean) and the first match wins. A type that
     * cannot be loaded ends the program with status 1.
     */
    private String getTypeMappings() {
    	
    	StringBuffer wsdd = new StringBuffer();
    	
    	for (String cl: mappedTypes) {
    		try {
				Class<?> type = forName(cl);
				
				wsdd.append("\t\t<typeMapping\n");
				wsdd.append("\t\t\ttype=\"java:").append(cl).append("\"\n");
				wsdd.append("\t\t\tqname=\"ns:").append(getQName(type)).append("\"\n");
				wsdd.append("\t\t\txmlns:ns=\"").append(getNameSpace(type)).append("\"\n");
				wsdd.append("\t\t\tencodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"\n");
				
				if (type.isArray()) {
					wsdd.append("\t\t\tdeserializer=\"org.apache.axis.encoding.ser.ArrayDeserializerFactory\"").append("\n");
					wsdd.append("\t\t\tserializer=\"com.rsa.webservice.encoding.AnyTypeArraySerializerFactory\"/>").append("\n");
				}
				else if (type.isEnum()) {
					wsdd.append("\t\t\tdeserializer=\"com.rsa.webservice.encoding.JavaEnumDeserializerFactory\"").append("\n");
					wsdd.append("\t\t\tserializer=\"com.rsa.webservice.encoding.JavaEnumSerializerFactory\"/>").append("\n");
				}
				else if (org.apache.commons.lang.enums.Enum.class.isAssignableFrom(type)) {
					wsdd.append("\t\t\tdeserializer=\"com.rsa.webservice.encoding.CommonsEnumDeserializerFactory\"").append("\n");
					wsdd.append("\t\t\tserializer=\"com.rsa.webservice.encoding.CommonsEnumSerializerFactory\"/>").append("\n");
				}
				else if (Types.isEnumClass(type)) {
					wsdd.append("\t\t\tdeserializer=\"org.apache.axis.encoding.ser.EnumDeserializerFactory\"").append("\n");
					wsdd.append("\t\t\tserializer=\"org.apache.axis.encoding.ser.EnumSerializerFactory\"/>").append("\n");
				}
				else {
					wsdd.append("\t\t\tdeserializer=\"org.apache.axis.encoding.ser.BeanDeserializerFactory\"").append("\n");
					wsdd.append("\t\t\tserializer=\"com.rsa.webservice.encoding.AnyTypeBeanSerializerFactory\"/>").append("\n");
				}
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
		
		return wsdd.toString();
    }
    
    private String getQName(Class<?> c) {
    	if (c.isArray()) {
    		// First array in sort order of Foo gives ArrayOf_tns1_Foo; the next array gets index 2
    		// whatever its component.
    		return "ArrayOf_tns" + (arrIndex++) + "_" + c.getComponentType().getSimpleName();
    	}
    	else {
    		return c.getSimpleName();
    	}
    }
    
    private String getNameSpace(Class<?> c) {
    	if (c.isArray()) {
    		return "http://webservice.rsa.com";
    	}

    	// reverse the package name, e.g. a.b.c becomes http://c.b.a
    	String[] tokens = c.getPackage().getName().split("\\.");
    	String nameSpace = "http://";
    	for (int i = tokens.length - 1; i >= 0; i--) {
    		nameSpace = nameSpace + tokens[i];
    		if (i > 0) {
    			nameSpace = nameSpace + ".";
    		}
		}
		
    	return nameSpace;
    }

    /**
     * Creates the actual WSDD file by putting the mapped JavaBean types
     * in the template file that was passed as an argument to the program
     */
    private void createWSDD(String mappings, String templateFile, String outputFile) throws Exception {
        BufferedReader reader = null;
        FileOutputStream fos  = null;
        
        try {
        	reader  = new BufferedReader(new FileReader(templateFile));
        	fos = new FileOutputStream(outputFile);

	        String contentLine  = null;
	        boolean done = false;
	        StringBuffer buff = new StringBuffer();
	
	        /* Append the JavaBean mapping */
	        while((contentLine = reader.readLine()) != null) {
	            // The flag keeps later typeMapping lines in the template from triggering another
	            // insertion.
	            if(!done && contentLine.indexOf("<typeMapping") != -1) {
		               buff.append(mappings);
		               done = true;
	            }
		        buff.append(contentLine).append("\n");
	        }
	        
	        /* Write the resultant content into the configuration file */
	        fos.write(buff.toString().getBytes());
        }
        finally {        	
        	if (reader != null) reader.close();
        	if (fos != null) {
        		fos.flush();
        		fos.close();
        	}
        }
    }
    
}
