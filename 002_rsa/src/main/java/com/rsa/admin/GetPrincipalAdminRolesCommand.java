/*
 * Fetches the administrative roles assigned to one principal, given by a GUID string, across all
 * security domains, and returns them as AdminRoleDTO objects. For each role from the
 * AdminRoleAdministration bean, performExecute converts it and fills in its security domain name
 * through the SecurityDomainAdministration bean. Roles whose conversion or name lookup throws
 * DataNotFoundException are skipped. The list is built in reverse of the lookup order. copyResult
 * takes only the roles from a second instance.
 */
package com.rsa.admin;

import com.rsa.admin.data.AdminRoleDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AdminRole;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;

/**
 * Encapsulates command to get administrative roles assigned to given principal in all security domains.
 */
public final class GetPrincipalAdminRolesCommand extends TargetableCommand {

    private static final long serialVersionUID = -7897713600964272344L;
    private String guid = null;
    private AdminRoleDTO[] adminRoles = null;

    public GetPrincipalAdminRolesCommand() {
        super();
    }

    protected byte getTxOption() {
        return 0;
    }

    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * Fetch administrative roles assigned to given principal.
     * 
     * @exception DataNotFoundException
     * @exception InvalidArgumentException
     */
    public void execute() throws DataNotFoundException, InvalidArgumentException, CommandException, SystemException {
        super.execute();
    }

    /**
     * EJB entry point for command. performs identical processing to execute() with specialization by the command
     * target.
     */
    public void execute(CommandTarget target) throws DataNotFoundException, InvalidArgumentException, CommandException,
            SystemException {
        super.execute(target);
    }

    protected void performExecute() throws DataNotFoundException, InvalidArgumentException {
        try {
            // With no GUID the method returns without touching adminRoles, which keeps its
            // previous value: null after reset.
            if (guid == null) {
                return;
            }
            AdminRoleAdministration aR = (AdminRoleAdministration) ComponentUtils
                    .getBean("AdminRoleAdministration");

            // used to resolve the security domain name of each role
            SecurityDomainAdministration aSD = (SecurityDomainAdministration) ComponentUtils
                    .getBean("SecurityDomainAdministration");
            AdminRole[] r = aR.getAdminRolesForPrincipal(GUID.parse(this.guid));
            if (r.length != 0) {
                ArrayList collRoles = new ArrayList(r.length);
                // Walking from last to first reverses the order. For example, lookup result [R1,
                // R2, R3], where R2's lookup throws DataNotFoundException, gives [R3, R1].
                for (int index = r.length - 1; index >= 0; index--) {
                    try {
                        AdminRoleDTO arD = Converter.convert(r[index]);
                        // The name lookup is skipped, leaving a null name, when the role has no
                        // security domain or that domain's id is null.
                        arD.setSecurityDomainName((r[index].getSecurityDomain() == null || r[index]
                                .getSecurityDomain().getId() == null) ? null : aSD.getSecurityDomainName(r[index]
                                .getSecurityDomain()));
                        collRoles.add(arD);
                    } catch (com.rsa.common.DataNotFoundException e) {
                        // skip roles that can no longer be resolved
                    }
                }
                // Sizing to collRoles rather than r means skipped roles leave no null slots.
                adminRoles = new AdminRoleDTO[collRoles.size()];
                adminRoles = (AdminRoleDTO[]) collRoles.toArray(adminRoles);
            } else {
                // A principal with no roles gets a zero-length array rather than null.
                adminRoles = new AdminRoleDTO[0];
            }
        } catch (com.rsa.common.DataNotFoundException s) {
            // Only a DataNotFoundException from the principal-level lookup reaches this handler;
            // the ones raised per role are absorbed inside the loop.
            throw new DataNotFoundException(s);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        }
    }

    protected void copyResult(TargetableCommand targetcmd) {
        GetPrincipalAdminRolesCommand aCmd = (GetPrincipalAdminRolesCommand) targetcmd;
        this.adminRoles = aCmd.adminRoles;
    }

    protected boolean isReadyToCallExecute() {
        // Only presence is checked; the format is checked when performExecute parses the GUID.
        return (guid != null);
    }

    public void reset() {
        this.guid = null;
        this.adminRoles = null;
    }

    @GUIDValidator
    public String getGuid() {
        return guid;
    }

    public void setGuid(final String guid) {
        this.guid = guid;
    }

    public AdminRoleDTO[] getAdminRoles() {
        return adminRoles;
    }

    public void setAdminRoles(final AdminRoleDTO[] adminRoles) {
        this.adminRoles = adminRoles;
    }
}
