/*
 * Writes the connection settings for the installed instance into the JNDI properties file named by
 * the install arguments. execute builds a key-to-value map from the shared arguments: server URL,
 * host and SSL port, instance name, database location and CA store path. It hands the whole map to
 * FileUtils.updatePropertiesFile in a single call. An IOException from that call ends the install
 * with the JNDI properties exit code.
 */
package com.rsa.riat.tools.install;

import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.internal.FileUtils;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UpdateJNDI extends AbstractInstallAction {

    public void execute() throws CLUExitException {

        info("update-props-file", arguments.getJndiFile().getAbsolutePath());
        Map<String, String> props = new HashMap<String, String>();
        // The URL joins the scheme https, the host name, the server-authentication SSL port and
        // the path /ims/CommandServer. For example, host h with port 7004 puts h:7004 between the
        // scheme and the path. com.rsa.appserver.port below repeats the same port as text.
        props.put("java.naming.provider.url",
                "https://" + arguments.getHostName() + ":" + arguments.getSslArguments().getServerAuthSSLPort() + "/ims/CommandServer");
        props.put("com.rsa.instanceName", arguments.getInstance());
        props.put("com.rsa.appserver.protocol", "https");
        props.put("com.rsa.appserver.hostname", arguments.getHostName());
        props.put("com.rsa.appserver.port", Integer.toString(arguments.getSslArguments().getServerAuthSSLPort()));
        props.put("com.rsa.db.type", arguments.getDatabaseType().toString());
        props.put("com.rsa.db.hostname", arguments.getDatabaseHost());
        props.put("com.rsa.db.port", Integer.toString(arguments.getDatabasePort()));
        props.put("com.rsa.db.instance", arguments.getDatabaseInstance());
        props.put("com.rsa.db.domain", arguments.getDatabaseDomain());

        // the MSSQL server instance is only used when no port is given
        String msserverInstance = "";
        // The key is written in every case. It gets the MSSQL server instance only when the type's
        // text equals MSSQL ignoring case and the port is exactly 0. For example, MSSQL with port
        // 1433 writes an empty value.
        if (arguments.getDatabaseType().toString().equalsIgnoreCase("MSSQL")
                && arguments.getDatabasePort() == 0) {
            msserverInstance = arguments.getMsServerInstance();
        }
        props.put("com.rsa.db.msserverinstance", msserverInstance);
        // The CA store is expected directly under the IMS home directory, joined with the platform
        // file separator.
        props.put("com.rsa.ssl.ca.store.path", arguments.getImsHome() + File.separator + "root-ca.jks");
        try {
            FileUtils.updatePropertiesFile(arguments.getJndiFile(), props);
        } catch (IOException e) {
            throw new CLUExitException(ConfigureRIATCmd.format("update-props-file-failed", e.getLocalizedMessage()), e,
                    CLUExitCodes.JNDI_PROPERTIES_FILE_UPDATE_ERROR);
        }
    }
}
