/*
 * Registers a batch of groups from one identity source into one security domain and returns the
 * registered GUID strings in input order. Callers set the domain GUID, the identity source GUID
 * and the group GUID strings. isReadyToCallExecute requires all three, with at least one group.
 * performExecute fills registeredGroupGuids, which copyResult takes from the executed command.
 * Each group is looked up first, and when that lookup reports it missing the parsed input key is
 * registered instead. Administration-layer exceptions are rethrown as the matching command-layer
 * types.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * 
 * This command takes in an array of group guids.  
 * It registers each associated group in the given security domain.
 * The returned array is of the same size and in the same order as the array
 * supplied on input. 
 *
 */
public class RegisterGroupsCommand extends TargetableCommand {

	static final long serialVersionUID = 0L;
	private String securityDomainGuid = null;
	private String identitySourceGuid = null;
	private String[] groupGuids = null;
	private String[] registeredGroupGuids = null;

	@GUIDValidator
	public String getIdentitySourceGuid() {
		return identitySourceGuid;
	}

	public void setIdentitySourceGuid(String argIdentitySourceGuid) {
		identitySourceGuid = argIdentitySourceGuid;
	}

	@GUIDValidator
	public String getSecurityDomainGuid() {
		return securityDomainGuid;
	}

	public void setSecurityDomainGuid(String argSecurityDomainGuid) {
		securityDomainGuid = argSecurityDomainGuid;
	}

	@GUIDValidator
	public String[] getGroupGuids() {
		return groupGuids;
	}

	public void setGroupGuids(String[] argGroupGuids) {
		groupGuids = argGroupGuids;
	}

	@Override
	public void execute()
	throws InsufficientPrivilegeException, InvalidArgumentException,
	DataNotFoundException, ConcurrentUpdateException, CommandException,
	SystemException {
		super.execute();
	}

	@Override
	public void execute(CommandTarget cmdTarget)
	throws InsufficientPrivilegeException, InvalidArgumentException,
	DataNotFoundException, ConcurrentUpdateException, CommandException,
	SystemException {
		super.execute(cmdTarget);
	}

	@Override
	protected void performExecute() throws InsufficientPrivilegeException, 
	InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException {

		GroupAdministration groupAdmin = (GroupAdministration) ComponentUtils.getBean("GroupAdministration");

		try {
			GUID domain = GUID.parse(securityDomainGuid);
			GUID identSrc = GUID.parse(identitySourceGuid);

			// The result is sized to the input so that slot i always holds the registration for
			// groupGuids[i]; for inputs g1 and g2, the result has two entries in that order.
			registeredGroupGuids = new String[groupGuids.length];
			for (int i = 0; i < groupGuids.length; i++) {
				Group group = null;

				GUID groupKey = GUID.parse(groupGuids[i]);
				GUID registerKey = null;
				// A null parse result stops the whole batch with an INVALID_GUID error rather than
				// skipping that entry; earlier slots stay filled.
				if (groupKey == null) {
					throw new InvalidArgumentException("Invalid group guid.", "INVALID_GUID");
				}

                try {
                    group = groupAdmin.lookup(identSrc, groupKey);
					// Registration uses the GUID of the group the lookup returned, not the raw
					// input key.
					registerKey = groupAdmin.register(domain, identSrc, group.getGuid());
                } catch (com.rsa.common.DataNotFoundException e){
                    // A lookup that reports missing data falls back to registering the input key
                    // as given. If this register call itself reports missing data, it escapes this
                    // inner catch and becomes the command-layer DataNotFoundException in the outer
                    // handler.
                    registerKey = groupAdmin.register(domain, identSrc, groupKey);
                }

                // The typed GUID string of the returned key is what the caller receives.
                registeredGroupGuids[i] = registerKey.getTypedGuid();
            }

		} catch (com.rsa.common.InsufficientPrivilegeException exc) {
			throw new InsufficientPrivilegeException(exc);
		} catch (GUID.UnknownGUIDTypeException exc) {
			// A GUID string of unknown type, from any of the parse calls, is reported as an
			// invalid argument with the INVALID_GUID code.
			throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		} catch (com.rsa.common.ConcurrentUpdateException e) {
			throw new ConcurrentUpdateException(e);
		}
	}

	@Override
	protected boolean isReadyToCallExecute() {

		// An empty group array counts as not ready, so a run always has at least one group to
		// register.
		if ((this.securityDomainGuid != null)
		&& (this.identitySourceGuid != null)
		&& (this.groupGuids != null) && (this.groupGuids.length > 0)) {

			return true;
		}

		return false;
	}

	@Override
    public void reset() {

		// Only the inputs are cleared; registeredGroupGuids keeps the last result.
		this.groupGuids = null;
		this.securityDomainGuid = null;
		this.identitySourceGuid = null;
	}

	@Override
    protected void copyResult(TargetableCommand tc) {
		// The cast requires tc to be a RegisterGroupsCommand; any other type fails with
		// ClassCastException.
		RegisterGroupsCommand result = (RegisterGroupsCommand) tc;
		this.registeredGroupGuids = result.getRegisteredGroupGuids();
	}

	@Override
    protected boolean hasReturnResult() {
		return true;
	}

	public String[] getRegisteredGroupGuids() {
		return this.registeredGroupGuids;
	}

	public void setRegisteredGroupGuids(String[] argGuids) {
		this.registeredGroupGuids = argGuids;
	}
}
