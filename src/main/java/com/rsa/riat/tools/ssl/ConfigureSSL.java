/*
 * Applies SSL settings from the command-line arguments to an installed server. execute reads the
 * server's ims.properties to get the host name and then makes a fixed series of updates. It
 * rewrites the command-line tools' JNDI connection settings and regenerates the connectors in the
 * server XML file through Utils. It may adjust the connection pools, then writes the socket-mode
 * flags back and records the trust store location for the utilities. Last, it stores the key store
 * passwords through a FieldsManager. Fingerprint failures become runtime exceptions, and any other
 * exception is wrapped in a CLUExitException with the SSL configuration exit code.
 */
package com.rsa.riat.tools.ssl;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.keymanager.sys.FieldException;
import com.rsa.ims.security.keymanager.sys.FieldsManager;
import com.rsa.ims.security.keymanager.sys.PropertiesLoaderUtil;
import com.rsa.ims.security.keymanager.sys.SystemFingerprintException;
import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.internal.FileUtils;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.CLUException;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * ConfigureSSL action implementation.
 * <p>
 *
 */
public class ConfigureSSL extends AbstractConfigAction
{
    public void execute() throws CLUExitException
    {
        info("update-ssl");
        Utils.getServerAccessInfo(arguments.getMasterPassword());

        try
        {
            File serverImsPropertiesFile = new File(arguments.getWebInfClassesDir(), "ims.properties");
            Properties imsProperties = FileUtils.readPropertiesFile(serverImsPropertiesFile);
            // hostName is null when ims.host.name is absent from the file. It feeds both the JNDI
            // URL and connector creation.
            String hostName = imsProperties.getProperty("ims.host.name");
            updateCLUConnectionURL(hostName);
            // Must run before updateSocketModes, because it may switch the bind-address and BIO
            // flags on in the arguments, and updateSocketModes then writes those flags back to the
            // file.
            updateConnectors(imsProperties, hostName);
            // Connection pool sizes are rewritten only when a non-default max-thread count was
            // given.
            if (!arguments.usingDefaultMaxThreads())
                Utils.updateConnectionPools(serverImsPropertiesFile, arguments.getMaxThreads());
            updateSocketModes(serverImsPropertiesFile);
            updateStoredTrustStoreLocation();
            updateStoredKeyStorePasswords();
        }
        catch (SystemFingerprintException e)
        {
            // This clause comes before the generic Exception clause, so fingerprint failures
            // escape as runtime exceptions rather than as an SSL exit code.
            throw Utils.convertToRuntimeException(e);
        }
        catch (Exception e)
        {
            throw new CLUExitException(ConfigureRIATCmd.format("update-ssl-failed", e.getLocalizedMessage()),
                                       e,
                                       CLUExitCodes.SSL_CONFIGURATION_ERROR);
        }        
    }
    
    /**
     * Existing settings can only turn a flag on, never off. A flag already true in the arguments
     * stays true even if the file says false or lacks the key.
     */
    private void updateConnectors(Properties imsProperties, String hostName) throws CLUException
    {
        // Keep the bind address setting if it is already enabled in ims.properties
        if (getBoolean(imsProperties, "ims.sockets.bind_to_address"))
            arguments.setBindToAddress(true);
        
        // Similarly, keep the BIO setting if it is already enabled in ims.properties
        if (getBoolean(imsProperties, "ims.sockets.use_bio"))
            arguments.setUseBioSockets(true);
        
        Utils.createConnectors(arguments.getServerXmlFile(), arguments, false, hostName);
    }
    
    /**
     * Stored fields are loaded first only when the properties file already exists, so the save
     * starts from them rather than from an empty set. The three SSL passwords then overwrite their
     * entries.
     */
    private void updateStoredKeyStorePasswords() throws SystemFingerprintException, CryptoException, IOException, FieldException
    {
        // open up a fieldsmanager, like the CLU
        FieldsManager loader = PropertiesLoaderUtil.getPropertiesLoader(arguments.getMasterPassword());
        File infile = new File(FieldsManager.DEFAULT_PROP_DIR, loader.getPropertiesFile());
        if (infile.exists())
        {
            loader.loadFields();
        }
        
        loader.setTextField("com.rsa.ssl.id.store.password", arguments.getKeyStorePassword());
        loader.setTextField("com.rsa.ssl.id.key.password", arguments.getPrivateKeyPassword());
        loader.setTextField("com.rsa.ssl.trust.store.password", arguments.getTrustKeyStorePassword());
        
        loader.saveFields();        
    }
    
    /**
     * Does nothing when the default server auth SSL port is in use. Otherwise, for host ims1 and
     * port 7005, the provider URL is built from scheme https, host ims1, port 7005 and path
     * /ims/CommandServer, and 7005 is also stored as the app server port.
     */
    private void updateCLUConnectionURL(String hostName) throws IOException
    {
        // Update the stored server connection properties (for command-line tools)
        if (!arguments.usingDefaultServerAuthSSLPort())
        {
            File jndiPropertiesFile = new File(arguments.getWebInfClassesDir(), "jndi.properties");
            URL url = new URL("https", hostName, arguments.getServerAuthSSLPort(), "/ims/CommandServer");
            Map<String, String> jndimap = new HashMap<String, String>();
            jndimap.put("java.naming.provider.url", url.toExternalForm());
            jndimap.put("com.rsa.appserver.port", Integer.toString(arguments.getServerAuthSSLPort()));
            FileUtils.updatePropertiesFile(jndiPropertiesFile, jndimap);
        }
    }
    
    private void updateStoredTrustStoreLocation() throws IOException
    {
        // Update the trust key store name & path to where it is about to be written to
        File utilImsPropertiesFile = new File(arguments.getUtilsDir(), "/resources/ims.properties");
        Map<String, String> map = new HashMap<String, String>();
        String trustKeyStorePath = arguments.getTrustKeyStoreFile();
        
        map.put("ims.ssl.client.trust.keystore.filename", trustKeyStorePath);
        // Only the trust keystore filename key is passed, so other entries in the utilities'
        // ims.properties are left to updatePropertiesFile to keep.
        FileUtils.updatePropertiesFile(utilImsPropertiesFile, map);
    }
    
    private void updateSocketModes(File serverImsPropertiesFile) throws IOException
    {
        Map<String, String> map = new HashMap<String, String>();
        // Both flags are always written as "true" or "false" strings, whatever the file held
        // before, into the same server ims.properties they were read from.
        map.put("ims.sockets.bind_to_address", Boolean.toString(arguments.bindToAddress()));
        map.put("ims.sockets.use_bio", Boolean.toString(arguments.useBioSockets()));
        FileUtils.updatePropertiesFile(serverImsPropertiesFile, map);
    }

    private boolean getBoolean(Properties properties, String key)
    {
        // A missing key yields null, which Boolean.parseBoolean treats as false. Only a
        // case-insensitive "true" gives true.
        return Boolean.parseBoolean(properties.getProperty(key));
    }
}
