/*
 * Installs a license through the license tool over the shared connection manager. It reads the
 * license from the configured file, or from the bundled /IMSdevLicense.xml resource, and runs only
 * when the database is new and setLoadLicense(true) has been called.
 */
package com.rsa.admin.tools;

import com.rsa.license.tools.InstallBootstrapLicense;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InstallLicense extends AbstractInstaller {
	private boolean loadLicense;

	public void init() throws Exception {
		// loadLicense defaults to false, so the license is skipped unless it is enabled.
		if (!load || !loadLicense) {
			System.out.println("Skipping installing license");
			return;
		}

		final long start = System.currentTimeMillis();
		InputStream stream;
		if (file != null && !"".equals(file)) {
			stream = new FileInputStream(file);
		}
		else {
			stream = getClass().getResourceAsStream("/IMSdevLicense.xml");
		}

		System.out.println("Installing license");
		final InstallBootstrapLicense cmd = new InstallBootstrapLicense();
		// The reader decodes with the platform default charset.
		cmd.setLicenseReader(new InputStreamReader(stream));
		cmd.setConnMgr(connMgr);
		cmd.execute();

		System.out.println("Installed license in: " + (System.currentTimeMillis() - start) + " ms");
	}

	public void setLoadLicense(boolean loadLicense) {
		this.loadLicense = loadLicense;
	}
}
