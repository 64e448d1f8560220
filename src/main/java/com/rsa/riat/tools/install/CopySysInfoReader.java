/*
 * Copies sysinforeader.bin from the OS-specific subfolder of the lib directory into the web
 * application's classes directory, then logs the step. It never overwrites an existing target. An
 * I/O failure becomes the native-component exit code and reuses the copy-native-library message
 * key.
 */
package com.rsa.riat.tools.install;

import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.OS;
import com.rsa.riat.tools.internal.FileUtils;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.File;
import java.io.IOException;

/**
 * Copies the 'sysinforeader' binary to IMS web application directory.
 * Only done on Linux and outside development mode.
 *
 */
public class CopySysInfoReader extends AbstractInstallAction {
    private static final String SYS_INFO_READER_FILE_NAME = "sysinforeader.bin";

    public void execute() throws CLUExitException {

    	// Development mode or any OS other than Linux returns before any file check or log output.
    	if(arguments.isDevelopmentMode() || OS.getOs() != OS.LINUX)
    		return;

        File dst = new File(arguments.getWebInfClassesDir() + File.separator + SYS_INFO_READER_FILE_NAME);

        if(dst.exists())
            return;

        File src = new File(arguments.getLibDir() + File.separator + Utils.getOsString() + File.separator + SYS_INFO_READER_FILE_NAME);
        try {
            FileUtils.copy(src, dst);
            FileUtils.chmod(dst, true, false, true);
        } catch (IOException e) {
            throw new CLUExitException(ConfigureRIATCmd.format("copy-native-library", e.getLocalizedMessage()), e, CLUExitCodes.NATIVE_COMPONENT_CONFIGURATION_ERROR);
        }

        // Logged only after a successful copy, so a skipped run or an already present file prints
        // nothing.
        info("copying-sysinforeader");

    }

}
