/*
 * Installs the SSPI service, on Windows only. It picks a random port that is not in use and writes
 * it into SPNegoAuthnPlugin.properties in the WEB-INF classes directory. It then runs the service
 * installer with that same port, so the plugin and the service agree on it. A non-zero installer
 * exit code is only reported. Failures to read, write or install become a CLUExitException with
 * the SSPI installation exit code.
 */
package com.rsa.riat.tools.install;

import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.OS;
import com.rsa.riat.tools.internal.FileUtils;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.CLUException;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.File;
import java.util.Random;

public class InstallSSPIService
    extends AbstractInstallAction {
    
    public void execute()
        throws CLUExitException {
        if ( OS.getOs() != OS.WINDOWS ) {
            return;
        }
        info("install-sspi-service");
        
        Random r = new Random();
        int port;
        do {
            // nextInt(48001) returns 0 to 48000, so the port falls between 12000 and 60000
            // inclusive, and it is drawn again while that port is in use.
            port = r.nextInt(48001) + 12000;
            if ( isVerbose() ) {
                verbose("Checking to see if port is in use: " + port);
            }
        } while ( Utils.isPortInUse(port) );
        if ( isVerbose() ) {
            verbose("SSPI service port: " + port);
        }
        
        try {
            File file = new File(arguments.getWebInfClassesDir() + File.separator + "SPNegoAuthnPlugin.properties");
            String buffer = FileUtils.readFile(file);
            // Only the first matching port line is rewritten, and if the file has no such line the
            // buffer is written back unchanged.
            buffer = buffer.replaceFirst("com.rsa.sts.sspisvc.port=\\d+", "com.rsa.sts.sspisvc.port=" + port);
            FileUtils.writeFile(file, buffer);
            int exitCode = Utils.installSspiService(arguments.getBinDir(), Integer.toString(port), null, null);
            // A failed install does not stop the run; the exit code is only logged.
            if ( exitCode != 0 ) {
                info("error-install-sspi-service", Integer.toString(exitCode));
            }
        } catch (CLUException e) {
            // For a CLUException the wrapped cause is passed on rather than the CLUException
            // itself.
            throw new CLUExitException(ConfigureRIATCmd.format("install-sspi-service-failed", e.getLocalizedMessage()),
                e.getCause(), CLUExitCodes.SSPI_SERVICE_INSTALLATION_ERROR);
        } catch (Exception e) {
            throw new CLUExitException(ConfigureRIATCmd.format("install-sspi-service-failed", e.getLocalizedMessage()),
                e, CLUExitCodes.SSPI_SERVICE_INSTALLATION_ERROR);
        }
    }
}
