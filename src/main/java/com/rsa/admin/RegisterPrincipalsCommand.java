/*
 * Registers a batch of principals from one identity source into one security domain and returns
 * one GUID string per input, in the same order. A principal whose lookup shows it is already
 * registered is returned as is, without another register call. Callers set the domain, the
 * identity source and the principal GUID strings, but readiness checks only that the principal
 * array is non-null. performExecute fills registeredPrincipalGuids, which copyResult takes from
 * the executed command. Administration-layer exceptions, including duplicate data, are rethrown as
 * matching command-layer types.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * 
 * This command takes in an array of principal guids.  
 * It registers each associated principal in the given security domain,
 * unless the principal is already registered.
 * The returned array is of the same size and in the same order as the array
 * supplied on input. 
 *
 */
public class RegisterPrincipalsCommand extends TargetableCommand {

	static final long serialVersionUID = -2644087390501985474L;
	private String securityDomainGuid = null;
	private String identitySourceGuid = null;
	private String[] principalGuids = null;
	private String[] registeredPrincipalGuids = null;

	public String getIdentitySourceGuid() {
		return identitySourceGuid;
	}

	public void setIdentitySourceGuid(String argIdentitySourceGuid) {
		identitySourceGuid = argIdentitySourceGuid;
	}

	public String getSecurityDomainGuid() {
		return securityDomainGuid;
	}

	public void setSecurityDomainGuid(String argSecurityDomainGuid) {
		securityDomainGuid = argSecurityDomainGuid;
	}

	@NullValidator
	public String[] getPrincipalGuids() {
		return principalGuids;
	}

	public void setPrincipalGuids(String[] argPrincipalGuids) {
		principalGuids = argPrincipalGuids;
	}

	@Override
	public void execute()
	throws InsufficientPrivilegeException, InvalidArgumentException,
	DataNotFoundException, ConcurrentUpdateException, DuplicateDataException, CommandException,
	SystemException {
		super.execute();
	}

	@Override
	public void execute(CommandTarget cmdTarget)
	throws InsufficientPrivilegeException, InvalidArgumentException,
	DataNotFoundException, ConcurrentUpdateException, DuplicateDataException, CommandException,
	SystemException {
		super.execute(cmdTarget);
	}

	@Override
	protected void performExecute() throws InsufficientPrivilegeException, 
	InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException, DuplicateDataException {

		PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");

		try {
			GUID domain = GUID.parse(securityDomainGuid);
			GUID identSrc = GUID.parse(identitySourceGuid);

			// Sizing the result to the input keeps slot i paired with principalGuids[i]; an empty
			// input array gives an empty result and makes no administration calls.
			registeredPrincipalGuids = new String[principalGuids.length];
			for (int i = 0; i < principalGuids.length; i++) {
				Principal principal = null;

				GUID principalKey = GUID.parse(principalGuids[i]);
				GUID registerKey = null;
				try {
					principal = principalAdmin.lookup(identSrc, principalKey);
					// When the registration flag is already set, the principal's own GUID is used
					// and register is not called, so running the same input twice does not
					// register a found principal a second time.
					if (!principal.isRegistrationFlag()) {
						registerKey = principalAdmin.register(domain, identSrc, principal.getGuid());
					}
					else {
						registerKey = principal.getGuid();
					}
				} catch (com.rsa.common.DataNotFoundException e){
					// A lookup that reports missing data falls back to registering the parsed
					// input key directly; any failure from this call is handled by the outer
					// catches.
					registerKey = principalAdmin.register(domain, identSrc, principalKey);
				}
				// The typed GUID string of whichever key was chosen above fills this slot.
				registeredPrincipalGuids[i] = registerKey.getTypedGuid();
			}

		} catch (com.rsa.common.InsufficientPrivilegeException exc) {
			throw new InsufficientPrivilegeException(exc);
		} catch (GUID.UnknownGUIDTypeException exc) {
			// A GUID string of unknown type is reported as an invalid argument with the
			// INVALID_GUID code.
			throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		} catch (com.rsa.common.ConcurrentUpdateException e) {
			throw new ConcurrentUpdateException(e);
		} catch (com.rsa.common.DuplicateDataException e) {
			throw new DuplicateDataException(e);
		}
	}

	@Override
	protected boolean isReadyToCallExecute() {

		// An empty array still counts as ready here, unlike in RegisterGroupsCommand, and simply
		// yields an empty result.
		if (this.principalGuids != null) {

			return true;
		}

		return false;
	}

	@Override
    public void reset() {

		// Only the inputs are cleared; registeredPrincipalGuids keeps the last result.
		this.principalGuids = null;
		this.securityDomainGuid = null;
		this.identitySourceGuid = null;
	}

	@Override
    protected void copyResult(TargetableCommand tc) {
		// The cast requires tc to be a RegisterPrincipalsCommand; any other type fails with
		// ClassCastException.
		RegisterPrincipalsCommand result = (RegisterPrincipalsCommand) tc;
		this.registeredPrincipalGuids = result.getRegisteredPrincipalGuids();
	}

	@Override
    protected boolean hasReturnResult() {
		return true;
	}

	public String[] getRegisteredPrincipalGuids() {
		return this.registeredPrincipalGuids;
	}

	public void setRegisteredPrincipalGuids(String[] argGuids) {
		this.registeredPrincipalGuids = argGuids;
	}
}
