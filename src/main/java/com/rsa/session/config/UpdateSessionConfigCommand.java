/*
 * Updates the session config of one instance named by a GUID string. performExecute gets the
 * ConfigAdministration bean, converts the DTO to a business SessionConfig, parses the instance
 * string with GUID.parse and calls update with both. Because conversion comes before parsing, a
 * bad DTO is reported even when the instance string is also bad. Both inputs must be non-null for
 * isReadyToCallExecute to return true, and the command declares no return result.
 */
package com.rsa.session.config;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.session.ConfigAdministration;
import com.rsa.ims.session.SessionConfig;

public class UpdateSessionConfigCommand extends TargetableCommand {

    private static final long serialVersionUID = -5230351475751932216L;

    /**
     * Must be a string GUID.parse accepts; an unrecognised GUID type ends as
     * InvalidArgumentException with code "INVALID_GUID".
     */
    private String instance = null;

    /**
     * Converted in full on each execution, so its own guid and timeout reference strings must also
     * be valid GUIDs.
     */
    private SessionConfigDTO sessionConfig = null;

    public UpdateSessionConfigCommand() {
    }

    public UpdateSessionConfigCommand(String instance,
                                      SessionConfigDTO sessionConfig) {
        this.instance = instance;
        this.sessionConfig = sessionConfig;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    public String getInstance() {
        return instance;
    }

    public void setSessionConfig(SessionConfigDTO sessionConfig) {
        this.sessionConfig = sessionConfig;
    }

    public SessionConfigDTO getSessionConfig() {
        return sessionConfig;
    }

    public void execute() throws InsufficientPrivilegeException,
            DataNotFoundException, DuplicateDataException,
            InvalidConfigurationException, InvalidArgumentException,
            CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget cmdTarget)
            throws InsufficientPrivilegeException, DataNotFoundException,
            DuplicateDataException, InvalidConfigurationException,
            InvalidArgumentException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    public void reset() {
        instance = null;
        sessionConfig = null;
    }

    protected boolean isReadyToCallExecute() {
        if (instance == null || sessionConfig == null) {
            return false;
        }
        return true;
    }

    protected boolean hasReturnResult() {
        return false;
    }

    protected void performExecute() throws CommandException, SystemException {
        try {
            ConfigAdministration ca = SessionConfigUtils.getConfigAdministration();
            // Throws command-layer InvalidArgumentException or InvalidConfigurationException
            // itself, and the catches below do not match those types.
            SessionConfig sc = SessionConfigUtils.convert(sessionConfig);
            ca.update(GUID.parse(instance), sc);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.InvalidConfigurationException e) {
            throw new InvalidConfigurationException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.DuplicateDataException e) {
            throw new DuplicateDataException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID",
                                               null);
        }
    }
}
