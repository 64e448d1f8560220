/*
 * Lists the principals that hold an admin role, optionally limited to a realm. performExecute
 * parses guid and fetches the role's principals from AdminRoleAdministration. If realmGuid is set,
 * it keeps only the principals whose security domain is among the relations that
 * SecurityDomainAdministration returns for that realm. Each kept principal is converted to a
 * PrincipalDTO together with the enabled proxied authenticators, and its password is blanked. The
 * array is read through getPrincipals or copied by copyResult, and reset clears the role, the
 * realm and the result.
 */
package com.rsa.admin;

import com.rsa.admin.data.AuthenticatorDTO;
import com.rsa.admin.data.PrincipalDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class GetAdminRolePrincipalsCommand extends TargetableCommand {
	/**
	 * @see java.io.Serializable
	 */
	private static final long serialVersionUID = 1221710424094787429L;

	private String guid = null;
	private String realmGuid = null;
	/**
	 * Stays null until a successful performExecute, copyResult or setter call.
	 */
	private PrincipalDTO[] principals = null;

	protected byte getTxOption() {
		return 0;
	}

	protected byte getCmdCategory() {
		return 66;
	}

	public void execute() throws InvalidArgumentException, DataNotFoundException, CommandException, SystemException {
		super.execute();
	}

	public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, DataNotFoundException, CommandException,
			SystemException {
		super.execute(cmdTarget);
	}

	protected void performExecute() throws InvalidArgumentException, DataNotFoundException {
		AdminRoleAdministration roleAdmin = (AdminRoleAdministration) ComponentUtils.getBean("AdminRoleAdministration");
		AuthenticatorAdministration authAdmin = (AuthenticatorAdministration) ComponentUtils.getBean("AuthenticatorAdministration");
		SecurityDomainAdministration securityDomainAdmin = (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");		
		try {
			Principal[] bizPrincipals = roleAdmin.getPrincipalsWithAdminRole(GUID.parse(guid));
			PrincipalDTO principal = null;
			// The capacity covers every principal, but the realm filter can leave the list
			// shorter.
			ArrayList<PrincipalDTO> results = new ArrayList<PrincipalDTO>(bizPrincipals.length);
			// The empty default is only a placeholder, because the short-circuit at the filter
			// never consults it when realmGuid is null.
			Collection<GUID> subDomains = Collections.emptyList();
			if (realmGuid != null) {
				GUID realm = GUID.parse(realmGuid);
				subDomains = securityDomainAdmin.trustedGetRelations(realm);
			}
			AuthenticatorDTO[] authenticators;
			// Lacking the privilege to read authenticators does not fail the command; the
			// principals are then converted with an empty authenticator array.
			try {
				List<Authenticator> bizAuthList = authAdmin.getEnabledProxiedAuthenticators();
				authenticators = Converter.convert(bizAuthList);
			} catch (InsufficientPrivilegeException e) {
				authenticators = new AuthenticatorDTO[0];
			}
			// The loop runs from last to first, so the result is in reverse order: principals
			// returned as A, B, C come out as C, B, A.
			for (int i = bizPrincipals.length-1; i >= 0; i--) {
				// With no realm every principal is kept; otherwise a principal is kept only if its
				// security domain appears in the realm's relations.
				if (realmGuid == null || subDomains.contains(bizPrincipals[i].getSecurityDomain())) {
					principal = Converter.convert(bizPrincipals[i], authenticators);
					// The password is cleared on every DTO before it is added to the result.
					principal.setPassword(null);
					results.add(principal);
				}
			}
			principals = results.toArray(new PrincipalDTO[0]);
		} catch (com.rsa.common.DataNotFoundException onfe) {
			throw new DataNotFoundException(onfe);
		} catch (GUID.UnknownGUIDTypeException ugte) {
			throw new InvalidArgumentException(ugte.getMessage(), "INVALID_GUID");
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}
	}

	protected void copyResult(TargetableCommand tc) {
		GetAdminRolePrincipalsCommand result = (GetAdminRolePrincipalsCommand) tc;
		principals = result.principals;
	}

	/**
	 * Only the role guid is required; realmGuid is an optional filter.
	 */
	protected boolean isReadyToCallExecute() {
		if (guid != null) {
			return true;
		}
		return false;
	}

	/**
	 * Clears the role, the realm and the result so a reused command starts unfiltered.
	 */
	public void reset() {
		guid = null;
		realmGuid = null;
		principals = null;
	}

	public void setGuid(String roleID) {
		guid = roleID;
	}

	@GUIDValidator
	public String getGuid() {
		return guid;
	}
	
	public void setRealmGuid(String realmID) {
		realmGuid = realmID;
	}

	@GUIDValidator
	public String getRealmGuid() {
		return realmGuid;
	}

	public PrincipalDTO[] getPrincipals() {
		return principals;
	}

	public void setPrincipals(PrincipalDTO[] principals) {
		this.principals = principals;
	}
	
}
