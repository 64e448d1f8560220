package com.rsa.ims.container.tomcat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class finds the properties from jndi.properties and ims.properties file and makes them available 
 * in System.properties. Also we default a few of the properties if they have not been set yet.
 */
public class PropertiesSetter
{

    // Allows for recursive evaluation with placeholder syntax
    private static final Pattern PATTERN = Pattern.compile( "\\$\\{([^}]+)\\}" );

    private static final String SYSTEM_PROPERTIES_DEFAULTS_FILE = "/system-defaults.properties";
    private static final String IMS_PROPERTIES_DEFAULTS_FILE = "/ims-defaults.properties";

    /**
     * Names of the required properties.
     */
    private static final String JNDI_PROPERTIES = "jndi.properties";

    private static final String PROPERTIES_DIRECTORY = "properties.directory";

    /**
     * Names of the necessary properties.
     */
    private static final String INSTANCE_NAME = "com.rsa.instanceName";

    private static final String DB_TYPE = "com.rsa.db.type";

    private static final String DB_ORACLE = "ORACLE";

    private static final String DB_HSQLDB = "HSQLDB";

    /**
     * Names of the optional properties.
     */
    private static final String EMBEDDED_AA = "ims.embedded.aa";
    private static final String EMBEDDED_DB = "ims.embedded.db";

    /**
     * Property values of embedded components
     */
    private static final String EMBEDDED_AA_DEFAULT = "aa";
    private static final String EMBEDDED_AA_DUMMY = "dummy";
    private static final String EMBEDDED_DB_DEFAULT = "default";
    private static final String EMBEDDED_DB_HSQL = "hsqldb";

    /**
     * SysInfoReader related properties
     */
    private static final String IMS_SYSTEMTOOLS_FILE = "ims.systemtools.file";
    private static final String SYS_INFO_READER_MODE = "sys.info.reader.mode";
    private static final String SYS_INFO_READER_PATH = "sys.info.reader.path";
    private static final String SYS_INFO_READER_SOCKET = "sys.info.reader.socket";

    /**
     * Local OS JniLibrary related properties
     */
    private static final String JNA_LIBRARY_PATH = "jna.library.path";
    private static final String IMS_LOCAL_OS_JNI_MODE = "ims.local.os.jni.mode";
    private static final String IMS_LOCAL_OS_JNI_SOCKET = "ims.local.os.jni.socket";

    /**
     * User can use this property to override the default host name
     */
    private static final String IMS_HOST_NAME = "ims.host.name";

    /**
     * Whether or not Java should return IPv6 addresses or not
     */
    private static final String IMS_PREFER_IPV6 = "ims.prefer.IPv6";

    /**
     * System property used by Java to determine if it should return IPv6 addresses or not
     */
    private static final String JAVA_PREFER_IPV6 = "java.net.preferIPv6Addresses";

    /**
     * ims.properties
     */
    private final Properties imsProperties;

    /**
     * jndi.properties
     */
    private final Properties jndiProperties;

    /**
     * Directory where all the properties files live
     */
    private final File webInfClassesDir;

    /**
     * Whether the OS is Windows or not.
     */
    private final boolean isWindows;

    /**
     * Create an instance of the PropertiesSetter
     */
    public PropertiesSetter() throws IOException
    {
        // Set before setupSystemProperties so the platform-specific library defaults later in
        // construction can rely on it.
        isWindows = System.getProperty( "os.name" ).contains( "Windows" );
        // Runs first so defaults such as properties.directory are in System properties before the
        // directory is read.
        setupSystemProperties();

        // Load the individual property files
        webInfClassesDir = new File( System.getProperty( PROPERTIES_DIRECTORY ) );
        imsProperties = loadPropertiesFromFile( webInfClassesDir, "ims.properties" );
        jndiProperties = loadPropertiesFromFile( webInfClassesDir, JNDI_PROPERTIES );
        setupDefaultIMSProperties();
    }

    /**
     * Configure the container system properties.
     */
    public void initializeContainerProperties() throws IOException
    {
        // Each step throws IllegalStateException on a required value that is still null, so later
        // steps do not run.
        setupGlobalApplicationProperties();
        setupSysInfoReader();
        setupLocalOsJNILibrary();
        setupEmbeddedComponents();
    }

    private void setupSystemProperties() throws IOException
    {
        // A missing classpath resource gives FileNotFoundException, not empty defaults.
        final Properties defaultSystemProperties = loadPropertiesFromResource( SYSTEM_PROPERTIES_DEFAULTS_FILE );
        resolvePlaceholders( defaultSystemProperties );
        for( Object temp : defaultSystemProperties.keySet() )
        {
            String key = (String) temp;
            String value = System.getProperty( key );
            // A default applies only when the JVM does not already hold the key, so values given
            // on the command line win.
            if( value == null )
            {
                setSystemProperty( key, defaultSystemProperties.getProperty( key ) );
            }
        }
    }

    private void setupDefaultIMSProperties() throws IOException
    {
        final Properties defaultImsProperties = loadPropertiesFromResource( IMS_PROPERTIES_DEFAULTS_FILE );
        resolvePlaceholders( defaultImsProperties );
        for( Object temp : defaultImsProperties.keySet() )
        {
            String key = (String) temp;
            // Here the check is ims.properties first, then System properties; defaults go into
            // System properties, not into imsProperties.
            String value = getIMSProperty( key );
            if( value == null )
            {
                setSystemProperty( key, defaultImsProperties.getProperty( key ) );
            }
        }
    }

    /**
     * Make available global properties like the instance name (node name) to be set into the system properties.
     */
    private void setupGlobalApplicationProperties()
    {
        //Global Application Property
        String instanceName = jndiProperties.getProperty( INSTANCE_NAME );
        setSystemProperty( INSTANCE_NAME, instanceName );

        String hostName = getIMSProperty( IMS_HOST_NAME );
        setSystemProperty( IMS_HOST_NAME, hostName );

        String preferIPv6 = getIMSProperty( IMS_PREFER_IPV6 );
        // The ims.prefer.IPv6 value is copied to the JVM's own key, so it must come from
        // ims.properties, a System property or the defaults.
        setSystemProperty( JAVA_PREFER_IPV6, preferIPv6 );

    }

    private void setSystemProperty( String key, String value )
    {
        // Every caller passes a value that it needs, so null means a missing configuration value
        // rather than a value to skip.
        if (value == null) {
            throw new IllegalStateException( "Required property " + key + " was not set" );
        }
        System.setProperty( key, value );
    }

    /**
     * Set the SysInfoReader properties from ims.properties or the system properties,
     * defaulting the systemtools library to the properties directory.
     */
    private void setupSysInfoReader() throws IOException
    {
        String file = getIMSProperty( IMS_SYSTEMTOOLS_FILE );
        if( file == null )
        {
            if( isWindows )
            {
                file = canonicalFilePath( webInfClassesDir, "systemtools.dll" );
            } else
            {
                file = canonicalFilePath( webInfClassesDir, "libsystemtools.so" );
            }
        } else
        {
            // An explicit path is made canonical too, so a relative value resolves against the
            // working directory, not the properties directory.
            file = canonicalFilePath( file );
        }
        setSystemProperty( IMS_SYSTEMTOOLS_FILE, file );

        // The reader mode, path and socket are required only off Windows.
        if( !isWindows )
        {
            String sysinfomode = getIMSProperty( SYS_INFO_READER_MODE );
            setSystemProperty( SYS_INFO_READER_MODE, sysinfomode );

            // A null path here throws NullPointerException from new File before setSystemProperty
            // can report the key.
            file = canonicalFilePath( getIMSProperty( SYS_INFO_READER_PATH ) );
            setSystemProperty( SYS_INFO_READER_PATH, file );

            file = getIMSProperty( SYS_INFO_READER_SOCKET );
            setSystemProperty( SYS_INFO_READER_SOCKET, file );
        }
    }

    /**
     * Set the local OS JNI library properties from ims.properties or the system properties,
     * defaulting the library path to the properties directory.
     */
    private void setupLocalOsJNILibrary() throws IOException
    {
        String file = getIMSProperty( JNA_LIBRARY_PATH );
        if( file == null )
        {
            // Default is the properties directory itself.
            file = webInfClassesDir.getCanonicalPath();
        }
        setSystemProperty( JNA_LIBRARY_PATH, file );

        if( !isWindows )
        {
            String localOsMode = getIMSProperty( IMS_LOCAL_OS_JNI_MODE );
            setSystemProperty( IMS_LOCAL_OS_JNI_MODE, localOsMode );

            String localOsSocket = getIMSProperty( IMS_LOCAL_OS_JNI_SOCKET );
            setSystemProperty( IMS_LOCAL_OS_JNI_SOCKET, localOsSocket );
        }
    }

    /**
     * Default the embedded components based on the database type
     */
    private void setupEmbeddedComponents()
    {
        final String dbType = jndiProperties.getProperty( DB_TYPE );
        final String embedRBA = getIMSProperty( EMBEDDED_AA );
        final String embeddedDb = getIMSProperty( EMBEDDED_DB );

        // The embedded AA provider is 'aa' for Oracle, otherwise 'dummy'
        if( embedRBA == null )
        {
            // equalsIgnoreCase with a null dbType returns false, so a missing com.rsa.db.type
            // selects 'dummy' and 'default'.
            if( DB_ORACLE.equalsIgnoreCase( dbType ) )
            {
                setSystemProperty( EMBEDDED_AA, EMBEDDED_AA_DEFAULT );
            } else
            {
                setSystemProperty( EMBEDDED_AA, EMBEDDED_AA_DUMMY );
            }
        }

        // The embedded resource is 'hsqldb' for HSQLDB, otherwise 'default'
        if( embeddedDb == null )
        {
            if( DB_HSQLDB.equalsIgnoreCase( dbType ) )
            {
                setSystemProperty( EMBEDDED_DB, EMBEDDED_DB_HSQL );
            } else
            {
                setSystemProperty( EMBEDDED_DB, EMBEDDED_DB_DEFAULT );
            }
        }
    }

    private String canonicalFilePath( String file ) throws IOException
    {
        return new File( file ).getCanonicalPath();
    }

    private String canonicalFilePath( File parentDir, String fileName ) throws IOException
    {
        return new File( parentDir, fileName ).getCanonicalPath();
    }

    /**
     * Attempt to load a given property. First the ims.properties is checked. If not
     * found for the key being looked for, then the System.properties is next checked.
     */
    private String getIMSProperty( String key )
    {
        // A value in ims.properties takes priority over a System property with the same key.
        String value = imsProperties.getProperty( key );
        if( value == null )
        {
            value = System.getProperty( key );
        }
        return value;
    }

    private Properties loadPropertiesFromFile( final File propsDir, final String fileName )
            throws FileNotFoundException, IOException
    {
        final InputStream propsStream = new FileInputStream( new File( propsDir, fileName ) );
        try
        {
            Properties props = new Properties();
            props.load( propsStream );
            return props;
        } finally
        {
            propsStream.close();
        }
    }

    private Properties loadPropertiesFromResource( final String name ) throws IOException
    {
        final InputStream is = getClass().getResourceAsStream( name );
        if( is == null )
        {
            throw new FileNotFoundException( "Unable to load resource: " + name );
        }
        final Properties props = new Properties();
        try
        {
            props.load( is );
        } finally
        {
            is.close();
        }
        return props;
    }

    private void resolvePlaceholders( Properties properties )
    {
        // Keys are copied first because resolve writes back into properties while the loop runs.
        Collection<String> keys = new HashSet<String>();
        for( Object key : properties.keySet() )
        {
            keys.add( (String) key );
        }
        Map<String, String> workingKeys = new LinkedHashMap<String, String>();
        for( String key : keys )
        {
            // workingKeys holds the chain of keys being expanded for one top-level key; it is used
            // to detect cycles.
            workingKeys.clear();
            String value = properties.getProperty( key );
            workingKeys.put( key, value );
            String newValue = resolve( properties, workingKeys, value );
            properties.put( key, newValue );
        }
    }

    private String resolve( Properties properties, Map<String, String> workingKeys, String value )
    {
        Matcher matcher = PATTERN.matcher( value );
        StringBuffer buf = new StringBuffer( value.length() * 2 );
        while( matcher.find() )
        {
            String property = matcher.group( 1 );
            // For a cycle such as a=${b}, b=${a}, the repeated placeholder is left in place as
            // written instead of looping forever.
            if( workingKeys.containsKey( property ) )
            {
                System.err.println( "WARNING: Recursive property evaluation!" );
                for( Map.Entry<String, String> entry : workingKeys.entrySet() )
                {
                    System.err.println( "    " + entry.getKey() + "=" + entry.getValue() );
                }
                matcher.appendReplacement( buf, Matcher.quoteReplacement( matcher.group() ) );
                continue;
            }
            // A System property beats a value in the same file. Only values taken from the file
            // are written back, so System properties stay unchanged.
            String replacement = System.getProperty( property );
            boolean update;
            if( replacement == null )
            {
                replacement = properties.getProperty( property );
                update = true;
            } else
            {
                update = false;
            }
            if( replacement == null )
            {
                // An unknown placeholder is kept as written, for example "${x}", and only a
                // warning is printed.
                replacement = matcher.group();
                System.err.println( "WARNING: Placeholder not resolved! (" + replacement + ")" );
            } else
            {
                workingKeys.put( property, replacement );
                // The replacement is resolved again, so nested values expand. For example,
                // a=${b}/c with b=${d} and d=/opt gives /opt/c.
                replacement = resolve( properties, workingKeys, replacement );
                workingKeys.remove( property );
                if( update )
                {
                    properties.put( property, replacement );
                }
            }
            // Quoting keeps '$' and '\' in values from being read as group references by
            // appendReplacement.
            replacement = Matcher.quoteReplacement( replacement );
            matcher.appendReplacement( buf, replacement );
        }
        matcher.appendTail( buf );
        return buf.toString();
    }
}
