package com.rsa.command;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.Constants;
import org.springframework.core.io.support.PropertiesLoaderSupport;

/**
 * Implementation of ConnectionInfoProvider that delgates to a Properties collection.
 *
 */
public class PropertiesConnectionInfoProvider extends PropertiesLoaderSupport implements ConnectionInfoProvider, InitializingBean {

    /**
     * Constant reflecting the constant name of SYSTEM_PROPERTIES_MODE_NEVER
     */
    public static final int SYSTEM_PROPERTIES_MODE_NEVER = 0;
    
    /**
     * Constant reflecting the constant name of SYSTEM_PROPERTIES_MODE_FALLBACK
     */
    public static final int SYSTEM_PROPERTIES_MODE_FALLBACK = 1;
    
    /**
     * Constant reflecting the constant name of SYSTEM_PROPERTIES_MODE_OVERRIDE
     */
    public static final int SYSTEM_PROPERTIES_MODE_OVERRIDE = 2;
    
    private static final Constants CONSTANTS = new Constants(PropertiesConnectionInfoProvider.class);

    private Properties properties = null;
    
    private String propertiesFile = null;
    
    private int systemPropertiesMode = SYSTEM_PROPERTIES_MODE_FALLBACK;
    
    /* (non-Javadoc)
     * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
     */
    public void afterPropertiesSet() throws Exception {
        // mergeProperties gives the configured locations and local properties; the file below is
        // applied last and wins over both.
        properties = mergeProperties();
        
        if(propertiesFile != null){
            // The stream is never closed here.
            InputStream is = new FileInputStream(propertiesFile);
            Properties props = new Properties();
            props.load(is);
            properties.putAll(props);
        }
        
        // An empty result is rejected so a missing configuration fails at startup, not at the
        // first lookup.
        if(properties.isEmpty()){
            throw new IllegalArgumentException("Must provide either a properties file or a collection of properties");
        }
    }
    
    /**
     * Set the constant name of the mode from the constants defined in this class.
     * 
     * @param constantName the constant name of the mode
     * @throws IllegalArgumentException if the constant name is not correct
     */
    public void setSystemPropertiesModeName(String constantName) throws IllegalArgumentException {
        // Throws if the name does not match one of the SYSTEM_PROPERTIES_MODE_ constants of this
        // class.
        this.systemPropertiesMode = CONSTANTS.asNumber(constantName).intValue();
    }
    
    /**
     * Set the system properties mode by the value of one of the constants defined in this class.
     * @param systemPropertiesMode one of the SYSTEM_PROPERTIES_MODE_* values
     * @see #SYSTEM_PROPERTIES_MODE_NEVER
     * @see #SYSTEM_PROPERTIES_MODE_FALLBACK
     * @see #SYSTEM_PROPERTIES_MODE_OVERRIDE
     */
    public void setSystemPropertiesMode(int systemPropertiesMode) {
        this.systemPropertiesMode = systemPropertiesMode;
    }
    
    /**
     * Set the location of a properties file.  This file will be loaded in afterPropertiesSet.
     * @param propertiesFile the file to use
     */
    @Deprecated
    public void setPropertiesFile(String propertiesFile) {
        this.propertiesFile = propertiesFile;
    }
    
    /* (non-Javadoc)
     * @see com.rsa.command.ConnectionInfoProvider#getStringValue(java.lang.String)
     */
    @Override
    public String getStringValue(String key) throws MissingConnectionInfoException {
        String propVal = null;
        // Override mode checks system properties first; fallback mode checks them only when the
        // key is missing here; never mode ignores them.
        if (systemPropertiesMode == SYSTEM_PROPERTIES_MODE_OVERRIDE) {
            propVal = System.getProperty(key);
        }
        if (propVal == null) {
            propVal = properties.getProperty(key);
        }
        if(propVal == null && systemPropertiesMode == SYSTEM_PROPERTIES_MODE_FALLBACK){
            propVal = System.getProperty(key);
        }
        if (propVal == null){
            // Missing keys throw instead of returning null, so callers always get a value.
            throw new MissingConnectionInfoException("Value for key "+key+" not found.");
        }
        return propVal;
    }
}
