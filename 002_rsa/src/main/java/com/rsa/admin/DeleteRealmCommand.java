/*
 * Deletes a top-level security domain (realm) named by the GUID in the realm DTO. The method
 * parses and looks up that domain, then refuses it if it is not top level, if the caller is a
 * member of it, or if it is linked to an internal identity source. Only after these checks and the
 * session and authorization checks does it change anything: policies and admin roles, then
 * per-identity-source dereferencing of principals and groups, then realm preferences, then
 * attribute definitions, and last the domain itself. Checked exceptions from the administration
 * beans are rewrapped as the command-layer exceptions of the same name, and GUID parse failures
 * become INVALID_GUID.
 */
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

import java.util.Collection;
import java.util.Iterator;

/**
 * Executes the deletion of a top-level security domain (realm) and
 * dereferences the principals and groups associated with it in the context
 * of an admin session.
 */
public final class DeleteRealmCommand extends TargetableCommand {

	private static final long serialVersionUID = 4852845051174954901L;
	/**
	 * The command's only input; it stays null until setRealm, and isReadyToCallExecute reports
	 * false while it is null or not populated.
	 */
	private RealmDeletionDTO realm = null;

	/**
	 * @see com.rsa.command.RemoteCommand#execute()
	 */
	public void execute() throws InsufficientPrivilegeException,
			DataNotFoundException, ConcurrentUpdateException,
			InvalidArgumentException, ObjectInUseException, CommandException,
			SystemException {
		super.execute();
	}

	/**
	 * @see com.rsa.command.RemoteCommand#execute(CommandTarget)
	 */
	public void execute(CommandTarget target)
			throws InsufficientPrivilegeException, DataNotFoundException,
			ConcurrentUpdateException, InvalidArgumentException,
			ObjectInUseException, CommandException, SystemException {
		super.execute(target);
	}

	/**
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws InsufficientPrivilegeException,
			DataNotFoundException, ConcurrentUpdateException,
			InvalidArgumentException, ObjectInUseException {

		// Every checked failure inside this block is rethrown as the command-layer exception of
		// the same name, so callers never see the com.rsa.common types.
		try {

			// Every collaborator is fetched by name from ComponentUtils on each run rather than
			// held in fields, so the serializable command carries no bean references.
			final SecurityDomainAdministration domainBean = (SecurityDomainAdministration) ComponentUtils
					.getBean("SecurityDomainAdministration");

			final SecurityDomainPolicyAssociationDispatcher policyDispatcher = (SecurityDomainPolicyAssociationDispatcher) ComponentUtils
					.getBean("SecurityDomainPolicyAssociationDispatcher");

			final AdminRoleAdministration adminRoleBean = (AdminRoleAdministration) ComponentUtils
					.getBean("AdminRoleAdministration");

			final PrincipalAdministration principalBean = (PrincipalAdministration) ComponentUtils
					.getBean("PrincipalAdministration");

			final GroupAdministration groupBean = (GroupAdministration) ComponentUtils
					.getBean("GroupAdministration");

			final RealmPreferencesAdministration realmPreferencesBean = (RealmPreferencesAdministration) ComponentUtils
					.getBean("RealmPreferencesAdmin");

			final AttributeDefinitionAdministration attributeDefinitionBean = (AttributeDefinitionAdministration) ComponentUtils
					.getBean("AttributeDefinitionAdministration");

			final IdentitySourceAdministration identitySourceBean = (IdentitySourceAdministration) ComponentUtils
					.getBean("IdentitySourceAdministration");

			// A malformed GUID string fails here with UnknownGUIDTypeException, which becomes
			// INVALID_GUID before any bean is called.
			final GUID guid = GUID.parse(this.realm.getSecurityDomainGuid());

			final SecurityDomain domain = domainBean.lookup(guid);

			// Subdomains are rejected with TOPLEVEL_SECURITY_DOMAIN_REQ, carrying the GUID and the
			// domain name. The common exception is built and wrapped directly, so it does not pass
			// through the catch clauses below.
			if (domain.isTopLevel() == false) {
				com.rsa.common.InvalidArgumentException ex = new com.rsa.common.InvalidArgumentException(
						"Incorrect command for this subdomain",
						"TOPLEVEL_SECURITY_DOMAIN_REQ", new Object[] {
								this.realm.getSecurityDomainGuid(),
								domain.getName() });
				throw new InvalidArgumentException(ex);
			}

			// A caller inside this realm is refused, with the realm GUID attached to
			// SECURITY_DOMAIN_CANNOT_DELETE_WHILE_MEMBER_OF.
			if (domainBean.isCallerMemberOfDomain(guid)) {
				throw new InvalidArgumentException(
						"Cannot delete the domain, the caller is member of.",
						"SECURITY_DOMAIN_CANNOT_DELETE_WHILE_MEMBER_OF",
						this.realm.getSecurityDomainGuid());
			}

			// Retrieve any linked identity sources, and ensure that they are
			// not internal.
			final IdentitySource[] identitySources = identitySourceBean
					.getIdentitySources(guid);

			// A single internal source among those linked to the realm aborts the whole command.
			// Because this runs before any deletion, the realm is left untouched.
			for (IdentitySource source : identitySources) {
				if (source.isInternal()) {
					throw new InvalidArgumentException(
							"Cannot delete realm that is linked to an internal identity source",
							"SECURITY_DOMAIN_CANNOT_DELETE_LINKED_TO_INTERNAL_DB",
							guid);
				}
			}

			// Check if the domain is used by the current session.
			domainBean.validateSessionDomainAttribute(guid);

			// Authorization check for deleting the security domain.
			domainBean.deleteAuthCheck(guid);

			// Delete the policies and admin roles of the realm.
			policyDispatcher.deletePoliciesForRealm(guid);
			// Policies and admin roles are removed before principals and groups are dereferenced
			// and before the domain delete at the end.
			adminRoleBean.deleteAdminRoles(guid);

			Collection relations = domainBean.getRelations(guid);
			Filter filter = Filter.empty();

			GUID ownerGuids = null;

			for (final Iterator it = relations.iterator(); it.hasNext();) {
				ownerGuids = (GUID) it.next();
				filter = Filter.or(filter, Filter.equal("OWNER_ID",
						ownerGuids.getId()));
			}

			// Each pair holds both the identity source GUID and its delete flag, and
			// SecurityDomainConverter reads both out of the same pair. An empty array skips
			// dereferencing entirely. For example, two pairs lead to four dereference calls:
			// principals and then groups for the first source, then the same for the second.
			NameValuePair[] identitySrc = this.realm.getIdentitySrc();
			for (int i = 0; i < identitySrc.length; i++) {

				GUID identitySourceGuid = SecurityDomainConverter
						.extractIdentSrcGuidNameValuePair(identitySrc[i]);
				boolean canDelete = SecurityDomainConverter
						.extractIdentSrcDelFlagNameValuePair(identitySrc[i]);

				// canDelete is passed unchanged to both the principal and the group dereference
				// for the same source, so the two always get the same flag.
				principalBean.dereferenceTopLevelDomain(guid,
						identitySourceGuid, canDelete);
				groupBean.dereferenceTopLevelDomain(guid, identitySourceGuid,
						canDelete);

			}

			//delete RealmPreferences for the realm
			realmPreferencesBean.delete(guid);
			
			// cleanup any attribute definitions
			final AttributeDefinition[] definitions = attributeDefinitionBean
					.search(guid, Filter.empty(), null);

			// A null search result is treated as no definitions; otherwise each one is deleted
			// separately by its own GUID.
			if (definitions != null) {
				for (final AttributeDefinition definition : definitions) {
					attributeDefinitionBean.delete(definition.getGuid());
				}
			}

			// Delete the security domain.
			domainBean.deleteTopLevelSecurityDomain(guid);

		} catch (com.rsa.common.InsufficientPrivilegeException ex) {
			throw new InsufficientPrivilegeException(ex);
		} catch (com.rsa.common.DataNotFoundException ex) {
			throw new DataNotFoundException(ex);
		} catch (com.rsa.common.ConcurrentUpdateException ex) {
			throw new ConcurrentUpdateException(ex);
		} catch (com.rsa.common.InvalidArgumentException ex) {
			throw new InvalidArgumentException(ex);
		} catch (GUID.UnknownGUIDTypeException e) {
			// Catches only parse failures from the GUID.parse call above; the realm GUID is parsed
			// once and reused for every later call.
			throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
		} catch (com.rsa.common.ObjectInUseException ex) {
			throw new ObjectInUseException(ex);
		}

	}

	/**
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	protected boolean hasReturnResult() {
		return false;
	}

	/**
	 * Indicates that the command has all the parameters required to execute.
	 * 
	 * @return True if the realm deletion DTO is set and populated; false
	 *         otherwise
	 */
	protected boolean isReadyToCallExecute() {

		// Readiness has two parts: the DTO must be present, and then its own isPopulated check
		// decides.
		if (null == this.realm)
			return false;
		return this.realm.isPopulated();
	}

	/**
	 * @see com.rsa.command.CommandBean#reset()
	 */
	public void reset() {
		this.realm = null;
	}

	/**
	 * @return Returns the realm deletion DTO.
	 */
	@NullValidator
	@CompositeValidator(excludeFields = { "" })
	public RealmDeletionDTO getRealm() {
		return realm;
	}

	/**
	 * Set the realm DTO to be deleted.
	 * 
	 * @param realm
	 *            The realm DTO
	 */
	public void setRealm(RealmDeletionDTO realm) {
		// reset only nulls the realm field, and the next line replaces that field, so passing null
		// leaves the command not ready.
		this.reset();
		this.realm = realm;
	}

}
