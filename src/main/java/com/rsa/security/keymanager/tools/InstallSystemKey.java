/*
 * Installs the key-manager system keys from the command line: it loads or creates the system key
 * through the properties-file loader opened with the master password, then stores the other keys
 * as records through KeyManagerDAL. The full run creates the system key, then an RSA-style key
 * pair whose private half goes to a Base64 file and whose public half becomes the recovery key,
 * then the HMAC and data-encipherment keys, each stored under the system key. Every stored record
 * needs both systemKey and recoverKey to be set, so the steps must run in that order.
 */
package com.rsa.security.keymanager.tools;

import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.Base64;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.CryptoKey;
import com.rsa.ims.security.crypto.DataEnciphermentKey;
import com.rsa.ims.security.crypto.DecryptionKey;
import com.rsa.ims.security.crypto.EncryptionKey;
import com.rsa.ims.security.crypto.HMACKey;
import com.rsa.ims.security.crypto.Key;
import com.rsa.ims.security.crypto.KeyPair;
import com.rsa.ims.security.keymanager.ManagedKey;
import com.rsa.ims.security.keymanager.dal.ObjectAlreadyExistsException;
import com.rsa.ims.security.keymanager.dal.PersistableKey;
import com.rsa.ims.security.keymanager.dal.sql.KeyManagerDAL;
import com.rsa.ims.security.keymanager.impl.ManagedKeyImpl;
import com.rsa.ims.security.keymanager.sys.FieldsManager;
import com.rsa.ims.security.keymanager.sys.PropertiesLoaderUtil;
import com.rsa.ims.security.keymanager.sys.SystemKeyLoader;
import com.rsa.ims.security.keymanager.utils.ManagedKeyGenerator;
import com.rsa.ims.security.utils.KeyUtils;
import com.rsa.tools.common.CLUException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import javax.sql.DataSource;

/**
 * This represents the opertion of system keys installation.
 */
public class InstallSystemKey
{
	private CryptoFactory factory = null;
	private char[] masterPwd = null;
	private ManagedKey systemKey = null;
	private ManagedKey recoverKey = null;
	private KeyManagerDAL keyAccess = null;
	/**
	 * Passed to every setCryptoKeys call; this class never adds entries to it.
	 */
	private HashMap<GUID, Key> decryptKeys = new HashMap<GUID, Key>();
    /**
     * When true, all console messages are suppressed; errors are still thrown.
     */
    private boolean silent = false;

    public InstallSystemKey(DataSource dataSource, char[] masterPwd, boolean silent)
            throws CryptoException {
        this.masterPwd = masterPwd;
        this.silent = silent;
        factory = CryptoFactory.getInstance();

        keyAccess = new KeyManagerDAL();
        keyAccess.setDataSource(dataSource);
        // Lets the DAL finish setting itself up once its data source is set, before any create
        // call.
        keyAccess.afterPropertiesSet();
    }

    /**
     * Leaves keyAccess null and silent false, so only executeGenerateSystemKeyOnly can run on an
     * instance built this way.
     */
    public InstallSystemKey(char[] masterPwd) throws CryptoException
	{
		this.masterPwd = masterPwd;
		factory = CryptoFactory.getInstance();
	}

    public void execute() throws CLUException {
        try {
            // kek and srk
            generateSystemKey();
            // The SRK must exist before any bindKey call, because bindKey reads recoverKey's GUID,
            // so it comes before the system key is stored under itself.
            generateSRK();
            // Stores the system key's record with the system key itself as the encrypting key.
            bindKey(systemKey, systemKey);
            generateKMHK();
            generateKMCK();
            if(silent == false)
            	System.out.println(InstallKeyCmd.getString("InstallSystemKey.0"));
        } catch (CLUException e) {
            // Rethrown as is so its own message is kept; any other throwable is wrapped with a
            // general message key.
            throw e;
        } catch (Throwable e) {
            throw new CLUException(InstallKeyCmd.getString("InstallSystemKey.1"), e); //$NON-NLS-1$
        }
    }

    public void executeGenerateSystemKeyOnly() throws CLUException {
        try {
            generateSystemKey();

            if(silent == false)
            	System.out.println(InstallKeyCmd.getString("InstallSystemKey.13"));

        } catch (Throwable e) {
            // Unlike execute, this also wraps a CLUException thrown by generateSystemKey.
            throw new CLUException(InstallKeyCmd.getString("InstallSystemKey.1"), e); //$NON-NLS-1$
        }
    }

    private void generateSystemKey() throws CLUException {
        // get kek encryption key
        FieldsManager loader = null;
        try {
            loader = PropertiesLoaderUtil.getPropertiesLoader(masterPwd);
        } catch (Exception e) {
            throw new CLUException(
                    InstallKeyCmd.getString("InstallSystemKey.2"), e); //$NON-NLS-1$
        }

        SystemKeyLoader sysKey = new SystemKeyLoader(loader, factory);

        // The properties file name comes from the loader and lives in the default properties
        // directory.
        File infile = new File(FieldsManager.DEFAULT_PROP_DIR,
                loader.getPropertiesFile());
        if (infile.exists()) {
        	if(silent == false)
        		System.out.format(InstallKeyCmd.getString("InstallSystemKey.3"), infile); //$NON-NLS-1$
            try {
                loader.loadFields();

                // An existing file with no system encryption key is treated like a missing file:
                // new keys are generated and saved into it.
                if (loader.getBinaryField("system.encryption.key") == null) {
                    // generates system keys and store them
                    sysKey.generateSystemKey();
                    this.systemKey = sysKey.getSystemKey();
                    loader.saveFields();
                } else {
                    // The file already holds a key, so it is reused and nothing is saved.
                    this.systemKey = sysKey.getSystemKey();
                }
            } catch (Exception e) {
                throw new CLUException(String.format(
                        InstallKeyCmd.getString("InstallSystemKey.4"), infile), //$NON-NLS-1$
                        e);
            }


        } else {
            try {
                // generates system keys and store them
                sysKey.generateSystemKey();
                this.systemKey = sysKey.getSystemKey();

                loader.saveFields();
            } catch (Exception e) {
                throw new CLUException(String.format(
                        InstallKeyCmd.getString("InstallSystemKey.5"), infile), //$NON-NLS-1$
                        e);
            }
        }
    }

	/*
	 * Creates the key manager HMAC key and binds it under the system key.
	 */
	private void generateKMHK( ) throws CLUException
	{
		ManagedKeyGenerator gen = new ManagedKeyGenerator(HMACKey.class.getName());
		ManagedKey key = gen.getManagedKey();
		((ManagedKeyImpl)key).setKeyName("KeyManager.KMHK");

		bindKey(key, systemKey);
	}

	private void generateKMCK( ) throws CLUException
	{
		ManagedKeyGenerator gen = new ManagedKeyGenerator(DataEnciphermentKey.class.getName());
		ManagedKey key = gen.getManagedKey();
		((ManagedKeyImpl)key).setKeyName("KeyManager.KMCK");

		bindKey(key, systemKey);
	}

	private void generateSRK() throws CLUException
	{
		KeyPair keypair = null;

		EncryptionKey publicKey;
		try {
			// Any CryptoException from generating the pair or writing the private key ends with
			// the same message key.
			keypair = (KeyPair) factory.generateKey(KeyPair.class.getName());
			publicKey = keypair.getEncryptionKey();
			writePrivateKeyToFile(keypair.getDecryptionKey());
		} catch(CryptoException e) {
			throw new CLUException( InstallKeyCmd.getString("InstallSystemKey.6"), e);
		}

		recoverKey = KeyUtils.cast2ManagedKey(publicKey);
		((ManagedKeyImpl)recoverKey).setKeyName("SYSTEM.SRK");
		// Each run gives the recovery key a new GUID, so records stored now point to this key pair
		// only.
		GUID guid = new IMSGUID();
		((ManagedKeyImpl)recoverKey).setGuid(guid);

		bindKey(recoverKey, systemKey);
	}

	private void writePrivateKeyToFile(DecryptionKey privateKey) throws CLUException
	{
		File pkfile = new File(FieldsManager.DEFAULT_PROP_DIR, "SYSTEM.SRK");
		try
		{
			// The file holds the private key's encoded bytes as one Base64 string with no line
			// ending.
			String b64ObjStr = Base64.encode(privateKey.getEncodedKey());

			if(pkfile.exists())
			{
				if(silent == false)
					System.out.format(InstallKeyCmd.getString("InstallSystemKey.7"), pkfile); //$NON-NLS-1$
				// A file from an earlier run is removed before writing, and a console message
				// names it unless silent.
				pkfile.delete();
			}

			FileWriter out = new FileWriter(pkfile);
			out.write(b64ObjStr);
			out.close();
		}
		catch (IOException e)
		{
			throw new CLUException(String.format(InstallKeyCmd.getString("InstallSystemKey.8"), pkfile), e); //$NON-NLS-1$
		}

		if(silent == false)
		{
			System.out.println(InstallKeyCmd.getString("InstallSystemKey.9")); //$NON-NLS-1$
			System.out.format(InstallKeyCmd.getString("InstallSystemKey.10"), pkfile); //$NON-NLS-1$
			System.out.println(InstallKeyCmd.getString("InstallSystemKey.9")); //$NON-NLS-1$
		}
	}

    private void bindKey(ManagedKey key, ManagedKey encKey)
            throws CLUException {
        // Converts the key to the persistable record before the DAL is given the keys used to
        // protect it.
        PersistableKey keyrec = InstallKeyCmd.convert2Persistable(key);

        // The encrypting key and the recovery key are set again before each create, so each record
        // uses the keys passed in for that call.
        keyAccess.setCryptoKeys(encKey.getGuid(),
                (CryptoKey) KeyUtils.cast2CryptoKey(encKey), decryptKeys);

        keyAccess.setRecoveryKey(recoverKey.getGuid(),
                (EncryptionKey) KeyUtils.cast2CryptoKey(recoverKey));

        try {
            keyAccess.create(keyrec);
        } catch (UnexpectedDataStoreException e) {
            throw new CLUException(String.format(
                    InstallKeyCmd.getString("InstallSystemKey.11"), //$NON-NLS-1$
                    keyrec.getKeyName()), e);
        } catch (ObjectAlreadyExistsException e) {
            // A duplicate key name ends the run; unlike the data-store case, the cause is not
            // attached.
            throw new CLUException(String.format(
                    InstallKeyCmd.getString("InstallSystemKey.12"), //$NON-NLS-1$
                    keyrec.getKeyName()));
        }
    }
}
