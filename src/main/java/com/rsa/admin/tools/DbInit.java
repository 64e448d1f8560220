/*
 * Decides whether the file-based database is rebuilt or kept, and creates the connection manager
 * that later steps take through setDbInit. With keepDb false the instance's files are deleted.
 * With keepDb true, keepDb is reset to whether a .script or .log file for the instance exists in
 * dbLocation, so a missing database is treated as new. Other steps read getKeepDb and getConnMgr
 * when they are wired, so init must run before that.
 */
package com.rsa.admin.tools;

import com.rsa.tools.common.ConnectionManager4CLI;

import java.io.File;
import java.io.FileFilter;

public class DbInit extends AbstractInstaller {
	private boolean keepDb = true;
	private String dbLocation;

	public void init() throws Exception {
		if (!keepDb) {
			System.out.println("Deleting database files");
			deleteDb();
		} else {
			// The database counts as existing when its .script or .log file is present
			if (new File(dbLocation + File.separator + dbInstance + ".script").exists() || new File(dbLocation + File.separator + dbInstance + ".log").exists()) {
				System.out.println("Database exists");
				keepDb = true;
			} else {
				System.out.println("Database does not exist");
				// Example: with dbLocation "/data" and instance "ims", if neither /data/ims.script
				// nor /data/ims.log exists, keepDb becomes false and the loaders and installers
				// will run.
				keepDb = false;
			}
		}

		connMgr = new ConnectionManager4CLI(dbType, dbHost, dbPort, dbInstance, dbUser, dbPassword);
	}

	private void deleteDb() {
		// Only plain files named with the instance plus "." and ending in .script, .properties,
		// .log or .lck are picked. For instance "ims", "ims.log" matches, but "imsx.log" and a
		// directory called "ims.log" do not.
		final File list[] = new File(dbLocation).listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isFile()) {
					final String name = pathname.getName();
					if (name.startsWith(dbInstance + ".")
							&& (name.endsWith(".script") || name.endsWith(".properties")
									|| name.endsWith(".log") || name.endsWith(".lck"))) {
						return true;
					}
				}

				return false;
			}
		});

		// listFiles returns null when the location is not a readable directory
		if (list == null) {
			return;
		}

		for (File f : list) {
			System.out.println("Deleting: " + f);
			f.delete();
		}
	}

	public void setKeepDb(boolean keepDb) {
		this.keepDb = keepDb;
		System.out.println("Keep HSQL database: " + keepDb);
	}

	public boolean getKeepDb() {
		return keepDb;
	}

	public ConnectionManager4CLI getConnMgr() {
		return connMgr;
	}

	public void setDbLocation(String dbLocation) {
		this.dbLocation = dbLocation;
		System.out.println("DB location: " + dbLocation);
	}
}
