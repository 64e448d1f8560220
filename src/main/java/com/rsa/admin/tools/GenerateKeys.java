/*
 * Generates and stores keys through the key manager's install command, using the master password
 * and the data source of the shared connection manager. The step is skipped when the database was
 * kept.
 */
package com.rsa.admin.tools;

import com.rsa.security.keymanager.tools.InstallKeyCmd;

public class GenerateKeys extends AbstractInstaller {
	public void init() throws Exception {
		if (!load) {
			System.out.println("Skipping generating keys");
			return;
		}

		final long start = System.currentTimeMillis();

		System.out.println("Generating keys");
		final InstallKeyCmd cmd = new InstallKeyCmd();
		cmd.setMasterPwd(masterPassword.toCharArray());
		// connMgr comes only from setDbInit here, so that call must come before init.
		cmd.setDataSource(connMgr.getDataSource());
		cmd.execute();

		System.out.println("Generated keys in: " + (System.currentTimeMillis() - start) + " ms");
	}
}
