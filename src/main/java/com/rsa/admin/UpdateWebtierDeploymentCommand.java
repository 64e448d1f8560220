/*
 * Applies a list of field modifications to one or more webtier deployments identified by GUID
 * strings. performExecute turns the strings into GUID objects and builds business Modification
 * objects from the ModificationDTO array through the ModificationFactory bean. Unless the force
 * flag is set, it checks any HOSTNAME modification, then calls update on the
 * WebtierDeploymentAdministration bean with both collections. Input comes from the two-argument
 * constructor or the setters, and execution is only reported ready when both arrays are non-null
 * and non-empty.
 */
package com.rsa.admin;

import com.rsa.admin.data.ModificationDTO;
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
import com.rsa.common.uri.HostUtil;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.WebtierDeploymentAdministration;
import com.rsa.ims.admin.data.WebTierDeployment;
import com.rsa.ims.admin.factory.ModificationFactory;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * UpdateWebtierDeploymentCommand command.
 *
 */
public final class UpdateWebtierDeploymentCommand extends TargetableCommand {

    private static final long serialVersionUID = 1L;


    // resource identifiers.
    private String[] guids = null;

    // resource updates.
    private ModificationDTO[] modifications = null;

    /**
     * Default constructor.
     */
    public UpdateWebtierDeploymentCommand() {
    }

    /**
     * Constructor with GUIDs and Modifications.
     * @param guids a set of GUIDs of the resources.
     * @param modifications a set of modifications.
     */
    public UpdateWebtierDeploymentCommand(String[] guids, ModificationDTO[] modifications) {
        // The arrays are stored as given, not copied, so changes the caller makes to them before
        // execution are seen by performExecute.
        this.guids = guids;
        this.modifications = modifications;
    }


    /**
     * This function updates WebtierDeploy.
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     * @throws DuplicateDataException
     * @throws DataNotFoundException
     * @throws CommandException
     * @throws SystemException
     */
    @Override
    public void execute() throws InvalidArgumentException, InsufficientPrivilegeException, DuplicateDataException, DataNotFoundException, CommandException, SystemException
    {
        super.execute();
    }
    @Override
    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, InsufficientPrivilegeException, DuplicateDataException, DataNotFoundException, CommandException, SystemException
    {
        super.execute(cmdTarget);
    }

    @Override
    public void reset() {
        guids = null;
        modifications = null;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Example: guids {"x"} with an empty modifications array gives false, as does either array
        // being null.
        if (guids != null &&
                guids.length > 0 &&
                modifications != null &&
                modifications.length > 0){
            return true;
        }
        return false;
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        WebtierDeploymentAdministration bizTier =
            (WebtierDeploymentAdministration) ComponentUtils.getBean("WebtierDeploymentAdministration");
        ModificationFactory modFactory =
            (ModificationFactory) ComponentUtils.getBean("ModificationFactory");
        try {
            Collection<GUID> guidCollection =
                new ArrayList<GUID>(GUID.toGuidSet(guids));
            // The DTO array is wrapped as a list and handed with WebTierDeployment.class to the
            // factory, which returns the Modification collection that is validated and then passed
            // to update.
            Collection<Modification> mods = modFactory.buildModificationCollection(
                    WebTierDeployment.class, Arrays.asList(modifications));
            // Validation runs before update, so when force is false a rejected HOSTNAME value
            // throws before update is called, and no GUID is updated.
            if(!force) {
                validateHostnames(mods);
            }
            bizTier.update(guidCollection, mods);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new com.rsa.command.exception.InvalidArgumentException(
                    "Bad GUID supplied.", "INVALID_GUID");
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new com.rsa.command.exception.InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new com.rsa.command.exception.DataNotFoundException(e);
        } catch (LocalizableException e) {
            // Any LocalizableException not matched by an earlier clause is reported to the caller
            // as InvalidArgumentException.
            throw new com.rsa.command.exception.InvalidArgumentException(e);
        }

    }


    /**
     * @return Get a set of GUIDs.
     */
    public String[] getGuids() {
        return guids;
    }

    /**
     * @param guids the set of GUIDs of the resources.
     */
    public void setGuids(String[] guids) {
        this.guids = guids;
    }
    /**
     * @return Get a set of modifications.
     */
    public ModificationDTO[] getModifications() {
        return modifications;
    }

    /**
     * @param modifications a set of objects for modifications to be carried out.
     */
    public void setModifications(ModificationDTO[] modifications) {
        this.modifications = modifications;
    }

    public boolean getForce() {
        return force;
    }

    /**
     * Read only by performExecute; reset clears guids and modifications but leaves this flag as
     * set, so a reused command keeps its force setting.
     */
    public void setForce(boolean force) {
        this.force = force;
    }

    /** Flag for specifying force update */
    private boolean force = false;
    /**
     * Checks every modification and validates the value of each one named HOSTNAME through
     * HostUtil, which throws InvalidArgumentException on the first hostname it rejects. The value
     * is cast to String, so a value of another type throws ClassCastException, and a modification
     * with a null name throws NullPointerException.
     */
    private void validateHostnames(Collection<Modification> mods) throws com.rsa.common.InvalidArgumentException {
        for(Modification mod : mods) {
            if( mod.getName().equals("HOSTNAME")) {
                HostUtil.validateHostname((String)mod.getValue());
            }
        }
    }
}
