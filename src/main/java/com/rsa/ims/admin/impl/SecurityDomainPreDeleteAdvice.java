/*
 * Spring before-advice that vetoes deleting a security domain by throwing before the advised
 * method runs. It reads the domain GUID from the first argument and fetches the administration
 * services by bean name from ComponentUtils. It refuses a top-level domain or a domain the caller
 * belongs to. It then gathers labels for each kind of content still present (child relations,
 * admin roles, groups, owned principals) and throws one ObjectInUseException listing them all.
 * Only if the domain is empty does it also reject domains used as an administrative role's scope.
 */
package com.rsa.ims.admin.impl;

import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.admin.AdminRoleBase;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.components.ComponentUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.aop.MethodBeforeAdvice;

/**
 * This class checks before delete of a security domain that domain can really
 * be deleted.
 * 
 */
public class SecurityDomainPreDeleteAdvice implements MethodBeforeAdvice {

	public SecurityDomainPreDeleteAdvice() {
		super();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see MethodBeforeAdvice.before(java.lang.reflect.Method,
	 *      java.lang.Object[], java.lang.Object)
	 */
	public void before(Method method, Object[] args, Object target)
			throws Throwable {

		List nonEmptyCollections = new ArrayList();
		SecurityDomainAdministration securityDomainAdministration = (SecurityDomainAdministration) ComponentUtils
				.getBean("SecurityDomainAdministration");
		AdminRoleAdministration adminRoleAdministration;
		PrincipalAdministration principalAdministration;
		GroupAdministration groupAdministration;

		// The advised method must take the domain GUID as its first argument, or this cast fails.
		final GUID key = (GUID) args[0];

		// A null key skips every check and lets the advised delete proceed.
		if (null == key) {
			return;
		}

		final SecurityDomain domain = securityDomainAdministration.lookup(key);

		// These two refusals throw at once, before any content is gathered.
		if (domain.isTopLevel()) {
			throw new InvalidArgumentException(
					"The top-level domain of a realm cannot be deleted.",
					"SECURITY_DOMAIN_TOP_LEVEL_DELETE_NOT_ALLOWED",
					new Object[] { key.getTypedGuid() });
		}

		if (securityDomainAdministration.isCallerMemberOfDomain(key)) {
			throw new InvalidArgumentException(
					"Cannot delete the domain, the caller is member of.",
					"SECURITY_DOMAIN_CANNOT_DELETE_WHILE_MEMBER_OF",
					new Object[] { key.getTypedGuid() });
		}

		// DOMAIN is flagged only when there is more than one relation; exactly one still counts as
		// empty.
		if (securityDomainAdministration.getRelations(key).size() > 1) {
			nonEmptyCollections
					.add("DOMAIN");
		}

		adminRoleAdministration = (AdminRoleAdministration) ComponentUtils
				.getBean("AdminRoleAdministration");
		// A limit of 1 is enough because only whether any role exists matters.
		if (adminRoleAdministration.search(key, Filter.empty(), 1).length > 0) {
			nonEmptyCollections
					.add("ADMIN_ROLE");
		}

		principalAdministration = (PrincipalAdministration) ComponentUtils
				.getBean("PrincipalAdministration");
		groupAdministration = (GroupAdministration) ComponentUtils
				.getBean("GroupAdministration");

		IdentitySourceAdministration identitySourceAdministration = (IdentitySourceAdministration) ComponentUtils
				.getBean("IdentitySourceAdministration");
		// Identity sources are taken from the realm's top-level domain, so groups and principals
		// are searched in each source of the realm.
		IdentitySource[] allIdentitySources = identitySourceAdministration
				.getIdentitySources(domain.getTopLevelId());

		// The loop stops at the first source with a group, so GROUP is added at most once.
		for (int i = 0; i < allIdentitySources.length; i++) {
			if (groupAdministration.search(key, true,
					(allIdentitySources[i].getGuid()), Filter.empty(),
					Filter.empty(), 1).length > 0) {
				nonEmptyCollections
						.add("GROUP");
				break;
			}
		}

		for (int i = 0; i < allIdentitySources.length; i++) {

			// Only principals whose OWNER_ID equals this domain's id count as content.
			if (principalAdministration.searchRegistered(key, true,
					(allIdentitySources[i].getGuid()), Filter.empty(), Filter
							.equal("OWNER_ID", key.getId()), 1,
					null).length > 0) {
				nonEmptyCollections
						.add("PRINCIPAL");
				break;
			}
		}

		// All labels go out together. For example, a domain holding a role and an owned principal
		// gives ADMIN_ROLE and PRINCIPAL in one exception.
		if (!nonEmptyCollections.isEmpty()) {
			final String[] nonEmptyArray = (String[]) nonEmptyCollections
					.toArray(new String[nonEmptyCollections.size()]);
			throw new ObjectInUseException(
					"A security domain must be empty before it can be deleted.",
					"SECURITY_DOMAIN_CANNOT_DELETE_NONEMPTY_DOMAIN",
					nonEmptyArray);
		}

		// Reached only for an empty domain. It finds roles scoped to this domain within the realm,
		// with a search limit of 100, and reports their names.
		AdminRoleBase[] roles = adminRoleAdministration.lwSearch(domain
				.getTopLevelId(), Filter.equal("DOMAIN_SCOPE",
				domain.getKey()), 100);

		if (roles.length > 0) {
			String[] roleNames = new String[roles.length];
			for (int i = 0; i < roles.length; ++i) {
				roleNames[i] = roles[i].getName();
			}
			throw new ObjectInUseException(
					"This security domain cannot be deleted because it is the highest-level security domain in the scope of one or more administrative roles. To delete this security domain, you must first remove it from the scope of the administrative role(s).",
					"SECURITY_DOMAIN_REFERENCED_IN_ROLE_SCOPE",
					roleNames);
		}

	}
}
