/*
 * Searches principals by their RBA status, reusing the parent principal search and adding a
 * pattern filter on AUTHENTICATOR_BIT_FLAGS chosen by the rbaEnabled flag. performExecute always
 * searches registered principals with the caller's system filter joined to that RBA filter. A
 * second search runs only when rbaEnabled is false, the identity source is LDAP and the first
 * search did not fill the limit. That second search looks for unregistered principals with the
 * caller's own filter, and its results are appended after the registered ones, up to the limit.
 */
package com.rsa.rba;

import com.rsa.admin.SearchPrincipalsCommand;
import com.rsa.admin.data.PrincipalDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.license.RequireLicense;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.components.ComponentUtils;

/**
 * The command to search principal objects based on <code>Filter</code> relating to RBA.
 */
@RequireLicense(featureId = "rbaoda", description = "RBA/ODA")
public class SearchPrincipalsForRBAStatusCommand extends SearchPrincipalsCommand {
	
	/**
	 * @see java.io.Serializable
	 */
	private static final long serialVersionUID = 5117030095906248331L;
	
	/**
	 * The two patterns differ only in their seventh character; performExecute picks one according
	 * to rbaEnabled.
	 */
	private static final Filter RBA_ENABLED_FILTER = Filter.like("AUTHENTICATOR_BIT_FLAGS", "??????1*");
	private static final Filter RBA_DISABLED_FILTER = Filter.like("AUTHENTICATOR_BIT_FLAGS", "??????0*");
	
	/**
	 * Defaults to false, so a command whose flag was never set searches with the disabled filter
	 * and may take the two-pass path.
	 */
	private boolean rbaEnabled;
	
	
	/**
	 * @see com.rsa.command.AbstractCommand#getTxOption()
	 */
	@Override
	protected byte getTxOption() {
		return 1;
	}
	

	public void execute() throws InsufficientPrivilegeException,
			InvalidArgumentException, DataNotFoundException, CommandException,
			SystemException {
		super.execute();
	}

	/**
	 * Execute this command against the given target and return no result
	 * data.
	 * 
	 * @param target the target context of this command
	 * 
	 * @exception CommandException
	 * @exception SystemException
	 * 
	 * @see TargetableCommand
	 * @see #execute()
	 */
	public void execute(CommandTarget target) throws InsufficientPrivilegeException,
			InvalidArgumentException, DataNotFoundException, CommandException,
			SystemException {
		super.execute(target);
	}

	/**
	 * @see com.rsa.admin.SearchPrincipalsCommand#performExecute()
	 */
	@Override
	protected void performExecute() throws CommandException, SystemException {
		Filter rbaFilter = RBA_ENABLED_FILTER;
		boolean doubleSearch = false;
		
		if (!rbaEnabled) {
			rbaFilter = RBA_DISABLED_FILTER;
			// Only the disabled search looks at the identity source; a null GUID skips the lookup
			// and leaves a single search.
			String isGuid = getIdentitySourceGuid();
			
			if (isGuid != null) {
				IdentitySourceAdministration isAdmin = (IdentitySourceAdministration) ComponentUtils.getBean("IdentitySourceAdministration");
				
				try {
					// A missing source becomes the command-layer DataNotFoundException, and an
					// unparseable GUID becomes InvalidArgumentException with code INVALID_GUID.
					IdentitySource is = isAdmin.trustedLookup(GUID.parse2(isGuid));
					
					if (is.isLDAP()) {
						doubleSearch = true;
					}
				} catch (com.rsa.common.DataNotFoundException e) {
					throw new DataNotFoundException(e);
				} catch (GUID.UnknownGUIDTypeException e) {
					throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
				}
			}
		}
		
		// The first pass always covers registered principals only, and the RBA filter is ANDed
		// onto any filter the caller already set.
		setOnlyRegistered(true);
		setOnlyUnregistered(false);
		Filter systemFilter = getSystemFilter();

		if (systemFilter == null) {
			setSystemFilter(rbaFilter);
		} else {
			setSystemFilter(Filter.and(systemFilter, rbaFilter));
		}
		
		super.performExecute();
		PrincipalDTO[] registeredPrincipals;

		// If the first pass already returned exactly getLimit() principals, the result is full and
		// the second pass is skipped.
		if (doubleSearch && getPrincipals().length != getLimit()) {
			registeredPrincipals = getPrincipals();
			setOnlyRegistered(false);
			setOnlyUnregistered(true);
			// This restores the caller's filter without the RBA filter, which may be null, so the
			// unregistered pass is not narrowed by flag bits.
			setSystemFilter(systemFilter);
			
			super.performExecute();
			PrincipalDTO[] unregisteredPrincipals = getPrincipals();
			int limit = getLimit();
			
			// The merged size is the smaller of getLimit() and the combined count: with limit 100,
			// 30 registered and 20 unregistered, limit becomes 50.
			if (registeredPrincipals.length + unregisteredPrincipals.length < limit) {
				limit = registeredPrincipals.length + unregisteredPrincipals.length;
			}
			
			PrincipalDTO[] principals = new PrincipalDTO[limit];
			System.arraycopy(registeredPrincipals, 0, principals, 0, registeredPrincipals.length);
			
			// With limit 100, 30 registered and 90 unregistered, 70 is less than 90, so only the
			// first 70 unregistered principals are copied.
			if (limit - registeredPrincipals.length < unregisteredPrincipals.length) {
				System.arraycopy(unregisteredPrincipals, 0, principals, registeredPrincipals.length, limit - registeredPrincipals.length);
			} else {
				System.arraycopy(unregisteredPrincipals, 0, principals, registeredPrincipals.length, unregisteredPrincipals.length);
			}
			
			setPrincipals(principals);
		}
	}
	
	/**
	 * Get the RBA Enabled flag
	 * 
	 * @return RBA Enabled flag
	 */
	public boolean getRbaEnabled() {
		return this.rbaEnabled;
	}
	
	/**
     * Set the RBA Enabled Flag
     * 
     * @param rbaEnabled RBA Enabled flag
     */
	public void setRbaEnabled(boolean rbaEnabled) {
		this.rbaEnabled = rbaEnabled;
	}
}
