package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * This command links principals to group.
 *
 */
public final class LinkGroupPrincipalsCommand extends TargetableCommand {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -3841254359633071059L;

    /** The parent group guids. */
    private String[] groupGuids = null;

    /** The principal guids. */
    private String[] principalGuids = null;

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
            InsufficientPrivilegeException, InvalidArgumentException {
        // Get the group administration interface.
        GroupAdministration groupAdmin = (GroupAdministration) ComponentUtils.getBean("GroupAdministration");

        // Get the identity source guid
        GUID identitySource;
        GUID[] principals;

        // Check that the maximum batch size is not exceeded.
        PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils
                .getBean("PrincipalAdministration");
        // The limit is read from PrincipalAdministration, although the links are made through
        // GroupAdministration.
        int maxBatch = principalAdmin.getMaxBatchSize();
        // The product of principals and groups is compared with the batch size, as the message
        // states.
        if ((long) principalGuids.length * groupGuids.length > maxBatch) {
            // The size limit is checked before any GUID is parsed or any link is made, so an
            // oversized request changes nothing.
            throw new InvalidArgumentException("Product of principals and groups is larger than maximum batch size:"
                    + maxBatch, "COREMGT_MAX_BATCH_SIZE_EXCEEDED", Integer.toString(maxBatch));
        }

        // Invoke the linkPrincipals method.
        try {
            // GUID.parse throws UnknownGUIDTypeException for a value it cannot parse, reported
            // below as INVALID_GUID. A null result is handled by the explicit checks.
            identitySource = GUID.parse(identitySourceGuid);

            // Parse the passed in guids to convert them to the correct GUID
            // type.
            principals = new GUID[principalGuids.length];

            // The identity source is checked before the principal loop, so a bad source fails
            // before any principal is parsed.
            if (identitySource == null) {
                throw new InvalidArgumentException("Null identity src guid value.", "GROUP_LINK_REQ_IDENTSRC_GUID");
            }

            // All principal GUIDs are parsed before any link is made, so one bad principal aborts
            // the whole call with no changes.
            for (int i = 0; i < principals.length; i++) {
                principals[i] = GUID.parse(principalGuids[i]);
                if (principals[i] == null) {
                    throw new InvalidArgumentException("Null principal guid value.", "GROUP_LINK_REQ_MEMBER_GUID");
                }
            }
            GUID srcKey;
            for (int j = 0; j < groupGuids.length; j++) {
                // Groups are parsed and linked one by one, so a failure at group j leaves the
                // earlier groups already linked.
                srcKey = GUID.parse(groupGuids[j]);

                if (srcKey == null) {
                    throw new InvalidArgumentException("Null parentGroup guid value.", "GROUP_LINK_REQ_PARENT_GUID");
                }
                // Every group receives the same full principal array.
                groupAdmin.linkPrincipals(identitySource, srcKey, principals, ignoreDuplicateLink);
            }
        } catch (com.rsa.common.InsufficientPrivilegeException exc) {
            // Each com.rsa.common exception is rewrapped as the command exception of the same
            // name, so callers only see the types this method declares.
            throw new InsufficientPrivilegeException(exc);
        } catch (com.rsa.common.DataNotFoundException de) {
            throw new DataNotFoundException(de);
        } catch (GUID.UnknownGUIDTypeException exc) {
            // The parse failure keeps its message and is tagged INVALID_GUID.
            throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
        } catch (com.rsa.common.DuplicateDataException de) {
            throw new DuplicateDataException(de);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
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
        // Nothing is returned to the caller; the links made on the target are the whole result.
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
        // Null or empty group or principal arrays, or a missing identity source, stop execution
        // before performExecute.
        if (groupGuids == null || principalGuids == null || identitySourceGuid == null || groupGuids.length == 0
                || principalGuids.length == 0) {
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
        // identitySourceGuid and the arrays are cleared and the duplicate flag is restored to
        // true.
        groupGuids = null;
        principalGuids = null;
        identitySourceGuid = null;
        // true is also the field's initial value, so a reset command behaves like a new one.
        ignoreDuplicateLink = true;
    }

    /**
     * Gets the principal guids.
     *
     * @return the principal guids
     */
    @NullValidator
    public String[] getPrincipalGuids() {
        return principalGuids;
    }

    /**
     * Sets the principal guids.
     *
     * @param aPrincipalTypedGuids
     *            the new principal guids
     */
    public void setPrincipalGuids(String[] aPrincipalTypedGuids) {
        principalGuids = aPrincipalTypedGuids;
    }

    /**
     * Gets the group guids.
     *
     * @return the group guids
     */
    @NullValidator
    public String[] getGroupGuids() {
        return groupGuids;
    }

    /**
     * Sets the group guids.
     *
     * @param parentGroupTypeGuids
     *            the new group guids
     */
    public void setGroupGuids(String[] parentGroupTypeGuids) {
        groupGuids = parentGroupTypeGuids;
    }

    /**
     * Gets the identity source guid.
     *
     * @return the identity source guid
     */
    @NullValidator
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
        // The flag is passed unchanged to linkPrincipals for every group in the batch.
        ignoreDuplicateLink = aIgnoreDuplicateLink;
    }
}
