package com.rsa.riat.tools.install;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.keymanager.sys.FieldException;
import com.rsa.ims.security.keymanager.sys.FieldsManager;
import com.rsa.ims.security.keymanager.sys.PropertiesLoaderUtil;
import com.rsa.ims.security.keymanager.sys.SystemFingerprintException;
import com.rsa.ims.util.packaging.PackageImportException;
import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.arguments.SSLConfigurationArguments;
import com.rsa.riat.tools.internal.FileUtils;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * The action that stores the password values in the lockbox
 *
 */
public class AddPasswords extends AbstractInstallAction {

    @Override
    public void execute() throws CLUExitException {
        info("add-passwords");

        // Any systemfields.properties left in WEB-INF/classes is warned about and deleted before
        // new secrets are written; the delete result is not checked.
        File exportedSystemPropsFile = new File(arguments.getWebInfClassesDir(),   "systemfields.properties");
        if (exportedSystemPropsFile.exists()) {
            warn("warn-file-exists", exportedSystemPropsFile.getAbsolutePath());
            exportedSystemPropsFile.delete();
        }

        try {
            // A package install takes its secrets from the node package; any other install builds
            // them from the command arguments.
            if(arguments.isPackageInstall()){
                importNodePackageSecrets();   
            }
            else{
                setupSystemFields();
            }
        } catch (SystemFingerprintException e) {
            // Fingerprint failures become runtime exceptions; every other failure exits with
            // ADD_PASSWORDS_ERROR.
            throw Utils.convertToRuntimeException(e);
        } catch (Exception e) {
            throw new CLUExitException(ConfigureRIATCmd.format("add-passwords-failed", e.getLocalizedMessage()), e, CLUExitCodes.ADD_PASSWORDS_ERROR);
        }

        // Restrict the permission of the file to minimize the damage potential
        FileUtils.chmod(exportedSystemPropsFile, true, true, false);
        
    }

    /**
     * Import the lockbox secrets provided in the node package
     *
     * @throws SystemFingerprintException
     * @throws CryptoException
     * @throws PackageImportException
     * @throws IOException
     */
    private void importNodePackageSecrets() throws SystemFingerprintException, CryptoException, PackageImportException, IOException {
        // Get the fields manager
        FieldsManager fieldsmanager = PropertiesLoaderUtil.getPropertiesLoader(arguments.getMasterPassword());

        // The export is fully buffered in memory, so it must be read completely before the import
        // starts.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            // Pull the exported system fields
            arguments.getPackageImporter().extractStreamData("systemfields.exp", baos);
        } finally {
            baos.close();
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

        try {
           // The same master password opens the lockbox and decrypts the export; saveFields must
           // follow, or the import is not kept.
           fieldsmanager.importFields(bais, arguments.getMasterPassword(), false);
           fieldsmanager.saveFields();
        } finally {
            bais.close();
        }
    }

    /**
     * Set the values in the lockbox
     *
     * @throws com.rsa.ims.security.keymanager.sys.FieldException
     * @throws com.rsa.ims.security.keymanager.sys.SystemFingerprintException
     * @throws java.io.IOException
     * @throws com.rsa.ims.security.crypto.CryptoException
     */
    private void setupSystemFields() throws FieldException, SystemFingerprintException, IOException, CryptoException {

        FieldsManager fm = PropertiesLoaderUtil.getPropertiesLoader(arguments.getMasterPassword());

        SSLConfigurationArguments sslArgs = arguments.getSslArguments();

        // Place the App user and password in lockbox
        setTextField( fm, "com.rsa.db.user", arguments.getRsaUser());
        // The password is passed as given; only the user name goes through the String helper.
        fm.setTextField("com.rsa.db.user.password", arguments.getRsaUserPassword() );
        
        //Place the cmd client properties in lockbox 
        setTextField( fm, "com.rsa.cmdclient.user", "CmdClient");
        fm.setTextField("com.rsa.cmdclient.user.password", arguments.getCmdClientPassword() );

        fm.setTextField("com.rsa.ssl.id.key.password", sslArgs.getPrivateKeyPassword());
        fm.setTextField("com.rsa.ssl.id.store.password", sslArgs.getKeyStorePassword());

        fm.setTextField("com.rsa.ssl.root.key.password", arguments.getRootCaKeyPassword());
        fm.setTextField("com.rsa.ssl.root.store.password", arguments.getRootCaKeyStorePassword());

        fm.setTextField("com.rsa.ssl.trust.store.password", sslArgs.getTrustKeyStorePassword());

        fm.setTextField("com.rsa.ssl.client.id.key.password", arguments.getClientKeyPassword());
        fm.setTextField("com.rsa.ssl.client.id.store.password", arguments.getClientStorePassword());


        //Set the Root and DBA user properties in lockbox
        // If there is a dba user and password, then set the properties. Else, dont set the properties.
        if (arguments.getRsaDba() != null && arguments.getRsaDbaPassword() != null){

            setTextField( fm, "com.rsa.db.dba", arguments.getRsaDba());
            fm.setTextField("com.rsa.db.dba.password", arguments.getRsaDbaPassword() );
        }
        // If there is a db root user and password, then set the properties. Else, dont set the properties.
        if (arguments.getDatabaseUser() != null && arguments.getDatabasePassword() != null){

            setTextField( fm, "com.rsa.db.root", arguments.getDatabaseUser());
            fm.setTextField("com.rsa.db.root.password", arguments.getDatabasePassword() );
        }
        // Nothing set above is kept until this save; an exception earlier leaves the lockbox
        // unchanged.
        fm.saveFields();

    }

    /**
     * Converts a String to char[]; a null value throws NullPointerException, so callers pass only
     * non-null names.
     */
    private void setTextField( FieldsManager fm, String name, String decodedTextData) throws FieldException {
        fm.setTextField( name,  decodedTextData.toCharArray());
    }
    
    
}
