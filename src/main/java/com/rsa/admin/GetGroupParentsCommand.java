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

/**
 * <h3>Gets Parent Groups</h3>
 * <h4>Usage</h4>
 * <p>
 * Creates a new <code>GetGroupParentsCommand</code><br>
 *
 * <pre>
 * <code>try
 * {
 *    //fill the parameters
 *    command.setGuid("guid");
 *    command.execute();
 *    GroupDTO[] groupDTOs = command.getParentGroups();
 * }
 * 
 * catch (CommandException ce)
 * {
 * }
 * </code>
 * </pre>
 * 
 */

public final class GetGroupParentsCommand extends TargetableCommand {

    //
    // ------------------------------------------------------------------------
    // Attributes
    // ------------------------------------------------------------------------
    //

    /**
     * Serial version ID for this class.
     */
    private static final long serialVersionUID = 6593214503889273578L;

    /**
     * <code>String</code> that contains this <code>Group</code>'s
     * guid.
     */
    private String guid;

    /**
     * Array of <code>GroupDTO</code> that contains this <code>Group</code>'s
     * all it's parent group's .
     */
    private GroupDTO[] parentGroups;

    /**
     * GUID for the IdentitySource
     */
    private String identitySourceGuid;

    //
    // ------------------------------------------------------------------------
    // Abstract Methods
    // ------------------------------------------------------------------------
    //

    /**
     * @see com.rsa.command.Command#getTxOption()
     */
    protected byte getTxOption() {
        return 0;
    }

    /**
     * @see com.rsa.command.TargetableCommand#getCmdCategory()
     */
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     * @see com.rsa.command.TargetableCommand#execute()
     */
    public void execute() throws DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException,
            CommandException, SystemException {
        super.execute();
    }

    /**
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    public void execute(CommandTarget cmdTarget) throws DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException,
            CommandException, SystemException {
        super.execute(cmdTarget);
    }

    /**
     * Gets Parent Groups of a this group
     * 
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     * 
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException {
        GroupAdministration groupAdmin = (GroupAdministration) ComponentUtils
                .getBean("GroupAdministration");

        try {

            // A null parse result is reported with its own key, separate from the INVALID_GUID key
            // used for unparseable text.
            GUID identitySource = GUID.parse(this.identitySourceGuid);
            if (null == identitySource) {
                throw new InvalidArgumentException(
                        "Invalid identity source GUID value",
                        "GROUP_GET_REQ_IDENTSRC_GUID");
            }

            GUID groupGuid = GUID.parse(this.guid);
            if (null == groupGuid) {
                throw new InvalidArgumentException("Invalid group GUID value",
                        "GROUP_GET_REQ_PARENT_GROUP_GUID");
            }
            // The false argument is passed as is to getMemberOfGroupsForGroup.
            GUID[] guids = groupAdmin.getMemberOfGroupsForGroup(identitySource,
                    groupGuid, false);

            // convert the bo to dto.

            this.parentGroups = new GroupDTO[guids.length];
            // Each parent is looked up separately in the same identity source, so one missing
            // group aborts the whole command with DataNotFoundException.
            for (int i = 0; i < guids.length; i++) {
                this.parentGroups[i] = Converter.convert(groupAdmin.lookup(
                        identitySource, guids[i]));
                
            }
        }
        catch (com.rsa.common.InsufficientPrivilegeException exc) {
            throw new InsufficientPrivilegeException(exc);
        }
        catch (com.rsa.common.DataNotFoundException exc) {
            throw new DataNotFoundException(exc);
        } catch (GUID.UnknownGUIDTypeException exc) {
            throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
        }

    }

    /**
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    protected void copyResult(TargetableCommand tc) {
        GetGroupParentsCommand result = (GetGroupParentsCommand) tc;
        // Only the parent groups are copied back from the executed copy.
        this.parentGroups = result.getParentGroups();
    }

    /**
     * @return Returns the guid of member Group.
     */
    @GUIDValidator
    public String getGuid() {
        return this.guid;
    }

    /**
     * Method to set guid of member Group.
     * 
     * @param groupGuid
     *            Set the guid of member Group.
     */
    public void setGuid(String groupGuid) {
        this.guid = groupGuid;
    }

    /**
     * @return Returns the parent Groups.
     */
    public GroupDTO[] getParentGroups() {
        return this.parentGroups;
    }

    /**
     * Method to set the parent Groups.
     * 
     * @param groups
     *            the parent Groups.
     */
    public void setSubGroups(GroupDTO[] groups) {
        this.parentGroups = groups;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#hasReturnResult()
     */
    protected boolean hasReturnResult() {
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute() {
        // Only null is checked here; empty or malformed strings are caught during execution by
        // parse.
        if (null != this.guid && null != this.identitySourceGuid) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#reset()
     */
    public void reset() {
        this.guid = null;
        this.parentGroups = null;
        this.identitySourceGuid = null;
    }

    /**
     * @return the identitySourceGuid
     */
    @GUIDValidator
    public String getIdentitySourceGuid() {
        return this.identitySourceGuid;
    }

    /**
     * @param identitySourceGuid
     *            the identitySourceGuid to set
     */
    public void setIdentitySourceGuid(String identitySourceGuid) {
        this.identitySourceGuid = identitySourceGuid;
    }
}
