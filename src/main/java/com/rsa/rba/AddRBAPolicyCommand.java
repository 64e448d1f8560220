/*
 * Adds one risk-based authentication policy and hands back the identifier it was stored under. The
 * caller fills the policy DTO, through the constructor or setRBAPolicy, and runs execute.
 * performExecute converts the DTO into a runtime policy, passes it to the policy administration
 * bean and records the returned GUID in guid, which getGuid then exposes. isReadyToCallExecute
 * requires both the DTO and its realm GUID to be set, copyResult carries guid across from another
 * instance of this command, and reset clears both fields so the object can be reused.
 */
package com.rsa.rba;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.license.RequireLicense;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.rba.RBAPolicyAdministration;
import com.rsa.ims.rba.RBAPolicyConverter;
import com.rsa.ims.rba.RuntimeRBAPolicy;
import com.rsa.rba.data.RBAPolicyDTO;

@RequireLicense(featureId = "IUAuthenticator", description = "Risk Based Authentication")
public final class AddRBAPolicyCommand extends TargetableCommand {
    private static final long serialVersionUID = 4462922055035265407L;
    
    /**
     * Input DTO; it stays null until it is set, and performExecute passes it to the converter as
     * it is.
     */
    private RBAPolicyDTO rbaPolicy = null;      // In
    private String guid = null;		            // Out

    public AddRBAPolicyCommand() {
    }

    public AddRBAPolicyCommand(RBAPolicyDTO dto) {
        rbaPolicy = dto;
    }

    @Override
    public void execute() throws InvalidArgumentException, InsufficientPrivilegeException,
            DuplicateDataException, CommandException, SystemException {
        super.execute();
    }

    @Override
    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, InsufficientPrivilegeException,
            DuplicateDataException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    /**
     * Both beans are looked up by name on every run. The library's own privilege, duplicate and
     * invalid-argument exceptions, whether from the conversion or the add, are rethrown as the
     * command-layer exceptions with the same simple names, each wrapping the original as its
     * cause.
     */
    protected void performExecute() throws InvalidArgumentException, InsufficientPrivilegeException, DuplicateDataException {
        RBAPolicyAdministration rbaPolicyAdmin = (RBAPolicyAdministration) ComponentUtils.getBean("RBAPolicyAdministration");
        RBAPolicyConverter policyConverter = (RBAPolicyConverter) ComponentUtils.getBean("RBAPolicyConverter");
        try {
            // Convert incoming DTO to runtime policy
            RuntimeRBAPolicy rtPolicy = policyConverter.toRuntimePolicy(rbaPolicy);
            // Add policy and keep its GUID
            guid = rbaPolicyAdmin.add(rtPolicy).getTypedGuid();
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.DuplicateDataException e) {
            throw new DuplicateDataException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
    }

    public void reset() {
        rbaPolicy = null;
        guid = null;
    }

    /**
     * Only guid is copied, since it is the sole output; the cast throws ClassCastException if tc
     * is another command type.
     */
    protected void copyResult(TargetableCommand tc) {
        AddRBAPolicyCommand result = (AddRBAPolicyCommand) tc;
        guid = result.guid;
    }

    /**
     * A DTO whose realm GUID is null counts as not ready, just like a missing DTO.
     */
    protected boolean isReadyToCallExecute() {
        if (rbaPolicy != null && rbaPolicy.getRealmGuid() != null) {
            return true;
        }
        else {
            return false;
        }
    }

    @CompositeValidator(excludeFields = "")
    public RBAPolicyDTO getRBAPolicy() {
        return rbaPolicy;
    }

    public void setRBAPolicy(RBAPolicyDTO newRBAPolicy) {
        rbaPolicy = newRBAPolicy;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
