/*
 * Rebuilds the node package from the utilities, security and WEB-INF classes directories using the
 * master password, and turns a CLUException into an exit with the node-package error code.
 */
package com.rsa.riat.tools.db;

import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.CLUException;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

/**
 * Generate the node package for distribution.
 */
public class GeneratePackage extends AbstractDBAction {

    public void execute() throws CLUExitException {
        info("generate-package");

        try {
            // Re-generate the node package with the new database information.
            Utils.updateNodePkg(arguments.getMasterPassword(),
                    arguments.getUtilsDir(), 
                    arguments.getSecurityDir(), 
                    arguments.getWebInfClassesDir());
        }
        catch(CLUException ex) {
            // The exit keeps the cause of the CLUException, not the CLUException itself, and puts
            // its message into the formatted text.
            throw new CLUExitException(ConfigureRIATCmd.format("generate-package-failed", ex.getLocalizedMessage()), ex.getCause(), CLUExitCodes.NODE_PACKAGE_UPDATE_ERROR);
        }
    }
}
