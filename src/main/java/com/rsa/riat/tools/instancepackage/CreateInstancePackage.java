/*
 * Builds an instance package file, but only for an instance running in linked mode. execute logs
 * in as the given administrator and reads the linked-mode flag from the home instance's
 * configuration. Only then does it ask Utils.createInstancePackage to write instance.pkg into the
 * utilities directory, using the package secret and the security and WEB-INF classes directories.
 * Any failure inside the try ends with the instance package exit code.
 */
package com.rsa.riat.tools.instancepackage;

import com.rsa.command.CommandException;
import com.rsa.common.SystemException;
import com.rsa.configuration.GetConfigurationCommand;
import com.rsa.registry.GetHomeInstanceCommand;
import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.CLUException;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.File;

public class CreateInstancePackage extends AbstractInstancePackageAction {

    private static final String PKG_FILE = "instance.pkg";

    /** Flag that indicates whether linked-mode is enabled. */
    private static final String LINKED_MODE = "ims.riat.replication.instance.islinkedmode";

    @Override
    public void execute() throws CLUExitException {
        // Login runs outside the try block, so whatever it throws is not turned into the instance
        // package exit code.
        Utils.login(arguments.getAdmin(), arguments.getAdminPassword());
        info("create-instance-package");
        try {
            if (!isLinkedMode()) {
                throw new CLUException(ConfigureRIATCmd.getString("not-in-linked-mode"));
            }
            File packageFile = new File(arguments.getUtilsDir(), PKG_FILE);
            Utils.createInstancePackage(arguments.getPackageEncryptionSecret(), packageFile, arguments.getSecurityDir(),
                    arguments.getWebInfClassesDir());
            String packageFilePath = packageFile.getCanonicalPath();
            info("create-instance-package-success", packageFilePath);
        } catch (CLUException e) {
            // A CLUException, such as the not-in-linked-mode one above, keeps its own message but
            // passes on its cause rather than itself.
            throw new CLUExitException(e.getLocalizedMessage(), e.getCause(),
                    CLUExitCodes.INSTANCE_PACKAGE_CREATE_ERROR);
        } catch (Exception e) {
            throw new CLUExitException(e.getLocalizedMessage(), e, CLUExitCodes.INSTANCE_PACKAGE_CREATE_ERROR);
        }

    }

    /**
     * The home instance command must run first because its GUID scopes the configuration lookup.
     * The property is cast and unboxed, so it must be present as a Boolean.
     */
    private boolean isLinkedMode() throws CommandException, SystemException {
        GetHomeInstanceCommand ghic = new GetHomeInstanceCommand();
        ghic.execute();

        GetConfigurationCommand command = new GetConfigurationCommand();
        command.setScope(ghic.getGuid());
        command.setSection(LINKED_MODE);
        command.execute();

        return (Boolean) command.getProperties().get(LINKED_MODE);
    }
}
