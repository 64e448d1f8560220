/*
 * Collects every group that getAllGroupsPrincipalBelongsTo returns for one principal and converts
 * each into a GroupDTO. The inputs are the principal guid and identitySourceGuid, and the result
 * is read through getGroups after execute or taken from another instance by copyResult. A failed
 * lookup of any single group ends the whole run with an exception.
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
import java.util.Iterator;
import java.util.Set;

public final class GetPrincipalNestedGroupsCommand extends TargetableCommand {

    private static final long serialVersionUID = 8209160055140871344L;
    private String guid = null;
    private String identitySourceGuid = null;
    /**
     * Null until a run completes; a run that throws leaves the previous value in place.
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

    protected void performExecute()
            throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
        GroupAdministration ga = (GroupAdministration) ComponentUtils.getBean("GroupAdministration");
        try {
            GUID identitySourceID = GUID.parse(identitySourceGuid);
            // The groups come back as a raw Set of GUID objects, so the order of the DTOs follows
            // that set's iteration order.
            Set groupGUIDs =
                    ga.getAllGroupsPrincipalBelongsTo(identitySourceID, GUID.parse(this.guid));
            ArrayList result = new ArrayList(groupGUIDs.size());
            for (Iterator iter = groupGUIDs.iterator(); iter.hasNext();) {
                GUID groupGUID = (GUID) iter.next();
                // The lookup passes null as the identity source. No exception is caught per group,
                // so one denied or missing group aborts the run through the outer catches and no
                // array is stored.
                result.add((GroupDTO) Converter.convert(ga.lookup(null, groupGUID)));
            }
            // Sized by the list, so an empty set yields an empty array rather than null.
            this.groups = (GroupDTO[]) result.toArray(new GroupDTO[] {});
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            // For example, a guid or identitySourceGuid of an unknown GUID type arrives here and
            // reaches the caller with code INVALID_GUID.
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        }
    }

    protected void copyResult(TargetableCommand cmd) {
        this.groups = ((GetPrincipalNestedGroupsCommand) cmd).getGroups();
    }

    protected boolean hasReturnResult() {
        return true;
    }

    protected boolean isReadyToCallExecute() {
        // Only presence is checked here; the content of both strings is tested by GUID.parse in
        // performExecute.
        return (guid != null && identitySourceGuid != null);
    }

    public void reset() {
        // Clears inputs and result together, so a reused instance starts from the same state as a
        // new one.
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
