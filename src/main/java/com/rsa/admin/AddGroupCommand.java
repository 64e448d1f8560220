/*
 * Creates a group from a GroupDTO. performExecute converts the DTO with Converter, passes it to
 * the add method of the GroupAdministration bean, and keeps the returned GUID as a typed string in
 * guid for getGuid. isReadyToCallExecute needs the DTO plus its name, security domain GUID and
 * identity source GUID to be non-null. hasReturnResult reports true, and copyResult copies guid
 * from another AddGroupCommand. Business-layer exceptions come back as the command-layer classes
 * of the same name, with GUID type errors mapped to InvalidArgumentException and code
 * INVALID_GUID.
 */
package com.rsa.admin;

import com.rsa.admin.data.GroupDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.components.ComponentUtils;

public final class AddGroupCommand extends TargetableCommand {

    static final long serialVersionUID = -8965292529462966668L;
    /**
     * Result slot; null before a successful run and after reset.
     */
    private String guid = null;
    /**
     * Input group; the fields checked by isReadyToCallExecute must be filled before execution.
     */
    private GroupDTO group;

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.Command#execute()
     */
    public void execute() throws DuplicateDataException,
            InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException, CommandException, SystemException {
        // Delegates unchanged; the override only lists the exceptions callers may see.
        super.execute();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    public void execute(CommandTarget cmdTarget) throws DuplicateDataException,
            InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    /**
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    @Override
	protected void performExecute() throws DuplicateDataException,
            InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException {
        // The bean lookup also sits inside the try here, though none of the catches below are for
        // lookup failures.
        try {
            GroupAdministration groupAdmin = (GroupAdministration) ComponentUtils
                    .getBean("GroupAdministration");
            // Create the Group business DTO then call add to save it
            Group bizDTO = Converter.convert(this.group);
            GUID addKey = groupAdmin.add(bizDTO);
            // Only the string form is kept; the GUID object itself is discarded.
            this.guid = addKey.getTypedGuid();

        } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
            throw new InsufficientPrivilegeException(ipe);
        } catch (com.rsa.common.DuplicateDataException doe) {
            throw new DuplicateDataException(doe);
        } catch (GUID.UnknownGUIDTypeException ugex) {
            // A GUID type error is reported as an invalid argument using the message of the caught
            // exception and the code INVALID_GUID.
            throw new InvalidArgumentException(ugex.getMessage(), "INVALID_GUID");
        } catch (com.rsa.common.InvalidArgumentException ie) {
            throw new InvalidArgumentException(ie);
        } catch (com.rsa.common.DataNotFoundException de) {
            throw new DataNotFoundException(de);
        }
    }

    /**
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    @Override
	protected boolean isReadyToCallExecute() {
        // Only null is tested, so an empty name still passes. For example, a DTO named Ops with a
        // null identity source GUID returns false.
        if (this.group != null && this.group.getName() != null
                && this.group.getSecurityDomainGuid() != null
                && this.group.getIdentitySourceGuid() != null) {
            return true;
        }
        return false;
    }

    @Override
	protected void copyResult(TargetableCommand tc) {
        // The cast requires tc to be an AddGroupCommand, or a ClassCastException is thrown.
        AddGroupCommand result = (AddGroupCommand) tc;
        this.guid = result.getGuid();
    }

    /**
     * True, it does.
     */
    @Override
	protected boolean hasReturnResult() {
        // Tells the base class that this command produces an output, namely guid.
        return true;
    }

    @Override
	public void reset() {
        // Clears the input and the previous result together.
        this.guid = null;
        this.group = null;
    }

    @CompositeValidator(excludeFields = "")
    public GroupDTO getGroup() {
        return this.group;
    }

    /**
     * Before executing this command, a valid new GroupDTO must be
     * set for this parameter.
     * @param aGroup
     */
    public void setGroup(GroupDTO aGroup) {
        // Only stores the reference; no check happens until isReadyToCallExecute runs.
        this.group = aGroup;
    }

    public String getGuid() {
        return this.guid;
    }

    /**
     * Writes the result slot directly; a later successful run overwrites it.
     */
    public void setGuid(String id) {
        this.guid = id;
    }

}
