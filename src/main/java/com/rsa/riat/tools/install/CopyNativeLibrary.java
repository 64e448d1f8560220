/*
 * Copies the platform's systemtools library from the lib directory's OS-specific subfolder into
 * the web application's classes directory. The copy runs only when the target is absent, so an
 * existing library is never replaced. A copy or permission failure becomes a native-component
 * exit.
 */
package com.rsa.riat.tools.install;

import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.internal.FileUtils;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.File;
import java.io.IOException;

/**
 * Copies the 'systemtools' native library to IMS web application directory.
 *
 */
public class CopyNativeLibrary extends AbstractInstallAction {

	public void execute() throws CLUExitException {

		info("copy-native-library");

		File dst = new File(arguments.getWebInfClassesDir() + File.separator + Utils.getSystemtoolsFileName());

		if(dst.exists())
			return;

		File src = new File(arguments.getLibDir() + File.separator + Utils.getOsString() + File.separator + Utils.getSystemtoolsFileName());
		try {
			FileUtils.copy(src, dst);
			FileUtils.chmod(dst, true, false, true);
		} catch (IOException e) {
			throw new CLUExitException(ConfigureRIATCmd.format("copy-native-library", e.getLocalizedMessage()), e, CLUExitCodes.NATIVE_COMPONENT_CONFIGURATION_ERROR);
		}
	}

}
