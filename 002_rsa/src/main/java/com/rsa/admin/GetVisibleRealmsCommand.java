package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;

/**
 * Gets the basic information of the security domains that are visible to the current session.
 * Fetch basic information about every realm:<br>
 * <ul>
 * <li>Name</li>
 * <li>Guid</li>
 * </ul>
 */
public class GetVisibleRealmsCommand extends TargetableCommand {

	/*
	 * @return byte
	 */
	protected byte getTxOption() {
		return 0;
	}

	/*
	 * @return byte
	 */
	protected byte getCmdCategory() {
		return 66;
	}

	private NameValuePair[] realms = null;

	private static final long serialVersionUID = -7342855291278347554L;

	/**
	 * @throws CommandException
	 * @throws SystemException
	 */
	public void execute() throws CommandException, SystemException {
		super.execute();
	}

	/**
	 * @param target
	 *            com.rsa.command.CommandTarget.
	 * @throws CommandException
	 * @throws SystemException
	 */
	public void execute(CommandTarget target) throws CommandException,
			SystemException {
		super.execute(target);
	}

	/**
	 * An empty top-level search is taken to mean a caller who is not a super admin; that caller
	 * sees only the realm of their own principal.
	 */
	protected void performExecute() {

		// get all the realms
		Filter nullFilter = Filter.empty();
		SecurityDomainAdministration secDomHome = (SecurityDomainAdministration) ComponentUtils
				.getBean("SecurityDomainAdministration");
		SecurityDomain[] dm = null;
		dm = secDomHome.searchTopLevel(nullFilter, 0);

		// do if non admin
		if (dm.length == 0) {
			
			// Read before switching subject, because inside doAs the current principal is the
			// system subject.
			final GUID principalID = ((RSAPrincipal) SecurityContext
					.getCurrentPrincipal()).getGuid();
			
			// Runs as the system subject so the lookup of the caller's own realm succeeds without
			// extra privileges.
			realms = SecurityContext.doAs(SecurityContext.getSystemSubject(), new PrivilegedAction<NameValuePair[]>() {
				public NameValuePair[] run() {
					try {
						SecurityDomainAdministration securityDomain = (SecurityDomainAdministration) ComponentUtils
								.getBean("SecurityDomainAdministration");
						GUID realmGuid = securityDomain
								.getSecurityDomainRootId(((PrincipalAdministration) ComponentUtils
										.getBean("PrincipalAdministration"))
										.lookup(principalID).getSecurityDomain());
						NameValuePair[] realm = new NameValuePair[1];
						realm[0] = new NameValuePair(securityDomain
								.getSecurityDomainName(realmGuid), realmGuid
								.getTypedGuid());
						return realm;
					} catch (Exception e) {
						// Any failure yields an empty array, never null or an exception.
						return new NameValuePair[0];
					}
				}

			});

			// not a super admin, just get current realm.
		} else {

			// return all realms.
			realms = new NameValuePair[dm.length];
			for (int i = 0; i < dm.length; i++) {
				// Each entry pairs the domain name with its typed GUID string.
				realms[i] = new NameValuePair(((SecurityDomain) dm[i])
						.getName(),
						(dm[i]).getKey().getTypedGuid());
			}
		}
	}

	/**
	 * @param originCommand
	 *            com.rsa.command.TargetableCommand.
	 */
	protected void copyResult(TargetableCommand originCommand) {
		realms = ((GetVisibleRealmsCommand) originCommand).getRealms();
	}

	/**
	 * @return boolean.
	 */
	protected boolean hasReturnResult() {
		// An empty array counts as no result; null counts as having one.
		if (realms != null)
			return realms.length > 0;
		else
			return true;
	}

	public void reset() {
		realms = null;
	}

	/**
	 * @return NameValuePair[].
	 */
	public NameValuePair[] getRealms() {
		return realms;
	}

	/**
	 * @param realms
	 *            com.rsa.common.NameValuePair[].
	 */
	public void setRealms(NameValuePair[] realms) {
		this.realms = realms;
	}
}
