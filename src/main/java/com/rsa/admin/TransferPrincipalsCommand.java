/*
 * Moves each principal listed in guids into the security domain given by securityDomainGuid by
 * replacing its OWNER_ID attribute with the domain GUID's id. isReadyToCallExecute requires a
 * destination and a non-empty array. performExecute parses the destination once; then, for each
 * principal in order, it parses the GUID, looks the principal up and updates it using the
 * principal's identity source and row version. The first exception stops the loop, leaving later
 * principals untouched, and common-layer exceptions are rethrown as command-layer ones. No result
 * is returned.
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
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

public class TransferPrincipalsCommand extends TargetableCommand {

	private static final long serialVersionUID = 2456602325116365456L;
	private String securityDomainGuid = null;
	/**
	 * Principal GUID strings handled in array order; each entry gets its own lookup and update,
	 * duplicates included.
	 */
	private String[] guids = null;

	public void execute() throws DuplicateDataException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException, CommandException, SystemException {
		super.execute();
	}

	@Override
	public void execute(CommandTarget cmdTarget) throws DuplicateDataException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException, CommandException, SystemException {
		super.execute(cmdTarget);
	}

	@Override
	protected void performExecute() throws DuplicateDataException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException {
		final PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");

		try {
			GUID targetKey = GUID.parse(this.securityDomainGuid);
			// A null from GUID.parse gets code PRINCIPAL_TRANSFER_REQ_DOMAIN_GUID, while a parse
			// failure gets INVALID_GUID through the catch below.
			if (targetKey == null) {
				throw new InvalidArgumentException("Null or empty destination domain guid value.", "PRINCIPAL_TRANSFER_REQ_DOMAIN_GUID");			
			}
			// Shared one-slot modification array, overwritten for each principal.
			Modification[] modBiz = new Modification[1];
			for(int i=0; i < this.guids.length; i++)
			{					
				GUID principalKey = GUID.parse(this.guids[i]);
				if (principalKey == null) {
					throw new InvalidArgumentException("Null or empty principal guid value.", "PRINCIPAL_TRANSFER_REQ_PRINCIPAL_GUID");											
				}
				// Fresh lookup per principal supplies the identity source and row version that
				// update needs; a conflicting update comes back as ConcurrentUpdateException and
				// is rethrown below.
				Principal principal = principalAdmin.lookup(principalKey);
				// Replaces OWNER_ID with the id taken from the destination GUID, the same value
				// for every principal.
				modBiz[0] = Modification.replace("OWNER_ID", new Object[]{targetKey.getId()});
				principalAdmin.update(principal.getIdentitySource(), principal.getRowVersion(), principalKey, modBiz);
				// Cleared after use; the next iteration reassigns it before calling update.
				modBiz[0] = null;
			}

			return;
		} catch (com.rsa.common.InsufficientPrivilegeException exc) {
			throw new InsufficientPrivilegeException(exc);
		} catch (GUID.UnknownGUIDTypeException exc) {
			// The parser's message is kept, with code INVALID_GUID.
			throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
		} catch (com.rsa.common.ConcurrentUpdateException e) {
			throw new ConcurrentUpdateException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}	
		catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} 
		catch (com.rsa.common.DuplicateDataException dex) {
			throw new DuplicateDataException(dex);
		}
	}

	@Override
	protected boolean hasReturnResult() {
		return false;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// Null destination, null array and zero-length array all block execution.
		if (this.securityDomainGuid == null || this.guids == null||this.guids.length == 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void reset() {
		this.guids = null;
		// Clears both inputs; the command has no result field to clear.
		this.securityDomainGuid = null;
	}

	/**
	 * @return the guids
	 */
	@NullValidator
	public String[] getGuids() {
		return guids;
	}

	/**
	 * @param principals the guids to set
	 */
	public void setGuids(String[] principals) {
		this.guids = principals;
	}

	/**
	 * @return the destination security domain guid
	 */
	@NullValidator
	public String getSecurityDomainGuid() {
		return securityDomainGuid;
	}
	/**
	 * @param targetDomainGuid the destination security domain guid to set
	 */
	public void setSecurityDomainGuid(String targetDomainGuid) {
		this.securityDomainGuid = targetDomainGuid;
	}

}
