/*
 * Deletes a batch of webtier deployments in a single administration call. The GUID strings set
 * through setWebtierGuids are converted together with GUID.toGuidSet and copied into an ArrayList.
 * That list is then handed to the WebtierDeploymentAdministration bean's delete.
 * isReadyToCallExecute requires a non-null, non-empty array, and reset returns the command to that
 * unready state. Failures from the administration layer are translated into command-layer
 * exceptions, and any other LocalizableException is reported as an invalid argument.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.LocalizableException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.WebtierDeploymentAdministration;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Commands for deleting one or more webtier deployment rows from the datastore.
 */
public final class DeleteWebtierDeploymentCommand extends TargetableCommand {

    private static final long serialVersionUID = 1L;
    /**
     * GUID strings of the deployments to remove; null until set and null again after reset.
     */
    private String[] webtierGuids = null;

    /**
     * Constructor.
     */
    public DeleteWebtierDeploymentCommand() {
        super();
    }

    @Override
    public void execute() throws InvalidArgumentException, InsufficientPrivilegeException, DuplicateDataException, DataNotFoundException, CommandException,
            SystemException {
        super.execute();
    }

    @Override
    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, InsufficientPrivilegeException, DuplicateDataException, DataNotFoundException,
            CommandException, SystemException {
        super.execute(cmdTarget);
    }

    public void reset() {
        webtierGuids = null;
    }

    /**
     * Implement the readyToCallExecute method.
     */
    protected boolean isReadyToCallExecute() {
        // Example: null or new String[0] gives false, and any array with at least one element
        // gives true, whatever its contents.
        if ((webtierGuids == null) || (webtierGuids.length <= 0)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Override the performExecute method.
     *
     * @throws InsufficientPrivilegeException If the logged-in user does not have sufficient authorization to perform this operation.
     * @throws InvalidArgumentException If any of the GUIDs are invalid.
     * @throws DataNotFoundException If the webtier deployment's GUID is unrecognized.
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {
        WebtierDeploymentAdministration bizTier =
            (WebtierDeploymentAdministration) ComponentUtils.getBean("WebtierDeploymentAdministration");

        try {
            // The whole array is parsed before delete is called. A single unparsable string
            // therefore stops the operation before any deployment reaches the administration bean.
            Collection<GUID> guids = new ArrayList<GUID>(GUID.toGuidSet(this.webtierGuids));
            bizTier.delete(guids);
        } catch (GUID.UnknownGUIDTypeException e) {
            // The parser's message is dropped here; callers see only this fixed text and the
            // INVALID_GUID code.
            throw new InvalidArgumentException("Bad GUID supplied.", "INVALID_GUID");
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (LocalizableException e) {
            throw new InvalidArgumentException(e);
        }
    }

        /**
         * @return the webtierGuids
         */
    public String[] getWebtierGuids() {
        return webtierGuids;
    }

    /**
     * @param webtierGuids the webtierGuids to set
     */
    public void setWebtierGuids(String[] webtierGuids) {
        this.webtierGuids = webtierGuids;
    }

}
