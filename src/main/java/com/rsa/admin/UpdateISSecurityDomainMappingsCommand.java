/*
 * Replaces the security domain mappings of one identity source through the
 * IdentitySourceAdministration component. Callers set the identity source GUID and the mapping
 * DTOs, then call execute, which defers to the inherited TargetableCommand logic; the work itself
 * sits in performExecute. That method parses every GUID first, so a malformed one fails before the
 * update, then passes the DTOs unchanged. Business-layer exceptions are rethrown as their
 * command-layer counterparts.
 */
package com.rsa.admin;

import com.rsa.admin.data.SecurityDomainMappingDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.components.ComponentUtils;

public class UpdateISSecurityDomainMappingsCommand extends TargetableCommand {

	private static final long serialVersionUID = -6199420912898258999L;
	/**
	 * GUID string of the identity source whose mappings are replaced.
	 */
	String identitySourceGuid;
	/**
	 * Mappings to store; each needs an RDN string and a security domain GUID.
	 */
	SecurityDomainMappingDTO[] securityDomainMappings;
	
	public void execute() throws InsufficientPrivilegeException , 
			InvalidArgumentException, DataNotFoundException, CommandException, SystemException
	{
			super.execute();
	}

	public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException 
		,InvalidArgumentException, DataNotFoundException, CommandException, SystemException
	{
		super.execute(cmdTarget);
	}

	@Override
	protected void performExecute() throws InsufficientPrivilegeException , 
		InvalidArgumentException, DataNotFoundException, CommandException, SystemException
	{
	    IdentitySourceAdministration identitySourceAdmin = (IdentitySourceAdministration) ComponentUtils.getBean("IdentitySourceAdministration");

	    try {
				GUID idSrcGuid = GUID.parse(this.identitySourceGuid);
				
				// validates every security domain guid before the update
				for(SecurityDomainMappingDTO dto : this.securityDomainMappings) {
					// The parsed value is discarded; the call only makes an unparseable domain
					// GUID throw before updateSecurityDomainMappings runs.
					GUID.parse(dto.getSecDomainGuid());
				}
	
			identitySourceAdmin.updateSecurityDomainMappings(idSrcGuid, this.securityDomainMappings);
			
		} catch (GUID.UnknownGUIDTypeException e) {
			// Covers both the identity source GUID and any domain GUID, with a fixed message and
			// the code INVALID_GUID.
			throw new InvalidArgumentException("Bad GUID.", "INVALID_GUID");
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		}
	}

	@Override
	public void reset() {
		// Clears both inputs so the command can be reused.
		this.securityDomainMappings = null;
		this.identitySourceGuid = null;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// Needs both fields set; any null entry, or an entry lacking its RDN or domain GUID, gives
		// false, while an empty array passes, so [] gives true.
		if(this.identitySourceGuid != null && this.securityDomainMappings != null) {
			for(SecurityDomainMappingDTO dto : this.securityDomainMappings) {
				if(dto == null || dto.getRdnString() == null || dto.getSecDomainGuid() == null) {
					return false;
				}
			}
			return true;
		}
		return false;
		
	}

	public void setIdentitySourceGuid(String identitySourceGuid) {
		this.identitySourceGuid = identitySourceGuid;
	}

	public void setSecurityDomainMappings(
			SecurityDomainMappingDTO[] securityDomainMappings) {
		this.securityDomainMappings = securityDomainMappings;
	}
	
	public String getIdentitySourceGuid() {
		return identitySourceGuid;
	}

	public SecurityDomainMappingDTO[] getSecurityDomainMappings() {
		return securityDomainMappings;
	}
}
