/*
 * Asks the Registry bean, fetched by name through ComponentUtils, to confirm cluster information,
 * and rewraps each failure as a command-layer or system exception. The command carries no input
 * and no result, so reset has nothing to clear and hasReturnResult reports false.
 */
package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;

import javax.management.JMException;
import javax.naming.NamingException;

/**
 * Command to refresh the cluster node information through the registry.
 * 
 *
 */
public class RefreshInstanceNodesCommand extends TargetableCommand {
	private static final long serialVersionUID = 5324627639041723652L;

	public RefreshInstanceNodesCommand() {
		
	}

	protected void performExecute() throws CommandException {
		// get a reference to the Registry Bean
		final RegistrationService registry = (RegistrationService) ComponentUtils
				.getBean("Registry");

		// The specific JMX, not-found, duplicate and naming catches must stay ahead of the final
		// Exception catch, which wraps everything else, unchecked exceptions included, with the
		// node update timer message.
		try {
			registry.confirmClusterInfo();
		} catch (JMException jme) {
			throw new SystemException("JMX Problems.", jme);
		} catch (DataNotFoundException dnfe) {
			// Common-layer not-found and duplicate errors become the command-layer types that both
			// execute overloads declare.
			throw new com.rsa.command.exception.DataNotFoundException(dnfe);
		} catch (DuplicateDataException dde) {
			throw new com.rsa.command.exception.DuplicateDataException(dde);
		} catch (NamingException ne) {
			throw new SystemException("JNDI Problem.", ne);
		} catch (Exception e) {
			throw new SystemException("Problem with the node update timer", e);
		}
	}

	protected byte getCmdCategory() {
		return 65;
	}

	public void execute() throws com.rsa.command.exception.DataNotFoundException, com.rsa.command.exception.DuplicateDataException, CommandException {
		super.execute();
	}
	
	public void execute(CommandTarget ct) throws com.rsa.command.exception.DataNotFoundException, com.rsa.command.exception.DuplicateDataException, CommandException {
		super.execute(ct);
	}

	public void reset() {
		
	}
	
	protected boolean hasReturnResult() {
		return false;
	}
}
