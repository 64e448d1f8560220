package com.rsa.riat.tools.install;

import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.IOException;

/**
 * Configures SSL on the Tomcat Server in two parts. 
 * <br> Part 1). 	Configures the server.xml as follows.
 * <br>&nbsp;      &nbsp;&nbsp;&nbsp;  a. Adds the Tomcat version specific SSL listener.
 * <br>&nbsp;	&nbsp;&nbsp;&nbsp;   b. Adds the Connector element with all required attributes.
 * <br> Part 2). 	Configures the server-ims.properties to update the available connections parameters to accept 
 * maximum HTTP connections. This would allow the server to accept an equal number of HTTPS connections.
 * <br>Note)		Part 2 of this action is always run, even if SSL is not configured.   
 */

public class ConfigureSSL extends AbstractInstallAction {

	/**
	 * Executes this action.
	 * 
	 * @throws CLUExitException
	 */
	public void execute() throws CLUExitException {

		info("configure-ssl");

		// Connector creation runs before the connection pool update, so a failure writing
		// server.xml leaves server-ims.properties untouched. The pool size is taken from the SSL
		// arguments' max threads.
		try {

			// configure SSL listeners and connectors
			Utils.createConnectors(arguments.getServerXmlFile(), arguments.getSslArguments(), true, arguments.getHostName());

			// configure the connection pool file within the context of the IMS WEB container
			Utils.updateConnectionPools(arguments.getServerImsPropertiesFile(), arguments.getSslArguments().getMaxThreads());

		} catch (IOException e) {
			// Any IOException from either step is reported with the server.xml failure message and
			// exits with SSL_CONFIGURATION_ERROR.
			throw new CLUExitException(ConfigureRIATCmd.format("failed-update-of-server-xml", 
                    e.getLocalizedMessage()), e, CLUExitCodes.SSL_CONFIGURATION_ERROR);
		}

	}

}
