/*
 * Searches admin roles in a security domain and returns them as DTOs with the domain name filled
 * in. Callers set the domain GUID, a filter and a positive limit, and isReadyToCallExecute checks
 * those three. performExecute hands the command to the nested Executive, which runs the
 * lightweight search through AdminRoleAdministration. Executive then converts each role and
 * resolves its domain name through SecurityDomainAdministration. The converted array is stored on
 * the command, and copyResult copies it from another instance.
 */
package com.rsa.admin;

import com.rsa.admin.data.AdminRoleDTOBase;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.admin.AdminRoleBase;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.NumberRangeValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;

public class SearchAdminRolesCommand extends TargetableCommand {

	private static final long serialVersionUID = -6120799552369750359L;
	
	@Deprecated
	public final static String NAME_ATTRIBUTE = "NAME";
	
	@Deprecated
	public final static String DESCRIPTION_ATTRIBUTE = "DESCRIPTION";

	@Deprecated	
	public final static String DELEGATION_FLAG = "CAN_DELEGATE";

	@Deprecated
	public final static String LAST_UPDATED_BY = "LAST_UPDATED_BY";

	@Deprecated
	public final static String LAST_UPDATED_ON = "LAST_UPDATED_ON";

	@Deprecated
	public final static String SECURITY_DOMAIN_SCOPE = "DOMAIN_SCOPE";

	@Deprecated
	public final static String IDENTITY_SOURCE_SCOPE = "IS_SCOPE";

	@Override
	protected byte getTxOption() {
		return 0;
	}

	@Override
	protected byte getCmdCategory() {
		// 66 is the same byte value as the character 'B' returned by PullOutOfBandUpdatesCommand
		// and SearchAttributeDefinitionsCommand.
		return 66;
	}

	/**
	 * Zero by default, which fails the readiness check, so a limit of at least 1 must be set
	 * before executing.
	 */
	private int limit = 0;
	private AdminRoleDTOBase[] adminRoles = null;
	/**
	 * Starts as an empty filter instead of null, so a fresh command only needs the domain GUID and
	 * limit. Setting the filter to null makes the command not ready.
	 */
	private Filter filter = Filter.empty();
	private String securityDomainGuid = null;
	private boolean alwaysIncludeSA = false;

	@Override
	public void execute() throws InvalidArgumentException, CommandException, SystemException {
		super.execute();
	}

	@Override
	public void execute(CommandTarget target) throws InvalidArgumentException, CommandException, SystemException {
		super.execute(target);
	}

	@Override
	protected void performExecute() throws InvalidArgumentException {
		Executive.performExecute(this);
	}

	@Override
	protected void copyResult(TargetableCommand obj) {
		this.adminRoles = ((SearchAdminRolesCommand) obj).adminRoles;
	}

	/**
	 * Restores the starting defaults of the fields except alwaysIncludeSA, which keeps its value.
	 */
	public void reset() {
		this.filter = Filter.empty();
		this.adminRoles = null;
		this.securityDomainGuid = null;
		this.limit = 0;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		return (null != this.securityDomainGuid && this.limit > 0 && this.filter != null);
	}

	public void setFilter(Filter criteria) {
		this.filter = criteria;
	}

	@NullValidator
	public Filter getFilter() {
		return this.filter;
	}

	public void setLimit(int size) {
		this.limit = size;
	}

	@NumberRangeValidator(minimumValue = 1)
	public int getLimit() {
		return this.limit;
	}

	public AdminRoleDTOBase[] getAdminRoles() {
		return this.adminRoles;
	}

	public void setAdminRoles(AdminRoleDTOBase[] distinctAdminRoles) {
		this.adminRoles = distinctAdminRoles;
	}

	@GUIDValidator
	public String getSecurityDomainGuid() {
		return securityDomainGuid;
	}

	public void setSecurityDomainGuid(String securityDomainGuid) {
		this.securityDomainGuid = securityDomainGuid;
	}

	@Deprecated
	public boolean isAlwaysIncludeSA() {
		return alwaysIncludeSA;
	}

	@Deprecated
	public void setAlwaysIncludeSA(boolean alwaysIncludeSA) {
		this.alwaysIncludeSA = alwaysIncludeSA;
	}

	/**
	 * Holds the execution logic apart from the command's fields, reading inputs and writing the
	 * result only through the command's getters and setters.
	 */
	private final static class Executive {

		public static void performExecute(SearchAdminRolesCommand cmd) throws InvalidArgumentException {
			// The only exception converted here is an unparsable domain GUID, which becomes
			// InvalidArgumentException with code INVALID_GUID.
			try {
				AdminRoleAdministration admin = (AdminRoleAdministration) ComponentUtils.getBean("AdminRoleAdministration");
				SecurityDomainAdministration domain = (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");

				AdminRoleBase[] roles = admin.lwSearch(GUID.parse(cmd.getSecurityDomainGuid()), cmd.getFilter(), cmd.getLimit());

				// An empty search still leaves a non-null, zero-length result on the command.
				if (roles.length == 0) {
					cmd.setAdminRoles(new AdminRoleDTOBase[0]);
				} else {
					ArrayList<AdminRoleDTOBase> resultArray = new ArrayList<AdminRoleDTOBase>(roles.length);

					// Walks the roles from last to first, so results come back in reverse search
					// order. For example, roles [r1, r2, r3] come back as [r3, r2, r1] when none
					// are skipped.
					for (int i = roles.length - 1; i >= 0; --i) {
						// A DataNotFoundException from conversion or from the name lookup drops
						// just that role, so the result can be shorter than roles.
						try {
							AdminRoleDTOBase temp = Converter.convert(roles[i]);
							// A role with no security domain, or with a domain whose id is null,
							// gets a null domain name instead of a lookup.
							String scopeName = (roles[i].getSecurityDomain() == null || roles[i].getSecurityDomain().getId() == null) ? null
									: domain.getSecurityDomainName(roles[i].getSecurityDomain());
							temp.setSecurityDomainName(scopeName);
							resultArray.add(temp);
						} catch (com.rsa.common.DataNotFoundException dataNotFoundException) { // "ignore"
						}
					}
					cmd.setAdminRoles((AdminRoleDTOBase[]) resultArray.toArray(new AdminRoleDTOBase[0]));
				}
			} catch (com.rsa.common.GUID.UnknownGUIDTypeException e) {
				throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
			}
		}

	}
}
