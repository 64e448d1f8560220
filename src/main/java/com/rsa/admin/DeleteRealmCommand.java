package com.rsa.admin;

import com.rsa.admin.data.RealmDeletionDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.RealmPreferencesAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityDomainPolicyAssociationDispatcher;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command that deletes a top-level realm together with its policies, admin roles, preferences and
 * realm-specific attribute definitions.
 */
public final class DeleteRealmCommand extends TargetableCommand {
	
	private static final long serialVersionUID = 4852845051174954901L;
	
	private RealmDeletionDTO realm = null;
	
	/**
	 * Command constructor
	 */
	public DeleteRealmCommand() {
		super();
	}
	
	/**
	 * Override execute to provide finer granularity of exception handling.
	 * Perform exec on base class.
	 */
	public void execute()	throws	InsufficientPrivilegeException, 
									DataNotFoundException,  
									ConcurrentUpdateException,  
									InvalidArgumentException, 
									ObjectInUseException,
									CommandException, 
									SystemException {
		super.execute();
	}
	
	/**
	 * Override execute to provide finer granularity of exception handling.
	 * Perform exec on base class.
	 */
	public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException, 
														DataNotFoundException,  
														ConcurrentUpdateException, 
														InvalidArgumentException, 
														ObjectInUseException,
														CommandException, 
														SystemException {
		super.execute(cmdTarget);
	}

	
	/**
	 * delete the realm by converting arguments and calling 
	 * security domain delete business object.
	 * <br><br>
	 * @throws InsufficientPrivilegeException if the caller does not have authorization for the action
	 * @throws DataNotFoundException realm does not exist
	 * @throws ConcurrentUpdateException if another call has updated the realm
	 * @throws InvalidArgumentException an invalid argument is supplied
	 */
	protected void performExecute()	throws	InsufficientPrivilegeException, 
											DataNotFoundException, 
											ConcurrentUpdateException, 
											InvalidArgumentException,
											ObjectInUseException{

		try {

            SecurityDomainAdministration secDomAdmin = 
                    (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");
            SecurityDomainPolicyAssociationDispatcher policyManager = 
                    (SecurityDomainPolicyAssociationDispatcher) ComponentUtils.getBean("SecurityDomainPolicyAssociationDispatcher");
            AdminRoleAdministration roleAdmin = (AdminRoleAdministration) ComponentUtils.getBean("AdminRoleAdministration");
            PrincipalAdministration principalAdmin = 
                    (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
            GroupAdministration groupAdmin = (GroupAdministration) ComponentUtils.getBean("GroupAdministration");
            RealmPreferencesAdministration prefAdmin = 
                    (RealmPreferencesAdministration) ComponentUtils.getBean("RealmPreferencesAdmin");
            AttributeDefinitionAdministration attrDefAdmin = 
                    (AttributeDefinitionAdministration) ComponentUtils.getBean("AttributeDefinitionAdministration");
            IdentitySourceAdministration idSrcAdmin = 
                    (IdentitySourceAdministration) ComponentUtils.getBean("IdentitySourceAdministration");

			GUID realmKey = GUID.parse(realm.getSecurityDomainGuid());
			
            SecurityDomain sd = secDomAdmin.lookup(realmKey);
            
            // Only top-level domains can be deleted through this command; subdomains are rejected
            // with both their GUID and name.
            if (!sd.isTopLevel()) {
                com.rsa.common.InvalidArgumentException ae = 
                        new com.rsa.common.InvalidArgumentException(
                                "Incorrect command for this subdomain",
                                "TOPLEVEL_SECURITY_DOMAIN_REQ",
                                new Object[] { realm.getSecurityDomainGuid(), sd.getName() });
                throw new InvalidArgumentException(ae);
            }
            
            // check the caller to see if they are member of the domain. If they are, don't allow them to delete.
			if (secDomAdmin.isCallerMemberOfDomain(realmKey))
				throw new InvalidArgumentException("Cannot delete the domain, the caller is member of.",
						"SECURITY_DOMAIN_CANNOT_DELETE_WHILE_MEMBER_OF",
						realm.getSecurityDomainGuid());
			
			// Any linked internal identity source blocks deletion, checked before anything is
			// removed.
			IdentitySource[] linkedIdentitySources = idSrcAdmin.getIdentitySources(realmKey);
			for (IdentitySource is : linkedIdentitySources)
			{
				if (is.isInternal())
					throw new InvalidArgumentException("Cannot delete realm that is linked to an internal identity source",
							"SECURITY_DOMAIN_CANNOT_DELETE_LINKED_TO_INTERNAL_DB", realmKey);
			}
			
			// if the domain is in use for session attribute, don't allow delete
			secDomAdmin.validateSessionDomainAttribute(realmKey);
			
			// check if the realm is AuthCheck - if so you can't do anything with it, including delete it 
			secDomAdmin.deleteAuthCheck(realmKey);
			
			// delete the policies
			policyManager.deletePoliciesForRealm(realmKey);
			
			// Delete admin roles for the domain
			roleAdmin.deleteAdminRoles(realmKey);

			// Dereference users and groups from the domain
			NameValuePair[] identSrcArgs = realm.getIdentitySrc();
			// Each entry carries an identity source GUID and a delete flag; both principals and
			// groups of that source are dereferenced with the same flag.
			for (int i = 0; i < identSrcArgs.length; ++i)
        {
				GUID identSrc = SecurityDomainConverter.extractIdentSrcGuidNameValuePair(identSrcArgs[i]);
				boolean delFlag = SecurityDomainConverter.extractIdentSrcDelFlagNameValuePair(identSrcArgs[i]);
				
				principalAdmin.dereferenceTopLevelDomain(realmKey, identSrc, delFlag);			
				groupAdmin.dereferenceTopLevelDomain(realmKey, identSrc, delFlag);
        }

			// Remove any preferences for a realm
			prefAdmin.delete(realmKey);
			
			// Remove any realm-specific attribute definitions
      AttributeDefinition[] attrs = attrDefAdmin.search(realmKey, Filter.empty(), null);				

      // The search result may be null, which is treated as no attribute definitions to remove.
      if (attrs != null )
        for(AttributeDefinition attr : attrs)
          attrDefAdmin.delete(attr.getGuid());

			// Delete the realm
			secDomAdmin.deleteTopLevelSecurityDomain(realmKey);
		} 

		catch (com.rsa.common.InsufficientPrivilegeException ipe) {
			throw new InsufficientPrivilegeException(ipe);
		}
		catch (com.rsa.common.DataNotFoundException de) {
			throw new DataNotFoundException(de);
		}
		catch (com.rsa.common.ConcurrentUpdateException cue) {
			throw new ConcurrentUpdateException(cue);
		}
		catch (com.rsa.common.InvalidArgumentException ie) {
			throw new InvalidArgumentException(ie);
		} catch (GUID.UnknownGUIDTypeException exc) {
			throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
		} catch (com.rsa.common.ObjectInUseException re) {
			throw new ObjectInUseException(re);
		}
	}	

	/**
	 * Command has no return result. abstact method of the command base.
	 */	
	protected boolean hasReturnResult() {
		return false;
	}
	
	/**
	 * insure realm to delete has been set. Abstact method of the command base.
	 */
	protected boolean isReadyToCallExecute() {
		if (realm == null)
			return false;

		// Readiness also depends on the DTO reporting itself fully populated, not just being
		// non-null.
		return realm.checkPopulated();
	}
	
	/**
	 * reset state so the command can be reused. Abstact method of the command base.
	 */
	public void reset() {
		realm = null;
	}
	
	@CompositeValidator(excludeFields = "")
	@NullValidator
	public RealmDeletionDTO getRealm() {
		return realm;
	}
	
	public void setRealm(RealmDeletionDTO aRealm) {
		// Setting a new realm clears the previous state first.
		reset();
		realm = aRealm;
	}
}
