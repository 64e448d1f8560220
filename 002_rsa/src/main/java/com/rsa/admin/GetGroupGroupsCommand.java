/*
 * Looks up the direct sub-groups of one group within one identity source and returns them as
 * GroupDTO objects. The caller sets the parent group GUID and the identity source GUID as strings.
 * performExecute parses both, asks the GroupAdministration bean for the groups under that parent,
 * converts each one and stores the array in subGroups. Failures from the lower layer are rewrapped
 * as command-layer exception types. copyResult takes subGroups from a second instance of this
 * class, and reset clears all three fields so the object can be reused.
 */
package com.rsa.admin;

import com.rsa.admin.data.GroupDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * Encapsulates a command for getting sub-groups of the given group
 */
public final class GetGroupGroupsCommand extends TargetableCommand {
    private static final long serialVersionUID = 4340485260626322573L;
    private String guid = null;
    /**
     * Result array, which stays null until performExecute or copyResult fills it.
     */
    private GroupDTO[] subGroups = null;
    private String identitySourceGuid = null;

    public GetGroupGroupsCommand() {
        super();
    }

    protected byte getTxOption() {
        return 0;
    }

    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * Gets the subgroups of the specified group.
     * @exception DataNotFoundException
     * @exception InsufficientPrivilegeException
     * @exception InvalidArgumentException
     * @exception CommandException
     * @exception SystemException
     */
    public void execute() throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
        super.execute();
    }

    /**
     * EJB entry point for command. performs identical processing to execite() with specialization by the command target.
     */
    public void execute(CommandTarget target) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
        super.execute(target);
    }

    protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
        GroupAdministration aGA = (GroupAdministration) ComponentUtils.getBean("GroupAdministration");
        try {
            // A null from GUID.parse is treated as a missing argument, while a string of unknown
            // GUID type raises UnknownGUIDTypeException, which is caught below.
            GUID identitySourceGuidObj = GUID.parse(identitySourceGuid);
            if (null == identitySourceGuidObj) {
                throw new InvalidArgumentException("null or empty identitysource guid value.", "GROUP_GET_REQ_IDENTSRC_GUID");
            }
            // The identity source is checked before the parent group, so when both are missing the
            // identity source error is the one reported.
            GUID tGuid = GUID.parse(this.guid);
            if (null == tGuid) {
                throw new InvalidArgumentException("null or empty parent group guid value.", "GROUP_GET_REQ_PARENT_GROUP_GUID");
            }
            Group[] temp = aGA.getGroups(identitySourceGuidObj, tGuid);
            // The array is sized to the exact lookup result, so a group with no sub-groups yields
            // a zero-length array rather than null.
            this.subGroups = new GroupDTO[temp.length];
            for (int i = 0; i < this.subGroups.length; i++) {
                this.subGroups[i] = Converter.convert(temp[i]);
            }

        } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
            // Each lower-layer exception is mapped to its command-layer counterpart, and an
            // unknown GUID type becomes an InvalidArgumentException with code INVALID_GUID.
            throw new InsufficientPrivilegeException(ipe);
        } catch (com.rsa.common.DataNotFoundException dnfe) {
            throw new DataNotFoundException(dnfe);
        } catch (GUID.UnknownGUIDTypeException ugte) {
            throw new InvalidArgumentException(ugte.getMessage(), "INVALID_GUID");
        }
    }

    protected void copyResult(TargetableCommand targetcomd) {
        // The cast throws ClassCastException if any other command type is passed in.
        GetGroupGroupsCommand aCmd = (GetGroupGroupsCommand) targetcomd;
        // Only the result is copied, and the array reference is shared with the other command
        // rather than duplicated.
        this.subGroups = aCmd.getSubGroups();
    }

    /**
     * @return Returns the guid.
     */
    @GUIDValidator
    public String getGuid() {
        return guid;
    }

    /**
     * @param guid The guid to set.
     */
    public void setGuid(final String guid) {
        this.guid = guid;
    }

    /**
     * @return Returns the subGroups.
     */
    public GroupDTO[] getSubGroups() {
        return subGroups;
    }

    /**
     * @param subGroups The subGroups to set.
     */
    public void setSubGroups(final GroupDTO[] subGroups) {
        this.subGroups = subGroups;
    }

    protected boolean hasReturnResult() {
        return true;
    }

    /**
     * Returns whether all the arguments required by performExecute() have been supplied.
     */
    protected boolean isReadyToCallExecute() {
        // Only presence is checked here; the format of both strings is checked later, when
        // performExecute parses them.
        if (null != guid && null != identitySourceGuid) {
            return true;
        }
        return false;
    }

    /**
     * Clears inputs and result together so a reused command carries nothing over from its previous
     * run.
     */
    public void reset() {
        this.guid = null;
        this.subGroups = null;
        this.identitySourceGuid = null;
    }

    /**
     * @return the identitySourceGuid
     */
    @GUIDValidator
    public String getIdentitySourceGuid() {
        return identitySourceGuid;
    }

    /**
     * @param identitySourceGuid the identitySourceGuid to set
     */
    public void setIdentitySourceGuid(final String identitySourceGuid) {
        this.identitySourceGuid = identitySourceGuid;
    }
}
