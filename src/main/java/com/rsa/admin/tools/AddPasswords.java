/*
 * Loads secrets into the key manager using the master password. They come from the configured
 * file, or from the bundled /passwords.txt resource when no file is set, and the step is skipped
 * when the database was kept.
 */
package com.rsa.admin.tools;

import com.rsa.security.keymanager.tools.ManageSecretsCmd;

import java.io.FileInputStream;
import java.io.InputStream;

public class AddPasswords extends AbstractInstaller {
	public void init() throws Exception {
		if (!load) {
			System.out.println("Skipping adding passwords");
			return;
		}

		final long start = System.currentTimeMillis();
		InputStream stream;
		// An empty string counts as unset, the same as null, and falls through to the bundled
		// resource.
		if (file != null && !"".equals(file)) {
			stream = new FileInputStream(file);
		}
		else {
			stream = getClass().getResourceAsStream("/passwords.txt");	
		}

		System.out.println("Adding passwords");
		final ManageSecretsCmd cmd = new ManageSecretsCmd();
		cmd.setInputStream(stream);
		cmd.setAction("load");
		// masterPassword must be set before init, since toCharArray is called on it directly.
		cmd.setMasterPwd(masterPassword.toCharArray());
		cmd.execute();

		System.out.println("Added passwords in: " + (System.currentTimeMillis() - start) + " ms");
	}
}
