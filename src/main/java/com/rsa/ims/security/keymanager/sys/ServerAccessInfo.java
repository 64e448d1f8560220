package com.rsa.ims.security.keymanager.sys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

public class ServerAccessInfo implements ServerAccessInfoKeys {

    //-------------------------------------------------------------------------------------------//
    //  STATIC DATA MEMBERS
    //-------------------------------------------------------------------------------------------//
    private static final String DEFAULT_NLS_DIR = System.getProperty("nls.directory");
    private static final String DEFAULT_NLS_PROPERTIES_FILE = "nls-ext.properties";
    private static final String DEFAULT_NLS_PREFIX = "product.";
    private static final String BUNDLE_ROOT = "resources";
    private static final String BUNDLE_BASE_NAME = "ServerAccessInfo";

    private static final LinkedList<ResourceBundle> RESOURCE_BUNDLE;

    private static final String jndiFilename = "jndi.properties";

    //------------------------------------------------------------------------------------------//
    // STATIC INITIALIZER
    //------------------------------------------------------------------------------------------//
    static {
        RESOURCE_BUNDLE = new LinkedList<ResourceBundle>();
        LinkedList<String> extNames = loadExtensionNames();
        Iterator<String> it = extNames.iterator();
        while (it.hasNext()) {
            try {
                String extName = it.next();
                String bundleName = new StringBuilder().append(extName).append(".").append(BUNDLE_BASE_NAME).toString();
                ResourceBundle rb = ResourceBundle.getBundle(bundleName);
                RESOURCE_BUNDLE.addFirst(rb);
            } catch (MissingResourceException mre) {
                // Skip the resource bundle, its okay
            }
        }
    }

    //-------------------------------------------------------------------------------------------//
    //  INSTANCE DATA MEMBERS
    //-------------------------------------------------------------------------------------------//
    private final PropertiesLoader systemFields;
    private final Set<String> systemFieldsNames;
    private final Properties jndiProps = new Properties();

    //-------------------------------------------------------------------------------------------//
    //  CONSTRUCTORS
    //-------------------------------------------------------------------------------------------//
    /**
     * Constructor to load the server access information without a <b>loader password.</b> Requires the
     * properties.directory system property to be set.
     *
     * @throws PermissionDeniedException is thrown when the property file cannot be read.
     * @throws FileNotFoundException is thrown when the properties folder cannot be located
     * @throws SystemFingerprintException is thrown when they key manager is unable to decrypt the database password.
     */
    public ServerAccessInfo() throws PermissionDeniedException, FileNotFoundException, SystemFingerprintException, Exception {
        // Calling character constructor
        this((char[]) null);
    }

    /**
     * Constructor to load the server access information with a <b>loader password.</b> Requires the
     * properties.directory system property to be set.
     *
     * @param loaderPassword the loader password set to decrypt the encrypted properties file.
     * @throws PermissionDeniedException is thrown when the property file cannot be read.
     * @throws FileNotFoundException is thrown when the properties folder cannot be located
     * @throws SystemFingerprintException is thrown when they key manager is unable to decrypt the database password.
     */
    public ServerAccessInfo(final char[] loaderPassword) throws PermissionDeniedException, FileNotFoundException, SystemFingerprintException, Exception {
        final String dir = System.getProperty("properties.directory", "");
        if (dir.length() == 0) {
            throw new FileNotFoundException(getString("ServerAccessInfo.3"));
        }

        systemFields = PropertiesLoaderUtil.getPropertiesLoader(loaderPassword);
        systemFields.loadFields();
        systemFieldsNames = getNamesOfFields(systemFields);

        loadJNDIProps();
    }

    /**
     * Constructor to load the server access information without a <b>loader password.</b> Requires the
     * properties.directory system property to be set.
     *
     * @param userName the iMS administration user name.
     * @param password the iMS administration user name password
     * @throws PermissionDeniedException is thrown when the property file cannot be read.
     * @throws FileNotFoundException is thrown when the properties folder cannot be located
     * @throws SystemFingerprintException is thrown when they key manager is unable to decrypt the database password.
     */
    public ServerAccessInfo(final char[] userName, final char[] password) throws PermissionDeniedException, FileNotFoundException, SystemFingerprintException, Exception {
        final String dir = System.getProperty("properties.directory", "");
        if (dir.length() == 0) {
            throw new FileNotFoundException(getString("ServerAccessInfo.3"));
        }

        systemFields = PropertiesLoaderUtil.getPropertiesLoader(userName, password);
        systemFields.loadFields();
        systemFieldsNames = getNamesOfFields(systemFields);

        loadJNDIProps();
    }

    /**
     * Loads the JNDI properties from the jndi.properties into jndiProps.
     */
    private void loadJNDIProps() throws IOException {
        File inFile = new File(PropertiesLoader.DEFAULT_PROP_DIR, jndiFilename);
        InputStream fis = new FileInputStream(inFile);
        jndiProps.load(fis);
        fis.close();
    }

    /**
     * Returns the resource key name for a key string. Useful for resource keys defined externally for particular implementations.
     *
     * @param key the resource bundle key for which to retrieve a string
     * @return key, if the key cannot be resolved.
     */
    public static String getKeyName(final String key) {
        Iterator<ResourceBundle> it = RESOURCE_BUNDLE.iterator();
        while (it.hasNext()) {
            ResourceBundle rb = it.next();
            try {
                return rb.getString(key);
            } catch (MissingResourceException mre) {
                // Its OK to ignore this as the child resource bundle will be used eventually
            }
        }

        return key;
    }

    /**
     * Returns the property value as char[] for a key string. It will also search for the key in the JNDI properties.
     *
     * @param key the key of the value to retrieve
     * @return the value of the key.
     */
    public char[] getCharArray(final String key) throws ValueNotFoundException, FieldException {
        char[] value = null;

        if (key == null) {
            throw new IllegalArgumentException(getString("ServerAccessInfo.0"));
        }

        if (this.systemFieldsNames.contains(key)) {
            value = systemFields.getTextField(key);
        } else if (this.jndiProps.containsKey(key)) {
            final String strValue = this.jndiProps.getProperty(key);
            if (strValue != null) {
                value = strValue.toCharArray();
            }
        } else {
            throw new ValueNotFoundException(key, String.format(getString("ServerAccessInfo.1"), key));
        }

        if (value == null) {
            throw new ValueNotFoundException(key, String.format(getString("ServerAccessInfo.2"), key));
        }

        return value;
    }

    public int getIntegerValue(final String key) throws ValueNotFoundException, FieldException, NumberFormatException {
        return Integer.parseInt(getStringValue(key));
    }

    public Properties getJNDIProperties() {
        return (Properties) jndiProps.clone();
    }

    public String getStringValue(final String key) throws ValueNotFoundException, FieldException {
        final char[] chars = getCharArray(key);
        final String result = new String(chars);
        // Replace the chars with '\0'.
        Arrays.fill(chars, '\u0000');
        return result;
    }

    //-------------------------------------------------------------------------------------------//
    // HELPER METHODS
    //-------------------------------------------------------------------------------------------//
    /**
     * Returns a predefined resource string based on the key value.
     */
    private static String getString(final String key) {
        Iterator<ResourceBundle> it = RESOURCE_BUNDLE.iterator();
        while (it.hasNext()) {
            ResourceBundle rb = it.next();
            try {
                return rb.getString(key);
            } catch (MissingResourceException mre) {
                // Its OK to ignore this as the child resource bundle will be used eventually
            }
        }

        return new StringBuilder().append('!').append(key).append('!').toString();
    }

    /**
     * Returns a list of resource bundle names, by name of file that contains implementation specific extensions to this class.
     */
    private static LinkedList<String> loadExtensionNames() {
        LinkedList<String> names = new LinkedList<String>();
        names.add(BUNDLE_ROOT);

        Properties props = new Properties();
        FileInputStream fis = null;

        try {
            File propFile = new File(DEFAULT_NLS_DIR, DEFAULT_NLS_PROPERTIES_FILE);
            fis = new FileInputStream(propFile);
            props.load(fis);
        } catch (IOException e) {
            // ignore on failure.
            return names;
        } finally {
            closeFileInputStream(fis);
        }

        Enumeration<?> keys = props.propertyNames();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (key.startsWith(DEFAULT_NLS_PREFIX)) {
                names.add(props.getProperty(key));
            }
        }

        return names;
    }

    private static void closeFileInputStream(final FileInputStream fis) {
        try {
            if (fis != null) {
                fis.close();
            }
        } catch (IOException e) {
            // Do nothing
        }
    }

    /**
     * Retrieves the names of the fields, falling back to the field map when getNamesOfFields is not available.
     */
    private Set<String> getNamesOfFields(final PropertiesLoader loader) throws FieldException {
        try {
            return loader.getNamesOfFields();
        } catch (NoSuchMethodError ex) {
            // An older loader without getNamesOfFields is in use.
            return loader.getFields().keySet();
        }
    }
}
