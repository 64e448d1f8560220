/*
 * Writes one resource class config given as a DTO. performExecute first builds a business object
 * through SessionConfigUtils.convert, which uses the bean's factory. It then fetches the
 * ConfigAdministration bean again and calls updateResourceClassConfig with that object. The
 * command is ready only once a DTO is set, declares no return result, and reset drops the DTO.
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
import com.rsa.common.SystemException;
import com.rsa.ims.session.ResourceClassConfig;

public class UpdateResourceClassConfigCommand extends TargetableCommand {

    private static final long serialVersionUID = -5230351475751932216L;

    /**
     * Required input. Its guid string must be of a recognised GUID type or conversion fails with
     * "INVALID_GUID".
     */
    private ResourceClassConfigDTO resourceClassConfig = null;

    public UpdateResourceClassConfigCommand() {
    }

    public UpdateResourceClassConfigCommand(
            ResourceClassConfigDTO resourceClassConfig) {
        this.resourceClassConfig = resourceClassConfig;
    }

    public void setResourceClassConfig(
            ResourceClassConfigDTO resourceClassConfig) {
        this.resourceClassConfig = resourceClassConfig;
    }

    public ResourceClassConfigDTO getResourceClassConfig() {
        return resourceClassConfig;
    }

    public void execute() throws InsufficientPrivilegeException,
            DataNotFoundException, DuplicateDataException,
            InvalidArgumentException, InvalidConfigurationException,
            CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget cmdTarget)
            throws InsufficientPrivilegeException, DataNotFoundException,
            DuplicateDataException, InvalidArgumentException,
            InvalidConfigurationException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    public void reset() {
        resourceClassConfig = null;
    }

    protected boolean isReadyToCallExecute() {
        if (resourceClassConfig != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns false because nothing is written back to this command; there is no result field and
     * no copyResult override.
     */
    protected boolean hasReturnResult() {
        return false;
    }

    protected void performExecute() throws CommandException, SystemException {
        try {
            // Conversion runs inside the try, but it throws the command-layer exception types,
            // which the com.rsa.common catches below do not match, so those propagate unchanged.
            ResourceClassConfig rcc = SessionConfigUtils.convert(resourceClassConfig);
            SessionConfigUtils.getConfigAdministration().updateResourceClassConfig(rcc);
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
        }
    }
}
