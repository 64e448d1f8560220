/*
 * Answers deployment questions for the admin API by running configuration commands through the
 * CommandExecutor and by opening package files under the server home directory.
 * isMultiSiteDeployment runs a configuration command scoped to the home instance and reads the
 * linked-mode flag from its properties. The replica package call checks that flag first and only
 * then builds an archive: instance.pkg comes first, followed by one entry per transport
 * configuration entry. Package files live in the utils directory under the catalina.home system
 * property, and streams handed back are the caller's to close. Command and archive failures are
 * rethrown as InternalError.
 */
package com.vmware.vim.sso.admin.server.ims.impl;

import com.rsa.command.CommandException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.configuration.GetConfigurationCommand;
import com.vmware.vim.sso.admin.DeploymentInformation;
import com.vmware.vim.sso.admin.exception.InternalError;
import com.vmware.vim.sso.replication.config.ConfigurationEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.activemq.util.ByteArrayInputStream;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeploymentInformationImpl implements DeploymentInformation {

    /**
     * The same key names both the configuration section requested and the property read back from
     * the command's result map.
     */
    private static final String CONFIG_PROPERTY_LINKED_MODE_FLAG = "ims.riat.replication.instance.islinkedmode";

    private static final String PROPERTY_SERVER_HOME = "catalina.home";
    private static final String HA_CONFIG_PKG = "node.pkg";
    private static final String MULTI_SITE_CONFIG_PKG = "instance.pkg";

    private static final String ERROR_NO_SERVER_HOME = String.format("System property `%s' not defined (incompatible server?). Cannot find node/instance.pkg directory.", PROPERTY_SERVER_HOME);
    private static final String ERROR_NO_LINKED_MODE_FLAG = String.format("Expected configuration paramter was not set: %s", CONFIG_PROPERTY_LINKED_MODE_FLAG);

    private static final Log log = LogFactory.getLog(DeploymentInformationImpl.class);

    /**
     * _exec runs every command in this class; _serverConst supplies the home instance id that
     * scopes the linked-mode lookup.
     */
    private final CommandExecutor _exec;
    private final ServerConstants _serverConst;

    public DeploymentInformationImpl(CommandExecutor exec, ServerConstants serverConst) {
        _exec = exec;
        _serverConst = serverConst;
        log.trace("Created.");
    }

    @Override
    public boolean isMultiSiteDeployment() throws InternalError {

        GetConfigurationCommand getConfigCmd = new GetConfigurationCommand();
        getConfigCmd.setSection(CONFIG_PROPERTY_LINKED_MODE_FLAG);
        getConfigCmd.setScope(_serverConst.getHomeInstanceId());

        try {
            _exec.execute(getConfigCmd);
        } catch (DataNotFoundException e) {
            log.error(ERROR_NO_LINKED_MODE_FLAG, e);
            throw new InternalError(ERROR_NO_LINKED_MODE_FLAG, e);
        } catch (CommandException e) {
            log.error(e.getMessage(), e);
            throw new InternalError("Unexpected error reading server configuration", e);
        }

        Object linkedModeFlag = getConfigCmd.getProperties().get(CONFIG_PROPERTY_LINKED_MODE_FLAG);
        // Anything other than a Boolean yields false, meaning not multi-site; that includes null
        // when the property is absent from the map and a string such as "true".
        return (linkedModeFlag instanceof Boolean) ? ((Boolean) linkedModeFlag) : false;
    }

    @Override
    public InputStream retrieveHaBackupConfigurationPackage() throws InternalError {
        // The returned stream is open on utils/node.pkg and the caller must close it.
        return getConfigPackageStream(HA_CONFIG_PKG);
    }

    @Override
    public InputStream retrieveReplicaConfigurationPackage() throws InternalError, UnsupportedOperationException {
        // The linked-mode check runs before any file is opened, so a single-site server gets
        // UnsupportedOperationException and a configuration error surfaces as InternalError.
        if (!isMultiSiteDeployment()) {
            throw new UnsupportedOperationException("This call is only valid for multi-site deployments");
        }

        ConfigArchiveBuilder builder = new ConfigArchiveBuilder();
        InputStream pkgStream = null;

        try {
            builder.startNewEntry(MULTI_SITE_CONFIG_PKG);
            pkgStream = getConfigPackageStream(MULTI_SITE_CONFIG_PKG);
            builder.addEntryContent(pkgStream);

            addTransportConfig(builder);

            return builder.build();
        } catch (IOException e) {
            throw new InternalError("Problem occured compiling the archive!", e);
        } finally {
            // The package stream is closed whether or not building succeeds, and only after build
            // has returned, so the archive must already hold its bytes by then. A close failure is
            // only logged, so it cannot replace the result or the original exception.
            if (pkgStream != null) {
                try {
                    pkgStream.close();
                } catch (IOException e) {
                    log.warn("Failed to close configuration package stream", e);
                }
            }
        }

    }

    /**
     * Fetches replication transport configuration with a second GetConfigurationCommand from a
     * different package and appends each ConfigurationEntry as its own archive entry, named by
     * entry.name(). The command failures caught here, including the unchecked SystemException,
     * become InternalError; only builder I/O errors leave as IOException.
     */
    private void addTransportConfig(ConfigArchiveBuilder builder) throws IOException {

        com.vmware.vim.sso.replication.config.cmd.GetConfigurationCommand getConfigCmd = new com.vmware.vim.sso.replication.config.cmd.GetConfigurationCommand();

        try {
            _exec.execute(getConfigCmd);
        } catch (InsufficientPrivilegeException e) {
            throw new InternalError("Bug!", e);
        } catch (CommandException e) {
            throw new InternalError("Unexpected error getting transport configuration", e);
        } catch (SystemException e) {
            throw new InternalError("A system problem occured getting transport configuration", e);
        }

        ConfigurationEntry[] result = getConfigCmd.result();

        assert result != null;

        for (ConfigurationEntry entry : result) {
            builder.startNewEntry(entry.name());
            builder.addEntryContent(new ByteArrayInputStream(entry.content()));
        }
    }

    /**
     * Resolves catalina.home/utils/packageName; for example, catalina.home set to /opt/server with
     * node.pkg gives /opt/server/utils/node.pkg. A missing property, a missing utils directory or
     * a missing file each log an error and throw InternalError, so a stream is returned only when
     * the file could be opened.
     */
    private InputStream getConfigPackageStream(String packageName) throws InternalError {

        String catalinaHome = System.getProperty(PROPERTY_SERVER_HOME);

        if (catalinaHome == null) {
            log.error(ERROR_NO_SERVER_HOME);
            throw new InternalError(ERROR_NO_SERVER_HOME);
        }

        File utilsDir = new File(catalinaHome, "utils");

        if (!utilsDir.exists()) {
            String msg = String.format("The node/instance.pkg directory does not exist: `%s' (corrupt installation?)", utilsDir.toString());
            log.error(msg);
            throw new InternalError(msg);
        }

        File packageFile = new File(utilsDir, packageName);

        try {
            return new FileInputStream(packageFile);
        } catch (FileNotFoundException e) {
            String msg = String.format("Configuration package not found: %s", packageFile.toString());
            log.error(msg, e);
            throw new InternalError(msg, e);
        }
    }
}
