/*
 * Looks up the admin roles held by one principal, given as a GUID string, and returns them as
 * transfer objects that also carry the name of each role's security domain. performExecute gets
 * the AdminRoleAdministration and SecurityDomainAdministration beans, fetches the roles, converts
 * them one by one and fills adminRoles. If converting a role or looking up its domain name raises
 * DataNotFoundException, that role is dropped and the command carries on. A failure of the role
 * lookup itself is rethrown as a command-layer exception. isReadyToCallExecute requires the GUID
 * to be set, and reset clears both the GUID and the result.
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

public final class GetPrincipalAdminRolesCommand
    extends TargetableCommand
{
    private static final long serialVersionUID = -7897713600964272344L;

    private String guid = null;

    private AdminRoleDTO[] adminRoles = null;

    /* (non-Javadoc)
     * @see com.rsa.command.Command#getTxOption()
     */
    protected byte getTxOption()
    {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#getCmdCategory()
     */
    protected byte getCmdCategory()
    {
        return 66;
    }

    /* (non-Javadoc)
     * @see com.rsa.command.Command#execute()
     */
    public void execute() throws DataNotFoundException, InvalidArgumentException, CommandException, SystemException
    {
        super.execute();
    }
    
    /* (non-Javadoc)
     * @see com.rsa.command.CommandInvoker#execute(com.rsa.command.CommandTarget)
     */
    public void execute(CommandTarget cmdTarget) throws DataNotFoundException, InvalidArgumentException,
            CommandException, SystemException {
        
        super.execute(cmdTarget);
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws DataNotFoundException , InvalidArgumentException
    {
        try
        {
            // With no GUID the method returns without touching adminRoles, which keeps its
            // previous value (null after reset).
            if(this.guid == null)
            {
                return;
            }
    
            AdminRoleAdministration roleAdmin = (AdminRoleAdministration) ComponentUtils
                .getBean("AdminRoleAdministration");

            SecurityDomainAdministration sdAdmin = (SecurityDomainAdministration) ComponentUtils
                .getBean("SecurityDomainAdministration");
            
            
            AdminRole[] roles = roleAdmin.getAdminRolesForPrincipal(GUID.parse(guid));

            // No roles yields an empty array rather than null.
            if(roles.length == 0) {
                this.adminRoles = new AdminRoleDTO[0];
            }
            else {
                // Roles are collected in reverse order; roles that cannot be resolved are skipped
                ArrayList<AdminRoleDTO> result = new ArrayList<AdminRoleDTO>(roles.length);
                // For roles [r0, r1, r2] where r1's domain is not found, the result is [r2, r0].
                for(int i=roles.length-1;i>=0;i--) {
                    AdminRoleDTO object;
                    try {
                        object = Converter.convert(roles[i]);
                        // The domain name is looked up only when the role has a security domain
                        // with a non-null id; otherwise the name is set to null. A
                        // DataNotFoundException from the lookup skips the whole role, not just its
                        // name.
                        object.setSecurityDomainName(roles[i].getSecurityDomain() != null && roles[i].getSecurityDomain().getId() != null 
                                ? sdAdmin.getSecurityDomainName(roles[i].getSecurityDomain()) 
                            : null);
                        result.add(object);
                    }
                    catch (com.rsa.common.DataNotFoundException e) {
                    }
                    
                }
                // An array of exactly the list's size is passed to toArray, which fills and
                // returns that same array.
                this.adminRoles = new AdminRoleDTO[result.size()];
                this.adminRoles = result.toArray(adminRoles);
            }
        }
        catch (com.rsa.common.DataNotFoundException dnfe)
        {
            throw new DataNotFoundException(dnfe);
        }
        catch (GUID.UnknownGUIDTypeException ugte)
        {
            throw new InvalidArgumentException(ugte.getMessage(), "INVALID_GUID");
        }
        catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    protected void copyResult(TargetableCommand tc)
    {
        GetPrincipalAdminRolesCommand command = (GetPrincipalAdminRolesCommand) tc;
        // Only the roles are copied, and the cast requires tc to be this same command type.
        this.adminRoles = command.adminRoles;
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute()
    {
        // Only the presence of the GUID is checked; a malformed GUID string fails later in
        // GUID.parse with the INVALID_GUID code.
        if(guid != null) return true;

        return false;
    }

    /* (non-Javadoc)
     * @see com.rsa.command.Command#reset()
     */
    public void reset()
    {
        this.guid = null;
        this.adminRoles = null;
    }

    /**
     * @return java.lang.String
     */
    @GUIDValidator
    public String getGuid()
    {
        return guid;
    }

    /**
     * @param principalID The principal GUID to set.
     */
    public void setGuid(String principalID)
    {
        this.guid = principalID;
    }

    /**
     * Returns the adminRoles.
     *
     * @return AdminRoleDTO[]
     */
    public AdminRoleDTO[] getAdminRoles()
    {
        return adminRoles;
    }

    /**
     * Sets the adminRoles.
     *
     * @param roles The adminRoles to set.
     */
    public void setAdminRoles(AdminRoleDTO[] roles)
    {
        this.adminRoles = roles;
    }
}
