/*
 * Installer entry point: runs ManageUsersCmd's setup with installer mode, so no admin login
 * happens. It then executes the command, prints the result and reports failures the same way.
 */
package com.rsa.security.usermanager.tools;

import com.rsa.tools.common.CLUCommandException;
import com.rsa.tools.common.CLUException;

public final class ManageUsersInstallerCmd {

	public static void main(String[] args) {
		try {
			ManageUsersAPI cmd = ManageUsersCmd.setupArgs(args, true);
			cmd.execute();
			System.out.println(cmd.getResult());
		} catch (CLUException e) {
			ManageUsersCmd.printError(null, e);
		} catch (CLUCommandException e) {
			ManageUsersCmd.printError(ManageUsersCmd.getString(e.getMessageKey()), e);
		} catch (Exception e) {
			ManageUsersCmd.printError(null, e);
		}
	}

}
