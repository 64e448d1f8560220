/*
 * Unregisters the principals listed in guids, acting only on those whose registration flag is set
 * and whose identity source is not internal. For each GUID in order, performExecute parses it,
 * looks the principal up, and, if flagged, looks up its identity source before calling unregister.
 * Principals without the flag are skipped without error. Finding an internal source throws
 * InvalidArgumentException with code INSUFFICIENT_DATA and ends the loop, leaving later entries
 * untouched. isReadyToCallExecute checks only for null, so an empty array runs and does nothing.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * UnRegisterExternalPrincipalsCommand can be used by the Identity
 * Management Administration user to unregister External Principals.
 *
 */
public class UnRegisterExternalPrincipalsCommand extends TargetableCommand {

	static final long serialVersionUID = -6904462846108346945L;

	private String[] guids = null;

	/**
	 * @return the guids
	 */
	@NullValidator
	public String[] getGuids() {
		return guids;
	}

	/**
	 * @param argPrincipalGuids the guids to set
	 */
	public void setGuids(String[] argPrincipalGuids) {
		this.guids = argPrincipalGuids;
	}

	public void execute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException, ObjectInUseException, CommandException, SystemException {
		super.execute();
	}

	@Override
	public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException, ObjectInUseException, CommandException, SystemException {
		super.execute(cmdTarget);
	}

	@Override
	protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException, ObjectInUseException {

		final PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
		final IdentitySourceAdministration idsrcAdmin = (IdentitySourceAdministration) ComponentUtils.getBean("IdentitySourceAdministration");

		// Declared outside the loop and reassigned for each GUID; it is used only within the same
		// pass.
		Principal principal = null;

		try {
			for(int i=0; i < this.guids.length; i++) {					
				GUID principalKey = GUID.parse(this.guids[i]);
				principal = principalAdmin.lookup(principalKey);

				// Principals without the registration flag are passed over, so unregister is never
				// called for them.
				if(principal.isRegistrationFlag()) {
					// The principal's identity source is looked up to decide whether it is
					// internal.
					IdentitySource is = idsrcAdmin.trustedLookup(principal.getIdentitySource());
					
					if(is.isInternal()) {
						throw new InvalidArgumentException("Identity Source is not external", "INSUFFICIENT_DATA");						
					}
					
					principalAdmin.unregister(principalKey);
				}
			}
		} catch (com.rsa.common.InsufficientPrivilegeException exc) {
			throw new InsufficientPrivilegeException(exc);
		} catch (GUID.UnknownGUIDTypeException exc) {
			throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (UnexpectedDataStoreException e) {
			// Data store failures are reported as InvalidArgumentException with code INVALID_GUID,
			// keeping the original message.
			throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
		}
		catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}
		catch (com.rsa.common.ObjectInUseException e) {
			throw new ObjectInUseException(e);
		}
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// Only null is rejected; a zero-length array gives a loop with no passes.
		if (this.guids == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void reset() {
		this.guids = null;
	}

	@Override
	protected boolean hasReturnResult() {
		return false;
	}

}
