/*
 * Writes the embedded HSQLDB connection details to ims-embedded-db.properties in the WEB-INF
 * classes directory, only when the database type is HSQLDB. The details are host, port, instance
 * name and data location. The location recorded is the IMS home temp directory, the same place
 * StartHsqlDb puts its database files.
 */
package com.rsa.riat.tools.install;

import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.DatabaseType;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class StoreHsqlDbParameters
    extends AbstractInstallAction {
    
    public static final String EMBEDDED_DB_PROPS_FILE_NAME = "ims-embedded-db.properties";
    
    public void execute()
        throws CLUExitException {
        if ( arguments.getDatabaseType() != DatabaseType.HSQLDB ) {
            return;
        }
        String propertiesFile = arguments.getWebInfClassesDir() + File.separator + EMBEDDED_DB_PROPS_FILE_NAME;
        info("store-hsqldb-params", propertiesFile);

        Properties props = new Properties();
        props.setProperty("rsa.dbrefresh.hsqldb.host", arguments.getDatabaseHost());
        props.setProperty("rsa.dbrefresh.hsqldb.port", String.valueOf(arguments.getDatabasePort()));
        props.setProperty("rsa.dbrefresh.hsqldb.instance", arguments.getDatabaseInstance());
        props.setProperty("rsa.dbrefresh.hsqldb.location", arguments.getImsHome() + File.separator + "temp");
        FileOutputStream out;
        try {
            // Opening with append set to false truncates any existing file, so earlier contents
            // are replaced entirely.
            out = new FileOutputStream(propertiesFile, false);
            try {
                // A null comment means Properties.store writes only its timestamp line above the
                // entries.
                props.store(out, null);
            } finally {
                // The stream is closed even when store fails; an IOException from close is mapped
                // to the same exit code.
                out.close();
            }
        } catch (IOException e) {
            throw new CLUExitException(ConfigureRIATCmd.format("store-hsqldb-params-failed", e.getLocalizedMessage()),
                e, CLUExitCodes.EMBEDDED_DB_PARAMETER_CONFIGURATION_ERROR);
        }
    }
}
