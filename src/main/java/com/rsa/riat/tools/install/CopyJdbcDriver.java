/*
 * Copies each file found in the utilities directory's jars/drivers folder into the lib folder
 * under the IMS home, keeping the file name. A file whose target already exists is skipped, so a
 * rerun only adds missing drivers. The first failed copy or permission change stops the loop and
 * ends the install with the JDBC driver exit code.
 */
package com.rsa.riat.tools.install;

import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.internal.FileUtils;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.File;
import java.io.IOException;

/**
 * Copies the JDBC driver into Tomcat's "lib" directory
 *
 */
public class CopyJdbcDriver extends AbstractInstallAction {

	public void execute() throws CLUExitException {

		info("copy-jdbc-driver");

		File src = new File(arguments.getUtilsDir() + File.separator + "jars" + File.separator + "drivers");
		File[] srcFiles = src.listFiles();
		for (File srcFile : srcFiles) {

			File dstFile = new File(arguments.getImsHome() + File.separator + "lib" + File.separator + srcFile.getName());

			// skip drivers that are already present
			if(dstFile.exists())
				continue;

			if (isVerbose()) {
				verbose("Copying " + srcFile.getAbsolutePath() + " to: " + dstFile.getAbsolutePath());
			}

			// copy file
			try {
				FileUtils.copy(srcFile, dstFile);
				FileUtils.chmod(dstFile, true, false, false);
			} catch (IOException e) {
				throw new CLUExitException(ConfigureRIATCmd.format("copy-jdbc-driver-failed", e.getLocalizedMessage()), e, CLUExitCodes.JDBC_DRIVER_INSTALLATION_ERROR);
			}
		}

	}

}
