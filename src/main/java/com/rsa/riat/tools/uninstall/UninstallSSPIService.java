/*
 * Removes the SSPI service during uninstall by running Utils.uninstallSspiService against the bin
 * directory, only on Windows; on other systems it returns at once.
 */
package com.rsa.riat.tools.uninstall;

import com.rsa.riat.tools.OS;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.CLUException;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

public class UninstallSSPIService extends AbstractUninstallAction {

    @Override
    public void execute() throws CLUExitException {
        if(OS.getOs() != OS.WINDOWS) {
            return;
        }

        info("uninstall-sspi-service");
        try {
            int exitCode = Utils.uninstallSspiService(arguments.getBinDir());
            // A nonzero exit code is only logged and uninstall carries on; only a CLUException
            // stops it, with SSPI_SERVICE_UNINSTALLATION_ERROR.
            if(exitCode != 0) {
                info("error-uninstall-sspi-service", Integer.toString(exitCode));
            }
        }
        catch(CLUException ex) {
            throw new CLUExitException(
                    ex.getLocalizedMessage(),
                    ex.getCause(),
                    CLUExitCodes.SSPI_SERVICE_UNINSTALLATION_ERROR
                    );
        }
    }
}
