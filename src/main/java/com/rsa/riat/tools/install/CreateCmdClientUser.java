/*
 * Creates a user named CmdClient in a group of the same name through the user-management API, with
 * the password given to the installer. Package installs return before anything is logged or
 * created. A failure of the API command becomes the remote-command-user exit code.
 */
package com.rsa.riat.tools.install;

import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.security.usermanager.tools.ManageUsersAPI;
import com.rsa.tools.common.CLUCommandException;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

/**
 * Creates the "CmdClient" user required for remote CLU
 *
 */
public class CreateCmdClientUser extends AbstractInstallAction {

	public static final String CMD_CLIENT_GROUP = "CmdClient";

	public void execute() throws CLUExitException {

		// skipped for package installs
		if(arguments.isPackageInstall())
			return;

		info("create-cmdclient");

		ManageUsersAPI cmd = new ManageUsersAPI("create", "systemfields.properties", null, null, true);
		cmd.setGroupNotEmpty(true);
		cmd.setUserGroups(CMD_CLIENT_GROUP);
		cmd.setUserName(CMD_CLIENT_GROUP);// user is the same as group
		// The password arrives as a char array and is turned into a String because the API setter
		// takes one.
		cmd.setUserPassword(new String(arguments.getCmdClientPassword()));

		try {
			cmd.execute();
		} catch (CLUCommandException e) {
			throw new CLUExitException(ConfigureRIATCmd.format("create-cmdclient-failed", e.getLocalizedMessage()), e, CLUExitCodes.REMOTE_COMMAND_USER_CONFIGURATION_ERROR);
		}
	}

}
