package com.rsa.admin.util;

import com.rsa.admin.SearchSecurityDomainCommand;
import com.rsa.admin.data.SecurityDomainDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.search.Filter;

/**
 * Helpers for locating security domains through SearchSecurityDomainCommand.
 */
public class SecurityDomainUtils {
	
	/**
	 * Returns the default security domain
	 * @return the default security domain
	 * @throws InsufficientPrivilegeException 
	 * @throws DataNotFoundException 
	 * @throws InvalidArgumentException 
	 * @throws CommandException 
	 */
	public static SecurityDomainDTO getDefaultSecurityDomain() 
		throws InvalidArgumentException, DataNotFoundException, 
			InsufficientPrivilegeException, CommandException{
		
		return getDefaultSecurityDomain(null);
	}
	
	/**
	 * Returns the default security domain
	 * - It knows the name of the default security domain
	 * 
	 * @param target the command target
	 * @return the default security domain
	 * @throws InvalidArgumentException 
	 * @throws DataNotFoundException 
	 * @throws InsufficientPrivilegeException if no default security domain is found
	 * @throws CommandException 
	 */
	public static SecurityDomainDTO getDefaultSecurityDomain(CommandTarget target) 
		throws InvalidArgumentException, DataNotFoundException, 
			InsufficientPrivilegeException, CommandException {
        SearchSecurityDomainCommand ssdc = new SearchSecurityDomainCommand();
		// The default domain is found by the fixed name SystemDomain, and at most one match is
		// requested.
		ssdc.setFilter(Filter.equal("name", "SystemDomain"));
		ssdc.setLimit(1);		
		ssdc.execute(target);
		SecurityDomainDTO[] sds = ssdc.getSecurityDomains();

		// An empty or null result is reported as InsufficientPrivilegeException rather than as a
		// not-found error.
		if(sds != null && sds.length > 0)
			return sds[0];
		else
			throw new InsufficientPrivilegeException();		
	}
}
