package com.rsa.riat.tools.install;

import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.CLUException;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

/**
 * Configures Tomcat by:
 * 
 * 1. Updating the listener in server.xml. 2. Modifying context xml for the
 * Tomcat major version.
 */
public class ConfigureTomcat extends AbstractInstallAction {

    public void execute() throws CLUExitException {

        info("configure-server");

        // The listener is updated before context.xml; a failure in either aborts the action.
        try {

            // update listeners
            Utils.updateListener(arguments.getServerXmlFile(), true);

            // update the context
            Utils.updateContextXml(arguments.getContextXmlFile(),
                    arguments.getTomcatMajorVersion());

        } catch (CLUException e) {
            // The CLUException's cause, not the exception itself, is passed on as the exit cause.
            throw new CLUExitException(ConfigureRIATCmd.format(
                    "configure-server-failed", e.getLocalizedMessage()),
                    e.getCause(), CLUExitCodes.TOMCAT_CONFIGURATION_ERROR);
        }
    }
}
