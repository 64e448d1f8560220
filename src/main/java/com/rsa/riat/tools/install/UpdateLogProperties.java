/*
 * On Windows only, rewrites log4cxx.properties in the install bin directory so that every
 * CATALINA_HOME placeholder becomes the IMS home path; on other platforms execute returns without
 * touching the file. The whole file is read, edited in memory and written back. An IOException in
 * either step ends with the log configuration exit code.
 */
package com.rsa.riat.tools.install;

import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.OS;
import com.rsa.riat.tools.internal.FileUtils;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.File;
import java.io.IOException;

public class UpdateLogProperties extends AbstractInstallAction {

    @Override
    public void execute() throws CLUExitException {

        // nothing to do on other platforms
        if (OS.getOs() != OS.WINDOWS) {
            return;
        }
        info("update-log-properties");
        File log4jXml = new File(arguments.getBinDir() + File.separator + "log4cxx.properties");
        try {
            String buffer = FileUtils.readFile(log4jXml);
            // replace is literal, while the replaceAll pattern matches a single backslash, so a
            // home of C:\ims is written as C:/ims.
            buffer = buffer.replace("CATALINA_HOME", arguments.getImsHome().replaceAll("\\\\", "/"));
            FileUtils.writeFile(log4jXml, buffer);
        } catch (IOException e) {
            throw new CLUExitException(ConfigureRIATCmd.format("update-log-properties-failed", e.getLocalizedMessage()), e,
                    CLUExitCodes.LOG_FILE_PARAMETERS_CONFIGURATION_ERROR);
        }
    }
}
