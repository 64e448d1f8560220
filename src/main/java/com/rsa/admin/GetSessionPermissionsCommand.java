/*
 * Collects the permission names the current principal holds, optionally limited to roles tied to
 * one realm. performExecute reads the principal from SecurityContext, walks its admin roles from
 * the AdminRoleAdministration bean, and gathers each qualifying role's permission types into a
 * set, so duplicates across roles collapse. The set becomes a String array in types, except that
 * holding ROOT_PERMISSION reduces the result to that single name. copyResult copies types from
 * another instance; reset clears both types and the realm filter.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.PermissionType;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AdminRole;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.admin.Permission;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Admin Command.<BR>
 * 
 * Get all of the permissions which the current session has for a realm.
 * 
 * 
 */

public final class GetSessionPermissionsCommand extends TargetableCommand {
    private static final long serialVersionUID = -2125619102472721132L;

    /**
     * Result permission names; their order follows HashSet iteration and is not sorted.
     */
    private String[] types = null;

    /**
     * Optional realm filter compared with the typed GUID of each role's security domain root; null
     * admits every role.
     */
    private String realmGuid = null;

    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    @Override
    public void execute() throws DataNotFoundException, CommandException,
            SystemException {
        super.execute();
    }

    @Override
    public void execute(CommandTarget cmdTarget) throws DataNotFoundException,
            CommandException, SystemException {
        super.execute(cmdTarget);
    }

    @Override
    protected void performExecute() throws  DataNotFoundException, InvalidArgumentException {
        RSAPrincipal principal = (RSAPrincipal) SecurityContext.getCurrentPrincipal();
        AdminRoleAdministration roleAdmin = (AdminRoleAdministration)ComponentUtils.getBean("AdminRoleAdministration");
        SecurityDomainAdministration sdAdmin = (SecurityDomainAdministration)ComponentUtils.getBean("SecurityDomainAdministration");

        Set<PermissionType> permissions = new HashSet<PermissionType>();
        try {
            // With no current principal the set stays empty, so types ends up as a zero-length
            // array, not null.
            if (principal != null) {
                AdminRole[] roles = roleAdmin.getAdminRolesForPrincipal(principal.getGuid());
                for (int i = roles.length - 1; i >= 0; i--) {
                    // A role counts if it is a super admin role, if no realm filter is set, or if
                    // the root of its security domain has a typed GUID equal to realmGuid;
                    // short-circuit evaluation means the root lookup runs only when both earlier
                    // tests fail.
                    if (roles[i].isSuperAdminRole() || (realmGuid == null) || (realmGuid.equals((sdAdmin.getSecurityDomainRootId(roles[i].getSecurityDomain())).getTypedGuid()))) {
                        Permission[] perms = roles[i].getPermissions();
                        for (int j = perms.length - 1; j >= 0; j--) {
                            // Permission types shared by several roles enter the set once; roles
                            // granting {A, B} and {B, C} leave three entries.
                            permissions.add(perms[j].getPermissionType());
                        }
                    }
                }
            }
        } catch (com.rsa.common.DataNotFoundException dnfe) {
            throw new DataNotFoundException(dnfe);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
        
        if (!permissions.contains(PermissionType.ROOT_PERMISSION)) {
            // The array is sized from the set before filling, and i tracks the next free slot, so
            // each set element lands in exactly one slot.
            this.types = new String[permissions.size()];
            int i = 0;
            Iterator<PermissionType> iter = permissions.iterator();
            while (iter.hasNext()) {
                this.types[i] = (iter.next()).getName();
                i++;
            }
        }
        else {
            // If the principal has ROOT then they have all privs. We only want to return one thing.
            this.types = new String[1];
            // A principal holding ROOT plus other permissions still gets a one-element array
            // containing only ROOT's name.
            this.types[0] = PermissionType.ROOT_PERMISSION.getName();
        }

    }

    @Override
    protected void copyResult(TargetableCommand tc) {
        GetSessionPermissionsCommand result = (GetSessionPermissionsCommand) tc;
        // Only types is copied; the realm filter of tc is not taken over.
        this.types = result.types;
    }

    @Override
    protected boolean hasReturnResult() {
        return true;
    }

    @Override
    public void reset() {
        this.types = null;
        this.realmGuid = null;
    }

    public String[] getTypes() {
        return this.types;
    }
    
    public void setRealmGuid(String realmID) {
        this.realmGuid = realmID;
    }
    
    public String getRealmGuid() {
        return this.realmGuid;
    }
    
	public void setTypes(String[] types) {
		this.types = types;
	}
}
