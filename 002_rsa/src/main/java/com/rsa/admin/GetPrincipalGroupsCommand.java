/*
 * Builds the list of groups that one principal belongs to in one identity source, as GroupDTO
 * objects. Callers set guid and identitySourceGuid, call an execute overload, which only hands off
 * to TargetableCommand, and then read getGroups. performExecute does the lookups, and copyResult
 * takes the groups array from another instance of this class. Service exceptions are rewrapped as
 * the command exceptions of the same simple name.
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
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;

public final class GetPrincipalGroupsCommand extends TargetableCommand {

    private static final long serialVersionUID = -1539439402846624510L;
    /**
     * Principal GUID string; isReadyToCallExecute reports true only when both this and
     * identitySourceGuid are non-null.
     */
    private String guid = null;
    private String identitySourceGuid = null;
    /**
     * Stays null until a run completes, and is left untouched when performExecute throws.
     */
    private GroupDTO[] groups = null;

    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    public void execute()
            throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException,
            SystemException {
        super.execute();
    }

    public void execute(CommandTarget target)
            throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException,
            SystemException {
        super.execute(target);
    }

    protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
        GroupAdministration ga = (GroupAdministration) ComponentUtils.getBean("GroupAdministration");
        try {
            // A string of an unknown GUID type throws UnknownGUIDTypeException here, which is
            // reported as InvalidArgumentException with code INVALID_GUID.
            GUID identitySourceID = GUID.parse(identitySourceGuid);
            GUID[] memberOfGroups =
                    ga.getMemberOfGroupsForPrincipal(identitySourceID, GUID.parse(this.guid), false);
            ArrayList result = new ArrayList(memberOfGroups.length);
            for (int i = 0; i < memberOfGroups.length; i++) {
                try {
                    // A group the caller may not read is dropped instead of failing the command,
                    // so the result can be shorter than memberOfGroups: three memberships with one
                    // denied lookup give an array of two.
                    result.add((GroupDTO) Converter.convert(ga.lookup(identitySourceID, memberOfGroups[i])));
                } catch (com.rsa.common.InsufficientPrivilegeException e) {
                    // ignore privilege issues
                }
            }
            // The zero-length template only fixes the element type; toArray allocates an array of
            // the list size, so no memberships give an empty array, not null.
            this.groups = (GroupDTO[]) result.toArray(new GroupDTO[] {});
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            // Reached only by a privilege failure outside the loop, since each per-group lookup
            // catches its own.
            throw new InsufficientPrivilegeException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        }
    }

    protected void copyResult(TargetableCommand cmd) {
        // The cast throws ClassCastException if cmd is any other command class.
        this.groups = ((GetPrincipalGroupsCommand) cmd).getGroups();
    }

    protected boolean hasReturnResult() {
        return true;
    }

    protected boolean isReadyToCallExecute() {
        return (guid != null && identitySourceGuid != null);
    }

    public void reset() {
        guid = null;
        identitySourceGuid = null;
        groups = null;
    }

    @GUIDValidator(allowNull = false)
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    @GUIDValidator()
    public String getIdentitySourceGuid() {
        return identitySourceGuid;
    }

    public void setIdentitySourceGuid(String aIsrcGuid) {
        this.identitySourceGuid = aIsrcGuid;
    }

    public GroupDTO[] getGroups() {
        return groups;
    }

    public void setGroups(GroupDTO[] groups) {
        this.groups = groups;
    }

}
