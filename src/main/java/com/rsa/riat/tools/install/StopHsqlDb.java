/*
 * Stops the embedded HSQLDB server for HSQLDB installs, using the Server that StartHsqlDb stored
 * as the arguments' opaque value. Any failure becomes a CLUExitException with the shutdown exit
 * code, including a null opaque value (a NullPointerException on stop) or one of another type (a
 * ClassCastException).
 */
package com.rsa.riat.tools.install;

import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.DatabaseType;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import org.hsqldb.Server;

public class StopHsqlDb
    extends AbstractInstallAction {
    
    public void execute()
        throws CLUExitException {
        if ( arguments.getDatabaseType() != DatabaseType.HSQLDB ) {
            return;
        }
        info("stop-hsqldb");
        try {
            Server s = (Server) arguments.getOpaque();
            s.stop();
        } catch (Exception e) {
            throw new CLUExitException(ConfigureRIATCmd.format("stop-hsqldb-failed", e.getLocalizedMessage()), e,
                CLUExitCodes.EMBEDDED_DB_SHUTDOWN_ERROR);
        }
    }
}
