/*
 * Resolves the parent names of one security domain by passing its GUID string to the
 * SecurityDomainAdministration bean and storing the returned array in parentNames. Callers set
 * securityDomain through the constructor or the setter, then run execute. performExecute parses
 * the string, calls the bean and maps its checked exceptions onto the command-layer exception
 * types. copyResult takes parentNames from another instance of this command.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;

public class GetSecurityDomainParentNamesCommand extends TargetableCommand {

	private String securityDomain;

	private String[] parentNames;
	
	private static final long serialVersionUID = -2319724593817144880L;
	
	public GetSecurityDomainParentNamesCommand() {
	}
	
	public GetSecurityDomainParentNamesCommand(String securityDomain) {	
		this.securityDomain = securityDomain;
	}

	/*
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws DataNotFoundException,
			InvalidArgumentException {
		SecurityDomainAdministration secAdmin = (SecurityDomainAdministration) ComponentUtils
				.getBean("SecurityDomainAdministration");
		try {
			// GUID.parse runs inside the try, so a string of an unknown GUID type is reported as
			// InvalidArgumentException with code INVALID_GUID instead of escaping as
			// GUID.UnknownGUIDTypeException.
			parentNames = secAdmin.getParentNames(GUID.parse(securityDomain));
		} catch (com.rsa.common.DataNotFoundException e) {
		    throw new DataNotFoundException(e);   
		} catch (com.rsa.common.InvalidArgumentException e) {
		    throw new InvalidArgumentException(e);   
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException("Invalid GUID.", "INVALID_GUID");
		}
	}

	/*
	 * @see com.rsa.command.Command#execute()
	 */
	public void execute() throws DataNotFoundException,
			InvalidArgumentException, CommandException, SystemException {
		super.execute();
	}

	/*
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
	public void execute(CommandTarget target) throws DataNotFoundException,
			InvalidArgumentException, CommandException, SystemException {
		super.execute(target);
	}

	public String getSecurityDomain() {
		return securityDomain;
	}

	public void setSecurityDomain(String securityDomain) {
		this.securityDomain = securityDomain;
	}

	public String[] getParentNames() {
		return parentNames;
	}

	public void setParentNames(String[] parentNames) {
		this.parentNames = parentNames;
	}

	protected byte getCmdCategory() {
		return 66;
	}

	protected byte getTxOption() {
		return 0;
	}

	/*
	 * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
	 */
	protected boolean isReadyToCallExecute() {
		// Only the input is checked here, because parentNames is filled by performExecute and may
		// still be null at this point.
		return (securityDomain != null);
	}

	/*
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	protected void copyResult(TargetableCommand originCommand)
			throws SystemException {
		// Assigns the origin command's array reference, so both instances share one array
		// afterwards.
		parentNames = ((GetSecurityDomainParentNamesCommand) originCommand).parentNames;
	}

	public void reset() {
		// Clears both the input and the result, so a reused instance reports not ready until
		// securityDomain is set again.
		securityDomain = null;
		parentNames = null;
	}
}
