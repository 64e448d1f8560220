/*
 * Looks up the internal identity source through the "IdentitySourceAdministration" bean and keeps
 * its domain name as the command's result. Both execute overloads only delegate to
 * TargetableCommand, while performExecute does the lookup and fills the field. copyResult takes
 * the value from another instance of this command, and reset clears it.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.components.ComponentUtils;

/**
 * GetSystemDomain returns the systemDomainName(String) of the internal identity source.
 */
public class GetSystemDomainNameCommand extends TargetableCommand {
	private static final long serialVersionUID = 1265328213238380647L;
	
	/* return values */
	private String systemDomainName;
	
	/**
	 * @throws DataNotFoundException When the InternalIdentitySource is not found
	 * @throws CommandException 
	 * @throws SystemException 
	 *
	 */
	public void execute() throws DataNotFoundException, CommandException, SystemException {
		super.execute();
	}
	
	/**
	 * @throws DataNotFoundException When the InternalIdentitySource is not found
	 * @throws CommandException 
	 * @throws SystemException 
	 *
	 */
	public void execute(CommandTarget cmdTarget) throws DataNotFoundException, CommandException, SystemException {
		super.execute(cmdTarget);
	}

	/**
	 * A missing internal identity source raises the common DataNotFoundException inside the try,
	 * and the catch rewraps it as the command-package DataNotFoundException, so callers only see
	 * the command exception type.
	 */
	protected void performExecute() throws CommandException, DataNotFoundException {
		try {
			IdentitySourceAdministration identitySrcAdm = (IdentitySourceAdministration) ComponentUtils.getBean("IdentitySourceAdministration");
	
			IdentitySource idSource = identitySrcAdm.getInternalIdentitySource();
			if (idSource == null) {
				throw new com.rsa.common.DataNotFoundException(
					"There was a problem retrieving the internal identity source.",
					"INTERNAL_DB_NOT_FOUND");
			}
			systemDomainName = idSource.getDomainName();
		}
		catch(com.rsa.common.DataNotFoundException dnf){
			throw new DataNotFoundException(dnf);
		}
	}
	
	
	
	protected void copyResult(TargetableCommand tc) {
		// The cast assumes tc is another GetSystemDomainNameCommand; any other command type throws
		// ClassCastException.
		GetSystemDomainNameCommand result = (GetSystemDomainNameCommand) tc;
		this.systemDomainName = result.getSystemDomainName();
	}

	
	/**
	 * The command needs no input, so it is always ready to run.
	 */
	protected boolean isReadyToCallExecute() {
		return true;
	}
	
	/**
	 * Clears only the result, leaving the command ready for another run.
	 */
	public void reset() {
		this.systemDomainName = null;
	}
	
	/**
	 * 
	 * The systemDomainName of the Identity Source
	 */
	public String getSystemDomainName() {
		return systemDomainName;
	}
}
