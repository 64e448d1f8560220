package com.rsa.webservice.tool;

import com.rsa.command.Command;
import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;
import com.rsa.common.PermissionType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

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

/**
 * <p>
 * WSDL generator tool which uses the Axis API's. The Axis
 * API exposes the <code>generateWSDL()</code> API which could be invoked to generate
 * the WSDL for the provided list of class types. The  <code>generateWSDL()</code> requires
 * the <code>org.apache.axis.server.AxisServer</code> and the WebService Deployment Descriptor
 * in the form of a WSDD file.
 * </p>
 * <p>
 * The WSDD file defines the different services, runtime configuration, TypeMappings etc.
 * The type mappings help map a QName in the XML schema to a Java class during the 
 * serialization and deserialization process, it also contains custom serializer and 
 * deserializer factories used to handle the specific type. This program helps extract 
 * the custom types and updates the WSDD file. The <code>generateWSDL</code> is
 * then also invoked to generate the WSDL file.
 * </p>
 */
public final class WSDLMapper {

    private final File srcBase;
    private final int srcBaseLen;
    private final String serverConfigTemplateFile;
    private final String serverConfigOutputFile;
    private final String clientConfigTemplateFile;
    private final String clientConfigOutputFile;
    private final String wsdlOutputFile;
    private int arrIndex = 1;
    private final Set<String> mappedTypes = new TreeSet<String>();
    private final Set<Class<?>> interfaceList = new HashSet<Class<?>>();
    private final Set<Class<?>> concreteClassList = new HashSet<Class<?>>();
    private final List<Pattern> ignorePackagesList = new ArrayList<Pattern>();

    private WSDLMapper( String[] args ) {
        srcBase = new File( args[0] );
        // The +1 covers the separator after the base directory, so a substring from here starts at
        // the package path.
        srcBaseLen = srcBase.getAbsolutePath().length() + 1;
        serverConfigTemplateFile = args[1];
        serverConfigOutputFile = args[2];
        clientConfigTemplateFile = args[3];
        clientConfigOutputFile = args[4];
        wsdlOutputFile = args[5];

        // Each entry becomes a regular expression followed by ".*" that must match the whole name,
        // so it acts as a prefix, and '.' in an entry matches any character. An empty argument
        // splits into one empty entry whose pattern ".*" excludes every class.
        for( String p : args[6].split( "," ) ) {
            ignorePackagesList.add( Pattern.compile( p + ".*" ) );
        }
    }

    /**
     * Main program, expects seven arguments: the classes directory, the server WSDD template,
     * the server WSDD output file, the client WSDD template, the client WSDD output file,
     * the WSDL output file and a comma separated list of ignored packages.
     * @param wsdlArgs the command line arguments
     */
    public static void main( String[] wsdlArgs ) {
        // Exactly seven arguments are required. Any other count prints the usage and exits with
        // status 1.
        if( wsdlArgs.length != 7 ) {
            System.out.println( "Usage: java WSDLMapper classes s-templ s-wsdd c-templ c-wsdd wsdl ignore\n"
                    + "    classes: client classes directory\n"
                    + "    s-templ: server-config-wsdd-template-file\n"
                    + "    s-wsdd:  server-config.wsdd output file\n"
                    + "    c-templ: client-config-wsdd-template-file\n"
                    + "    c-wsdd:  client-config.wsdd output file\n"
                    + "    wsdl:    service wsdl file output\n"
                    + "    ignore:  ignored packages comma separated list" );
            System.exit( 1 );
        }
        try {
            final WSDLMapper wsdlGenerator = new WSDLMapper( wsdlArgs );
            wsdlGenerator.process();
        } catch( Exception e ) {
            System.out.println( e );
            e.printStackTrace();
            System.exit( 1 );
        }
    }

    /**
     * Order matters. The scan fills the type, interface and concrete-class sets that
     * mapConcreteClasses pairs up. Template types are dropped before the mappings are rendered.
     * The same mappings go into both WSDD files. The WSDL is built from the server file just
     * written.
     */
    private void process() throws Exception {
        scanClientClasses( srcBase );
        mapConcreteClasses();
        removeSpecialTypes( serverConfigTemplateFile );
        String typeMappings = getTypeMappings();
        createWSDD( typeMappings, serverConfigTemplateFile, serverConfigOutputFile );
        createWSDD( typeMappings, clientConfigTemplateFile, clientConfigOutputFile );
        generateWSDL( wsdlOutputFile );
    }

    /** Generate the WSDL from the generated "WebServiceServerConfigFile" */
    private void generateWSDL( final String wsdlFilePath ) throws Exception {
        // Invoke the AxisServer with the serverConfig options
        final AxisServer as = new AxisServer( new FileProvider( serverConfigOutputFile ) );
        // The option is switched to "true" before generateWSDL runs, so only that value is in
        // effect during generation.
        as.setOption( "ims.webservices.dotNetMode", "false" );
        // Create the MessageContext required by the Axis service 
        final MessageContext msgCtx = new MessageContext( as );
        // The target service must be defined in the server WSDD. The location property sets the
        // endpoint address written into the WSDL.
        msgCtx.setTargetService( "CommandServer" );
        msgCtx.setProperty( "axis.wsdlgen.serv.loc.url", "http://localhost:7001/services/CommandServer" );
        // Generate the WSDL
        as.setOption( "ims.webservices.dotNetMode", "true" );
        as.generateWSDL( msgCtx );
        // write the document to the wsdl file
        Document doc = (org.w3c.dom.Document) msgCtx.getProperty( "WSDL" );
        // Axis leaves the generated document in the "WSDL" message-context property.
        writeWSDL( doc, wsdlFilePath );
    }

    private void writeWSDL( final org.w3c.dom.Document doc, final String wsdlFilePath ) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty( OutputKeys.INDENT, "yes" );
        // OutputKeys.INDENT alone sets no width. This namespaced key sets it for the Xalan-derived
        // transformer.
        t.setOutputProperty( "{http://xml.apache.org/xslt}indent-amount", "2" );
        FileWriter writer = new FileWriter( new File( wsdlFilePath ) );
        try {
            t.transform( new DOMSource( doc ), new StreamResult( writer ) );
        } finally {
            writer.close();
        }
    }

    /** Scan the class files in the source directory to look for Serializable classes */
    private void scanClientClasses( File src ) {
        if( src.isDirectory() ) {
            for( int i = 0; i < src.listFiles().length; i++ ) {
                scanClientClasses( src.listFiles()[i] );
            }
        } else {
            if( src.getName().endsWith( ".class" ) ) {
                String path = src.getAbsolutePath();
                // Example: with base "/b/classes", srcBaseLen is 11, so
                // "/b/classes/com/rsa/X.class" yields "com/rsa/X", then "com.rsa.X". Nested
                // classes keep their '$' name, which Class.forName accepts.
                String className = path.substring( srcBaseLen, path.length() - ".class".length() );
                className = className.replace( File.separatorChar, '.' );
                mapCommands( className );
            }
        }
    }

    /** Map a scanned class; "*Command" classes are mapped together with their field types */
    private void mapCommands( String className ) {
        // includeClass also rejects names already in mappedTypes, so a class reached both by the
        // scan and as a field type is processed once.
        if( !includeClass( className ) )
            return;
        try {
            // Command classes are mapped only if they implement Command and are serializable and
            // concrete. Their field types are mapped as well.
            if( className.endsWith( "Command" ) ) {
                final Class<?> cls = forName( className );
                if( Command.class.isAssignableFrom( cls ) && isSerializableConcreteClass( cls ) ) {
                    mappedTypes.add( className );
                    Field[] fieldList = cls.getDeclaredFields();
                    // All the declared "cls" fields are typeMapped if needed 
                    for( Field f : fieldList ) {
                        addSerializable( f.getType() );
                    }
                }
            } else {
                addSerializable( forName( className ) );
            }
        } catch( Throwable t ) {
            // Any load or linkage error only skips this class.
            System.out.println( "Ignoring class: " + className );
        }
    }

    /** Recursively add the "Serializable" classes into the mappedTypes */
    private void addSerializable( final Class<?> cls ) {
        String fqName = cls.getName();

        // The mappedTypes check inside includeClass stops recursion on cyclic field types, because
        // a class is added before its fields are visited.
        if( !includeClass( fqName ) )
            return;

        // Skip exceptions other than the localizable and command exceptions
        if( Exception.class.isAssignableFrom( cls ) &&
                !LocalizableException.class.equals( cls )
                && !CommandException.class.isAssignableFrom( cls )
                && !LocalizableSystemException.class.isAssignableFrom( cls ) ) {
            // Exceptions are skipped unless they are exactly LocalizableException or a subclass of
            // CommandException or LocalizableSystemException.
            return;
        }
        // Map Array to the component class name
        Class<?> genericType = cls;
        if( cls.isArray() ) {
            genericType = cls.getComponentType();
            fqName = genericType.getName();
        }
        // Add the interface to the interfaceList for latter use
        if( genericType.isInterface() ) {
            // Interfaces are not mapped themselves. Their serializable implementations are added
            // later by mapConcreteClasses.
            interfaceList.add( genericType );
        } else if( Serializable.class.isAssignableFrom( genericType ) ) {
            // Both the type and its one-dimensional array form are mapped.
            mappedTypes.add( fqName + "[]" );
            mappedTypes.add( fqName );
            // Add the declared fields of this class
            Field[] fieldList = genericType.getDeclaredFields();
            // All the declared "cls" fields are typeMapped if needed 
            for( Field f : fieldList ) {
                // getDeclaredFields includes private and static fields but not superclass fields.
                // Non-serializable classes are dropped without visiting their fields.
                addSerializable( f.getType() );
            }
        }
    }

    /** Map all the concrete classes which implement the interface */
    private void mapConcreteClasses() {
        // Runs only after the whole scan, because concreteClassList is filled as a side effect of
        // forName during scanning.
        for( Class<?> iface : interfaceList ) {
            for( Class<?> ccls : concreteClassList ) {
                // Interface and concrete class implements Serializable
                if( iface.isAssignableFrom( ccls ) && Serializable.class.isAssignableFrom( ccls ) ) {
                    mappedTypes.add( ccls.getName() + "[]" );
                    mappedTypes.add( ccls.getName() );
                }
            }
        }
    }

    /** Remove the special types from the mappedTypes set */
    private void removeSpecialTypes( final String templFile ) throws Exception {
        final String findType = "type=\"java:";
        final BufferedReader templReader = new BufferedReader( new FileReader( templFile ) );
        String templLine;

        while( (templLine = templReader.readLine()) != null ) {
            // Types already mapped in the server template are removed so they are not emitted
            // twice, in either WSDD. Only the first type="java: on a line is read, and its closing
            // quote must be on the same line or substring throws.
            int startIndex = templLine.indexOf( findType );
            if( startIndex != -1 ) {
                int endIndex = templLine.indexOf( "\"", startIndex + findType.length() );
                final String type = templLine.substring( startIndex + findType.length(), endIndex );
                mappedTypes.remove( type );
            }
        }
    }

    private boolean isSerializableConcreteClass( final Class<?> cls ) {
        return (Serializable.class.isAssignableFrom( cls ) && !cls.isInterface() && !Modifier.isAbstract( cls.getModifiers() ));
    }

    /**
     * The prefix test runs on the raw name, so primitives and array names starting with "[" never
     * pass.
     */
    private boolean includeClass( final String fqName ) {
        // Only include classes in the package "com/rsa"
        if( !fqName.startsWith( "com.rsa" ) )
            return false;
        // Classes already added to the mappedList
        if( mappedTypes.contains( fqName ) )
            return false;
        // Is this class in any of the ignore packages loaded at startup
        for( Pattern ignorePkg : ignorePackagesList ) {
            if( ignorePkg.matcher( fqName ).matches() ) {
                return false;
            }
        }
        return true;
    }

    private Class<?> forName( String fullName ) throws ClassNotFoundException {
        if( fullName.endsWith( "[]" ) ) {
            // Names ending in "[]" are resolved through a zero-length array of the component. Only
            // one dimension is handled.
            final Class<?> genClass = Class.forName( fullName.substring( 0, fullName.length() - 2 ), false,
                    this.getClass().getClassLoader() );
            final Object genArr = Array.newInstance( genClass, 0 );
            return genArr.getClass();
        } else {
            // Loading with initialize false keeps static initializers from running.
            final Class<?> cls = Class.forName( fullName, false, this.getClass().getClassLoader() );
            // Add the class to the "concreteClassList" set for mapping later
            if( isSerializableConcreteClass( cls ) ) {
                concreteClassList.add( cls );
            }

            return cls;
        }
    }

    private String getTypeMappings() {
        StringBuffer typeBuff = new StringBuffer();

        // mappedTypes is a TreeSet, so entries come out sorted by name and the array numbering in
        // getQName follows that order.
        for( String typeName : mappedTypes ) {
            try {
                final Class<?> cls = forName( typeName );

                typeBuff.append( "\t\t<typeMapping\n" );
                typeBuff.append( "\t\t\ttype=\"java:" ).append( typeName ).append( "\"\n" );

                typeBuff.append( "\t\t\tqname=\"ns:" ).append( getQName( cls ) ).append( "\"\n" );
                typeBuff.append( "\t\t\txmlns:ns=\"" ).append( getNameSpace( cls ) ).append( "\"\n" );
                typeBuff.append( "\t\t\tencodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"" )
                        .append( "\n" );

                // The first matching branch wins: arrays, Java enums, commons-lang enums, Axis
                // enum-style classes, PermissionType, then plain beans. Every entry closes with
                // "/>" after the serializer attribute.
                if( cls.isArray() ) {
                    typeBuff.append(
                            "\t\t\tdeserializer=\"org.apache.axis.encoding.ser.ArrayDeserializerFactory\"" )
                            .append( "\n" );
                    typeBuff.append(
                            "\t\t\tserializer=\"com.rsa.webservice.encoding.AnyTypeArraySerializerFactory\"/>" )
                            .append( "\n" );
                } else if( cls.isEnum() ) {
                    typeBuff.append(
                            "\t\t\tdeserializer=\"com.rsa.webservice.encoding.JavaEnumDeserializerFactory\"" )
                            .append( "\n" );
                    typeBuff
                            .append( "\t\t\tserializer=\"com.rsa.webservice.encoding.JavaEnumSerializerFactory\"/>" )
                            .append( "\n" );
                } else if( org.apache.commons.lang.enums.Enum.class.isAssignableFrom( cls ) ) {
                    typeBuff.append(
                            "\t\t\tdeserializer=\"com.rsa.webservice.encoding.CommonsEnumDeserializerFactory\"" )
                            .append( "\n" );
                    typeBuff
                            .append( "\t\t\tserializer=\"com.rsa.webservice.encoding.CommonsEnumSerializerFactory\"/>" )
                            .append( "\n" );
                } else if( Types.isEnumClass( cls ) ) {
                    typeBuff.append(
                            "\t\t\tdeserializer=\"org.apache.axis.encoding.ser.EnumDeserializerFactory\"" )
                            .append( "\n" );
                    typeBuff
                            .append( "\t\t\tserializer=\"org.apache.axis.encoding.ser.EnumSerializerFactory\"/>" )
                            .append( "\n" );
                } else if( PermissionType.class.isAssignableFrom( cls ) ) {
                    typeBuff
                            .append(
                            "\t\t\tdeserializer=\"com.rsa.webservice.encoding.PermissionTypeDeserializerFactory\"" )
                            .append( "\n" );
                    typeBuff
                            .append( "\t\t\tserializer=\"com.rsa.webservice.encoding.PermissionTypeSerializerFactory\"/>" )
                            .append( "\n" );
                } else {
                    typeBuff.append(
                            "\t\t\tdeserializer=\"org.apache.axis.encoding.ser.BeanDeserializerFactory\"" )
                            .append( "\n" );
                    typeBuff.append(
                            "\t\t\tserializer=\"com.rsa.webservice.encoding.AnyTypeBeanSerializerFactory\"/>" )
                            .append( "\n" );
                }
            } catch( ClassNotFoundException e ) {
                // A type that cannot be loaded at this stage ends the process with status 1
                // instead of leaving a partial mapping.
                System.out.println( "Error : Unable to map the type " + typeName );
                System.out.println( "Exception: " + e );
                System.exit( 1 );
            } catch( NoClassDefFoundError e ) {
                System.out.println( "Error : Unable to map the type " + typeName );
                System.out.println( "Exception: " + e );
                System.exit( 1 );
            }
        }
        return typeBuff.toString();
    }

    private String getQName( Class<?> cls ) {
        if( cls.isArray() ) {
            // arrIndex grows with each array over the whole run, so the first array of Foo gets
            // "ArrayOf_tns1_Foo".
            return "ArrayOf_tns" + arrIndex++ + "_" + cls.getComponentType().getSimpleName();
        }
        return cls.getSimpleName();
    }

    private String getNameSpace( Class<?> cls ) {
        if( cls.isArray() ) {
            return "http://webservice.rsa.com";
        }
        StringBuffer nsBuff = new StringBuffer();
        String[] pkgParts = cls.getPackage().getName().split( "\\." );
        nsBuff.append( "http://" );
        for( int i = pkgParts.length - 1; i >= 0; i-- ) {
            nsBuff.append( pkgParts[i] );
            if( i > 0 )
                nsBuff.append( "." );
        }
        return nsBuff.toString();
    }

    private void createWSDD( String typeMap, final String templFile, final String configFile ) throws Exception {
        BufferedReader templReader = null;
        FileOutputStream out = null;
        try {
            templReader = new BufferedReader( new FileReader( templFile ) );
            out = new FileOutputStream( configFile );
            String templLine = null;
            boolean firstTypeMapFound = false;
            StringBuffer buff = new StringBuffer();
            while( (templLine = templReader.readLine()) != null ) {
                // The generated mappings go just before the first line containing "<typeMapping".
                // A template without such a line gets none.
                if( !firstTypeMapFound && templLine.indexOf( "<typeMapping" ) != -1 ) {
                    buff.append( typeMap );
                    firstTypeMapFound = true;
                }
                buff.append( templLine ).append( "\n" );
            }
            // The bytes use the platform default charset.
            out.write( buff.toString().getBytes() );
        } finally {
            // Both streams are closed in finally even when reading or writing fails.
            if( templReader != null ) templReader.close();
            if( out != null ) {
                out.flush();
                out.close();
            }
        }
    }
}
