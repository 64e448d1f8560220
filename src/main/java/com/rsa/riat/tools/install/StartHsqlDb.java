/*
 * Starts an embedded HSQLDB server, but only when the database type is HSQLDB. The server is built
 * from the configured host, port and instance name, with a file database kept under the IMS home
 * temp directory. The running Server is stored as the arguments' opaque value, where StopHsqlDb
 * reads it back to stop it.
 */
package com.rsa.riat.tools.install;

import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.DatabaseType;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.File;
import java.util.Properties;

import org.hsqldb.Server;
import org.hsqldb.persist.HsqlProperties;

public class StartHsqlDb
    extends AbstractInstallAction {
    
    public void execute()
        throws CLUExitException {
        if ( arguments.getDatabaseType() != DatabaseType.HSQLDB ) {
            return;
        }
        info("start-hsqldb");
        HsqlProperties props = createHsqlProperties();
        try {
            Server s = new Server();
            s.setProperties(props);
            s.start();
            // The server is stored only after start returns, so a failed start leaves the opaque
            // value as it was.
            arguments.setOpaque(s);
        } catch (Exception e) {
            throw new CLUExitException(ConfigureRIATCmd.format("start-hsqldb-failed", e.getLocalizedMessage()), e,
                CLUExitCodes.EMBEDDED_DB_STARTUP_ERROR);
        }
    }
    
    private HsqlProperties createHsqlProperties() {
        Properties props = new Properties();
        props.put("server.silent", "true");
        props.put("server.restart_on_shutdown", "true");
        // This HSQLDB setting keeps the server from calling System.exit when it shuts down, which
        // would end the whole tool.
        props.put("server.no_system_exit", "true");
        props.put("server.address", arguments.getDatabaseHost());
        props.put("server.port", String.valueOf(arguments.getDatabasePort()));
        props.put("server.dbname.0", arguments.getDatabaseInstance());
        // The database files live in the IMS home temp directory, under the instance name, which
        // is the same location StoreHsqlDbParameters records.
        props.put("server.database.0", "file:///" + arguments.getImsHome() + File.separator + "temp"
            + File.separator + arguments.getDatabaseInstance());
        return new HsqlProperties(props);
    }
}
