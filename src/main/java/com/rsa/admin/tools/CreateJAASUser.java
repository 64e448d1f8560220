/*
 * Creates one user through the user-manager installer command, but only when creation is enabled
 * and the database is new. With no group set the "-d" option is passed; otherwise "-g" is passed
 * with the group name.
 */
package com.rsa.admin.tools;

import com.rsa.security.usermanager.tools.ManageUsersInstallerCmd;

public class CreateJAASUser extends AbstractInstaller {
	private boolean create;
	private String user;
	private String password;
	private String group;

	public void init() throws Exception {
		// Both flags must allow it: load comes from setDbInit, and create defaults to false, so
		// nothing happens unless setCreate(true) is called.
		if (!load || !create) {
			System.out.println("Skipping creation of JAAS user");
			return;
		}
		final long start = System.currentTimeMillis();

		System.out.println("Creating user: " + user);
		// Only a null group selects the "-d" form; an empty string still takes the "-g" branch.
		if (group == null) {
			ManageUsersInstallerCmd.main(new String[]{"-a", "create", "-d", user, password});
		} else {
			ManageUsersInstallerCmd.main(new String[]{"-a", "create", "-g", group, user, password});
		}
		System.out.println("Created user: " + user + ", in: " + (System.currentTimeMillis() - start) + " ms");
	}

	public void setCreate(boolean create) {
		this.create = create;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setGroup(String group) {
		this.group = group;
	}
}
