/*
 * Registers a batch of principals from an identity source into a security domain and reports the
 * GUID each one ends up under. performExecute gets the PrincipalAdministration bean and parses the
 * domain and source GUIDs. For each input GUID it then reuses an existing registration, registers
 * the looked-up principal, or registers the raw GUID when the lookup finds nothing. Results go to
 * registeredPrincipalGuids by input index, and copyResult takes that array from another instance.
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
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

public class RegisterPrincipalsCommand extends TargetableCommand {

	static final long serialVersionUID = -2644087390501985474L;
	private String securityDomainGuid = null;
	private String identitySourceGuid = null;
	private String[] principalGuids = null;

	/**
	 * Output array, aligned by index with principalGuids and written only by performExecute or
	 * copyResult/the setter.
	 */
	private String[] registeredPrincipalGuids = null;

    public RegisterPrincipalsCommand(){}

	public String getIdentitySourceGuid() {
		return identitySourceGuid;
	}

	public void setIdentitySourceGuid(String identitySourceGuid) {
		this.identitySourceGuid = identitySourceGuid;
	}

	public String getSecurityDomainGuid() {
		return securityDomainGuid;
	}

	public void setSecurityDomainGuid(String securityDomainGuid) {
		this.securityDomainGuid = securityDomainGuid;
	}

	@NullValidator
	public String[] getPrincipalGuids() {
		return principalGuids;
	}

	public void setPrincipalGuids(String[] principalGuids) {
		this.principalGuids = principalGuids;
	}

	@Override
	public void execute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
			ConcurrentUpdateException, CommandException, SystemException {
		super.execute();
	}

	@Override
	public void execute(CommandTarget target) throws InsufficientPrivilegeException, InvalidArgumentException,
			DataNotFoundException, ConcurrentUpdateException, CommandException, SystemException {
		super.execute(target);
	}

	@Override
	protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
			ConcurrentUpdateException {

		PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");

		try {
			GUID securityDomain = GUID.parse(securityDomainGuid);
			GUID identitySource = GUID.parse(identitySourceGuid);
			// Sized from the input, so an empty principalGuids yields a zero-length result without
			// any lookup or register calls.
			registeredPrincipalGuids = new String[principalGuids.length];

			for (int i = 0; i < principalGuids.length; i++) {
				GUID registeredUser = null;
				GUID user = GUID.parse(principalGuids[i]);

				try {
					Principal principal = principalAdmin.lookup(identitySource, user);
					// A principal already flagged as registered is not registered again, and its
					// own GUID is returned. For example, inputs [A, B] where only A is flagged
					// give [A's typed GUID, the GUID register returns for B].
					if (!principal.isRegistrationFlag()) {
						registeredUser = principalAdmin.register(securityDomain, identitySource, principal.getGuid());
					} else {
						registeredUser = principal.getGuid();
					}
				} catch (com.rsa.common.DataNotFoundException e) {
					registeredUser = principalAdmin.register(securityDomain, identitySource, user);
				}
				registeredPrincipalGuids[i] = registeredUser.getTypedGuid();
			}
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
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
		// Only the principal array is checked. The domain and source GUIDs are not required here,
		// and an empty array counts as ready.
		return (null != principalGuids);
	}

	/**
	 * Resets the inputs only, so registeredPrincipalGuids keeps its last value.
	 */
	public void reset() {
		principalGuids = null;
		securityDomainGuid = null;
		identitySourceGuid = null;
	}

	@Override
	protected void copyResult(TargetableCommand obj) {
		// The cast means the other command must be a RegisterPrincipalsCommand, or a
		// ClassCastException is thrown.
		registeredPrincipalGuids = ((RegisterPrincipalsCommand) obj).getRegisteredPrincipalGuids();
	}

	@Override
	protected boolean hasReturnResult() {
		return true;
	}

	public String[] getRegisteredPrincipalGuids() {
		return registeredPrincipalGuids;
	}

	public void setRegisteredPrincipalGuids(String[] registeredPrincipalGuids) {
		this.registeredPrincipalGuids = registeredPrincipalGuids;
	}

}
