/*
 * Standalone action that rebuilds the node package, doing the same work as the database package
 * action but taking GeneratePackageAruguments. setArguments must run before execute, since execute
 * reads the arguments field.
 */
package com.rsa.riat.tools.generatepackage;

import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.action.OrderedLoggingAction;
import com.rsa.riat.tools.arguments.GeneratePackageAruguments;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.CLUException;
import com.rsa.tools.common.action.Arguments;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

public class GenerateNodePackage extends OrderedLoggingAction {

    protected GeneratePackageAruguments arguments;

    @Override
    public void execute() throws CLUExitException {
        info("generate-package");

        try {
            Utils.updateNodePkg(arguments.getMasterPassword(),
                    arguments.getUtilsDir(),
                    arguments.getSecurityDir(),
                    arguments.getWebInfClassesDir());
        } catch (CLUException ex) {
            // A failure maps to the node-package exit code and carries the CLUException's cause.
            throw new CLUExitException(ConfigureRIATCmd.format("generate-package-failed", ex.getLocalizedMessage()), ex.getCause(), CLUExitCodes.NODE_PACKAGE_UPDATE_ERROR);
        }
    }

    @Override
    public void setArguments(Arguments arguments) {
        // Passing any other Arguments type throws ClassCastException.
        this.arguments = (GeneratePackageAruguments) arguments;
    }

}
