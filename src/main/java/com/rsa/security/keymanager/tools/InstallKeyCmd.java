package com.rsa.security.keymanager.tools;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.keymanager.ManagedKey;
import com.rsa.ims.security.keymanager.dal.PersistableKey;
import com.rsa.tools.common.CLUException;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.sql.DataSource;

/**
 * Generates the system keys of an installation (see {@link InstallSystemKey})
 * in the database of the given data source, protected by the master password.
 */
public class InstallKeyCmd
{
    private static final String BUNDLE_NAME = "resources.InstallKeyCmd";
    /**
     * Loaded once when the class initializes. If the bundle is absent, class initialization fails,
     * and getString never gets to handle it.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Kept by reference and never cleared here.
     */
    private char[] masterPwd;
    private DataSource dataSource;
    private boolean silent = false;

    public void setMasterPwd(char[] masterPwd)
    {
        this.masterPwd = masterPwd;
    }

    public void setDataSource(DataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    /**
     * @param silent true to print no progress messages
     */
    public void setSilent(boolean silent)
    {
        this.silent = silent;
    }

    /**
     * Generates and stores the keys.
     *
     * @throws CLUException if a key cannot be generated or stored
     */
    public void execute() throws CLUException
    {
        InstallSystemKey installer;
        try
        {
            // Failures while setting up the crypto factory or the key DAL are reported with the
            // same message 1 as failures during installation.
            installer = new InstallSystemKey(dataSource, masterPwd, silent);
        }
        catch (CryptoException e)
        {
            throw new CLUException(getString("InstallSystemKey.1"), e);
        }
        installer.execute();
    }

    /**
     * @return the record that stores a managed key
     */
    public static PersistableKey convert2Persistable(ManagedKey key)
    {
        PersistableKey keyRecord = new PersistableKey();
        keyRecord.setKey(key.getKey());
        keyRecord.setKeyType(key.getCryptoDefName());
        keyRecord.setRotationEnabled(key.isRotationEnabled());
        keyRecord.setReplacementKeyRef(key.getReplacementKeyRef());
        keyRecord.setKeyName(key.getKeyName());
        keyRecord.setGuid(key.getGuid());
        return keyRecord;
    }

    /**
     * @return the message of the given key, or the key marked with '!' when there is none
     */
    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing entry such as "InstallSystemKey.1" comes back as "!InstallSystemKey.1!"
            // instead of throwing.
            return '!' + key + '!';
        }
    }
}
