package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.CyclicGroupDependencyException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * This command links groups to parent groups.
 *
 */
public final class LinkGroupGroupsCommand extends TargetableCommand {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -3081007124694054206L;

    /** The parent group guids. */
    private String[] parentGroupGuids = null;

    /** The sub group guids. */
    private String[] subGroupGuids = null;

    /** The identity source guid. */
    private String identitySourceGuid = null;

    /** The ignore duplicate link or not. */
    private boolean ignoreDuplicateLink = true;

    /*
     * (non-Javadoc)
     *
     * @see
     * com.rsa.command.Command#execute()
     */
    @Override
    public void execute() throws DuplicateDataException, DataNotFoundException, InsufficientPrivilegeException,
            InvalidArgumentException, CommandException, SystemException {
        // Delegates to the base class, which runs performExecute. The throws clause lists the link
        // failures a caller can see.
        super.execute();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.rsa.command.TargetableCommand#
     * execute(com.rsa.command.CommandTarget)
     */
    @Override
    public void execute(CommandTarget cmdTarget) throws DuplicateDataException, DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.rsa.command.TargetableCommand#performExecute()
     */
    @Override
    protected void performExecute() throws DuplicateDataException, DataNotFoundException,
            InsufficientPrivilegeException, CyclicGroupDependencyException, InvalidArgumentException {
        // Get the group administration interface.
        GroupAdministration groupAdmin = (GroupAdministration) ComponentUtils.getBean("GroupAdministration");

        // Assigned inside the try, after the batch size checks.
        GUID identitySource;
        GUID[] groups;

        // Check that the maximum batch size is not exceeded.
        PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils
                .getBean("PrincipalAdministration");
        // The batch limit is read from the principal administration and applied to group links
        // too.
        int maxBatch = principalAdmin.getMaxBatchSize();
        // Each list is checked against the batch size on its own. For example, with a max of 100,
        // 100 parents and 100 subgroups both pass even though 10000 links may be made.
        if (parentGroupGuids.length > maxBatch) {
            // The limit also travels as a string argument of the error, for the message text.
            throw new InvalidArgumentException("Number of parent groups is larger than maximum batch size:" + maxBatch,
                    "COREMGT_MAX_BATCH_SIZE_EXCEEDED", Integer.toString(maxBatch));
        }
        if (subGroupGuids.length > maxBatch) {
            throw new InvalidArgumentException("Number of subgroups is larger than maximum batch size:" + maxBatch,
                    "COREMGT_MAX_BATCH_SIZE_EXCEEDED", Integer.toString(maxBatch));
        }

        // Invoke the linkGroups method.
        try {
            // Parsing happens inside the try so an unknown GUID type becomes INVALID_GUID.
            // isReadyToCallExecute already requires a non-null string.
            identitySource = GUID.parse(identitySourceGuid);

            // Parse the passed in guids to convert them to the correct GUID
            // type.
            groups = new GUID[subGroupGuids.length];

            // A null parse result is rejected before any subgroup is parsed or any link is made.
            if (identitySource == null) {
                throw new InvalidArgumentException("Null identity src guid value.", "GROUP_LINK_REQ_IDENTSRC_GUID");
            }

            // All subgroup GUIDs are parsed before any link is made, so a bad subgroup fails with
            // nothing changed.
            for (int i = 0; i < subGroupGuids.length; i++) {
                groups[i] = GUID.parse(subGroupGuids[i]);
                if (groups[i] == null) {
                    throw new InvalidArgumentException("Null subGroup guid value.", "GROUP_LINK_REQ_MEMBER_GUID");
                }
            }
            // Reused for each parent in turn.
            GUID srcKey;
            // Each parent gets its own linkGroups call. For example, 3 parents and 2 subgroups
            // make 3 calls, each carrying both subgroups. A failure at parent 2 leaves parents 0
            // and 1 linked.
            for (int j = 0; j < parentGroupGuids.length; j++) {
                // Parent GUIDs are parsed one at a time inside the loop. A bad parent at index j
                // fails after parents 0..j-1 have already been linked.
                srcKey = GUID.parse(parentGroupGuids[j]);

                if (srcKey == null) {
                    throw new InvalidArgumentException("Null parentGroup guid value.", "GROUP_LINK_REQ_PARENT_GUID");
                }
                // Each parent is linked to the whole subgroup array; cycles surface as
                // CyclicGroupDependencyException.
                groupAdmin.linkGroups(identitySource, srcKey, groups, ignoreDuplicateLink);
            }
        } catch (com.rsa.common.InsufficientPrivilegeException exc) {
            throw new InsufficientPrivilegeException(exc);
        } catch (com.rsa.common.DataNotFoundException de) {
            throw new DataNotFoundException(de);
        } catch (GUID.UnknownGUIDTypeException exc) {
            throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
        } catch (com.rsa.common.DuplicateDataException de) {
            throw new DuplicateDataException(de);
        } catch (com.rsa.common.CyclicGroupDependencyException ce) {
            // Each business-tier exception maps to the command exception of the same name, so
            // callers never see the business types.
            throw new CyclicGroupDependencyException(ce);
        } catch (com.rsa.common.InvalidArgumentException ie) {
            // This also covers invalid arguments raised by linkGroups itself, not only by parsing.
            throw new InvalidArgumentException(ie);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.rsa.command.TargetableCommand#hasReturnResult()
     */
    @Override
    protected boolean hasReturnResult() {
        // Linking yields nothing to return, so the command has no result fields to copy back.
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Unlike the admin-role link, empty arrays are rejected here as well as nulls.
        if (parentGroupGuids == null || subGroupGuids == null || parentGroupGuids.length == 0
                || subGroupGuids.length == 0 || identitySourceGuid == null) {
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.rsa.command.Command#reset()
     */
    @Override
    public void reset() {
        // identitySourceGuid is cleared too, and ignoreDuplicateLink returns to its default of
        // true.
        parentGroupGuids = null;
        subGroupGuids = null;
        identitySourceGuid = null;
        ignoreDuplicateLink = true;
    }

    /**
     * Gets the subGroup guids.
     *
     * @return the subGroup guids
     */
    @GUIDValidator
    public String[] getSubGroupGuids() {
        return subGroupGuids;
    }

    /**
     * Sets the subGroup guids.
     *
     * @param aSubGroupTypeGuids
     *            the new subGroup guids
     */
    public void setSubGroupGuids(String[] aSubGroupTypeGuids) {
        // Stores the caller's array reference. Later changes to that array are seen at execution.
        subGroupGuids = aSubGroupTypeGuids;
    }

    /**
     * Gets the parentGroup guids.
     *
     * @return the parentGroup guids
     */
    @GUIDValidator
    public String[] getParentGroupGuids() {
        return parentGroupGuids;
    }

    /**
     * Sets the parentGroup guids.
     *
     * @param parentGroups
     *            the new parentGroup guids
     */
    public void setParentGroupGuids(String[] parentGroups) {
        parentGroupGuids = parentGroups;
    }

    /**
     * Gets the identity source guid.
     *
     * @return the identity source guid
     */
    @GUIDValidator
    public String getIdentitySourceGuid() {
        return identitySourceGuid;
    }

    /**
     * Sets the identity source guid.
     *
     * @param newIdentitySourceGuid
     *            the new identity source guid
     */
    public void setIdentitySourceGuid(String newIdentitySourceGuid) {
        identitySourceGuid = newIdentitySourceGuid;
    }

    /**
     * To know whether the duplication should be ignored or not.
     *
     * @return ignoreDuplicateLink
     */
    public boolean isIgnoreDuplicateLink() {
        return ignoreDuplicateLink;
    }

    /**
     * Sets the ignore duplication flag.
     *
     * @param aIgnoreDuplicateLink
     *            the new ignore duplication flag
     */
    public void setIgnoreDuplicateLink(boolean aIgnoreDuplicateLink) {
        // Passed unchanged to every linkGroups call. The default of true comes from the field
        // initializer and from reset.
        ignoreDuplicateLink = aIgnoreDuplicateLink;
    }
}
