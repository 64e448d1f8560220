/*
 * Reconfigures the database connection in two steps. First it writes the host, port and SQL Server
 * instance name into the JNDI properties file. Then it opens the lockbox with the master password,
 * stores the application user name and password, and saves it. The JNDI write comes first, so if
 * the lockbox step fails, the JNDI file has already been changed.
 */
package com.rsa.riat.tools.db;

import com.rsa.ims.security.keymanager.sys.FieldsManager;
import com.rsa.ims.security.keymanager.sys.PropertiesLoaderUtil;
import com.rsa.ims.security.keymanager.sys.SystemFingerprintException;
import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.internal.FileUtils;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link ConfigureDB} is responsible for performing the following tasks for database connections:
 * <ol>
 * <li>Updates JNDI properties file with the new connection values</li>
 * <li>Stores DB user and password in lockbox</li>
 * </ol>
 */
public class ConfigureDB extends AbstractDBAction {

    public void execute() throws CLUExitException {
        info("update-db");
        
        // Keys are property names in the JNDI file; the port is stored as text, for example 1433
        // becomes "1433".
        Map<String, String> propertyMap = new HashMap<String, String>();
        propertyMap.put("com.rsa.db.hostname", arguments.getDatabaseHost() );
        propertyMap.put("com.rsa.db.port", Integer.toString(arguments.getDatabasePort()) );
        propertyMap.put("com.rsa.db.msserverinstance", arguments.getMsServerInstanceName());
        
        try {
            // Update the JNDI properties file first
            FileUtils.updatePropertiesFile(arguments.getJndiFile(), propertyMap );
        }
        catch(IOException ex) {
            // A JNDI failure stops the action here, before the lockbox is opened.
            throw new CLUExitException(ConfigureRIATCmd.format("update-db-unable-to-update-jndi-properties"), ex, CLUExitCodes.DB_RECONFIGURATION_ERROR);
        }
        
        try {
            FieldsManager manager = PropertiesLoaderUtil.getPropertiesLoader(arguments.getMasterPassword());
            // The current lockbox contents are loaded before the two user fields are set and
            // saved.
            manager.loadFields();
            // The user name is passed as a char array, the same form as the password.
            manager.setTextField("com.rsa.db.user", arguments.getRsaUser().toCharArray() );
            manager.setTextField( "com.rsa.db.user.password", arguments.getRsaUserPassword() );
            
            manager.saveFields();
        }
        catch(SystemFingerprintException ex) {
            // This catch must come before the general Exception catch. A fingerprint failure
            // becomes an unchecked exception through Utils instead of an exit code.
            throw Utils.convertToRuntimeException(ex);
        }
        catch(Exception ex) {
            // Any other lockbox failure exits with the same database reconfiguration code as a
            // JNDI failure.
            throw new CLUExitException(ConfigureRIATCmd.format("update-db-unable-to-update-lockbox-secrets"), ex, CLUExitCodes.DB_RECONFIGURATION_ERROR);
        }
    }
}
