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
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * This command links admin roles to principals.
 */
public final class LinkAdminRolesPrincipalsCommand extends TargetableCommand {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -9148890356203333181L;

    /** The admin role guids. */
    private String[] adminRoleGuids = null;

    /** The principal guids. */
    private String[] principalGuids = null;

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
        // Get the AdminRoleAdministration interface.
        AdminRoleAdministration roleAdmin = (AdminRoleAdministration) ComponentUtils.getBean("AdminRoleAdministration");

        // Invoke the link method.
        try {
            // All role GUIDs and principal GUIDs are handed over in one call. With
            // ignoreDuplicateLink true by default, an existing link is not reported as
            // DuplicateDataException.
            roleAdmin.linkPrincipals(GUID.toGuidArray(adminRoleGuids), GUID.toGuidArray(principalGuids),
                    ignoreDuplicateLink);
        } catch (GUID.UnknownGUIDTypeException ugte) {
            throw new InvalidArgumentException(ugte.getMessage(), "INVALID_GUID");
        } catch (com.rsa.common.DataNotFoundException dnfe) {
            throw new DataNotFoundException(dnfe);
        } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
            throw new InsufficientPrivilegeException(ipe);
        } catch (com.rsa.common.DuplicateDataException dde) {
            throw new DuplicateDataException(dde);
        } catch (com.rsa.common.InvalidArgumentException iae) {
            throw new InvalidArgumentException(iae);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Empty arrays pass this check; only null blocks execution.
        if (adminRoleGuids == null || principalGuids == null) {
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.rsa.command.TargetableCommand#hasReturnResult()
     */
    @Override
    protected boolean hasReturnResult() {
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.rsa.command.Command#reset()
     */
    @Override
    public void reset() {
        // Leaves ignoreDuplicateLink as it is, so a reused command keeps the last flag set.
        adminRoleGuids = null;
        principalGuids = null;
    }

    /**
     * Gets the admin role guids.
     *
     * @return the admin role guids
     */
    public String[] getAdminRoleGuids() {
        return adminRoleGuids;
    }

    /**
     * Sets the admin role guids.
     *
     * @param roles
     *            the new admin role guids
     */
    public void setAdminRoleGuids(String[] roles) {
        adminRoleGuids = roles;
    }

    /**
     * Gets the principal guids.
     *
     * @return the principal guids
     */
    public String[] getPrincipalGuids() {
        return principalGuids;
    }

    /**
     * Sets the principal guids.
     *
     * @param principals
     *            the new principal guids
     */
    public void setPrincipalGuids(String[] principals) {
        principalGuids = principals;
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
        ignoreDuplicateLink = aIgnoreDuplicateLink;
    }
}
