/*
 * Builds the names of the permission types held by the current session's principal, optionally
 * narrowed to roles tied to one realm. performExecute reads the principal from SecurityContext and
 * gets its admin roles from the AdminRoleAdministration bean. It skips ordinary roles outside
 * realmGuid and pools the permission types of the remaining roles in a set. The set becomes the
 * types array, which copyResult copies by reference between instances.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.common.GUID;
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
 * Command for getting an array of permission category names from permissions admin role.
 */
public final class GetSessionPermissionsCommand extends TargetableCommand {
    private String[] types = null;

    private String realmGuid = null;
    
    private static final long serialVersionUID = -2125619102472721132L;
    
    protected byte getCmdCategory() {
        return 66;
    }

    public void execute() throws DataNotFoundException, 
								 CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget target) throws DataNotFoundException, 
    													  CommandException, SystemException {
        super.execute(target);
    }

    protected void performExecute() throws DataNotFoundException {
        final RSAPrincipal principal = ((RSAPrincipal) SecurityContext.getCurrentPrincipal());
        // With no current principal, the role lookup below is skipped, the set stays empty and
        // types ends up as a zero-length array.
        GUID principalGuid = principal != null ? principal.getGuid() : null;
        // get roles
		AdminRoleAdministration aaHome = (AdminRoleAdministration) ComponentUtils.getBean("AdminRoleAdministration");
		SecurityDomainAdministration secDomHome = (SecurityDomainAdministration) 
													ComponentUtils.getBean("SecurityDomainAdministration");
		// A HashSet collapses permission types that compare equal, so a type granted by two roles
		// yields one name.
		Set permissionSet = new HashSet();
		
		try {
		    if ( principal != null ) {
			    AdminRole[] adminRoles = aaHome.getAdminRolesForPrincipal(principalGuid);
			    // A role is kept if it is a super-admin role, if realmGuid is null, or if its
			    // security domain's root has a typed GUID equal to realmGuid. For example, with
			    // realmGuid set, an ordinary role whose domain root differs contributes nothing. A
			    // DataNotFoundException from these lookups is rethrown as the command-layer type.
			    for ( int i=adminRoles.length-1; i>=0; i-- ) {
			    	// check that a role defines a superadmin role or is current realm.
			    	if ( !(adminRoles[i].isSuperAdminRole()) && 
			    			(realmGuid != null) && 
			    			(!realmGuid.equals(secDomHome.getSecurityDomainRootId(adminRoles[i].getSecurityDomain()).getTypedGuid())) ) { 
			    		continue;
	    			}
				
				    Permission[] perms = adminRoles[i].getPermissions();

					// go through permissions
					for ( int j=perms.length-1; j>=0; j-- ) {
						permissionSet.add(perms[j].getPermissionType());
					}				
				}
		    }
		} catch (com.rsa.common.DataNotFoundException e) {
		    throw new DataNotFoundException(e);   
		}

		// check for root type
		if ( permissionSet.contains(PermissionType.ROOT_PERMISSION) ) {
			types = new String[1];
			types[0] = PermissionType.ROOT_PERMISSION.getName();
		} else {
			// return names
			types = new String[permissionSet.size()];
			int i = 0;	
			// Names come out in HashSet iteration order, which is undefined, so callers cannot
			// rely on the order of types.
			for (Iterator it=permissionSet.iterator(); it.hasNext(); i++) {
			    PermissionType type = (PermissionType)it.next();
			    types[i] = type.getName();
			}
		}
    }

    protected void copyResult(TargetableCommand originCommand) {
        types = ((GetSessionPermissionsCommand)originCommand).types;
    }

    protected byte getTxOption() {
        return 0;
    }

    protected boolean hasReturnResult() {
        return true;
    }

    public void reset() {
        types = null;
        realmGuid = null;
    }

    public String[] getTypes() {
        return types;
    }

    public void setRealmGuid(String realmGuid) {
    	this.realmGuid = realmGuid;
    }

    public String getRealmGuid() {
    	return realmGuid;
    }
    
    public void setTypes(String[] types) {
        this.types = types;
    }
}
