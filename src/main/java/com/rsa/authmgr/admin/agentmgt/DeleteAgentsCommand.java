package com.rsa.authmgr.admin.agentmgt;

import com.rsa.authmgr.internal.admin.agentmgt.AgentAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

/**
 * Deletes every agent whose GUID string is in agentGuids. The class has both a public static
 * execute and an Executive.execute with the same logic, and performExecute calls only the
 * Executive one.
 */
public final class DeleteAgentsCommand extends TargetableCommand {

	// The serial version UID for this class.
	static final long serialVersionUID = -4832546714720543955L;

	/** String array of agent GUIDs. */
	private String []	agentGuids = null;

	/**
	 * Constructor
	 */
	public DeleteAgentsCommand() {
		// Does Nothing
	}
	
	/**
	 * Constructor
	 * @param argAgentGuids a String array of agent GUIDs to use in the deletion of agents.
	 */
	public DeleteAgentsCommand(String [] argAgentGuids) {
		// The constructor routes through the setter, so the array is stored without being copied.
		setAgentGuids(argAgentGuids);
	}
	
	/**
	 * Executes this command.
	 */
	protected void performExecute() throws InvalidArgumentException,
			InsufficientPrivilegeException, DataNotFoundException,
			ObjectInUseException {
		Executive.execute(this);
	}
	
	/**
	 * Executive method to execute the command.
	 * @param cmd the command.
	 * @throws InvalidArgumentException
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 * @throws ObjectInUseException
	 */
	public static void execute(final DeleteAgentsCommand cmd)
			throws InvalidArgumentException, InsufficientPrivilegeException,
			DataNotFoundException, ObjectInUseException {
		// This public static execute repeats Executive.execute. Changes to one have to be made in
		// the other as well, or direct callers and performExecute will behave differently.
		GUID delKey = null;
		// A null array throws NullPointerException here, because this method does not go through
		// the isReadyToCallExecute check.
		if (cmd.agentGuids.length > 0) {
			try {
				final AgentAdministration agentAdmin = (AgentAdministration) ComponentUtils
						.getBean("AgentAdministration");
				
				// Deletion happens in array order and is not undone on failure. For example, if
				// the second of three GUIDs is invalid, the first agent is already deleted and the
				// third is never attempted.
				for (int index = 0; index < cmd.agentGuids.length; index++) {
					delKey = GUID.parse(cmd.agentGuids[index]); 
					// A null result from parse is treated as bad input and reported as
					// INSUFFICIENT_DATA. An unparseable string is reported as INVALID_GUID
					// instead.
					if(null != delKey) {
						agentAdmin.delete(delKey);
					}
					else {
						throw new InvalidArgumentException(
								"Valid GUID not found.", // backupMessage
								"INSUFFICIENT_DATA",
								new Object[0]
							);
					}
				}
			}
			catch (com.rsa.common.InsufficientPrivilegeException ipe) {
				throw new InsufficientPrivilegeException(ipe);
			}
			catch (com.rsa.common.DataNotFoundException exc) {
				throw new DataNotFoundException(exc);
			}
			catch (GUID.UnknownGUIDTypeException ugex) {
				//Catch the case where the GUID is invalid.
				throw new InvalidArgumentException(
						ugex.getMessage(),
						"INVALID_GUID",
						new Object[0]
						);
			}
			catch (com.rsa.common.ObjectInUseException iex) {
				//Catch object in use.
				throw new ObjectInUseException(iex);
			}
			catch (com.rsa.common.InvalidArgumentException invalidArg) {
				//Catch invalid argument.
				throw new InvalidArgumentException(invalidArg);
			}
		}
		else {
			throw new InvalidArgumentException(
					"No agent GUIDs found to delete.", // backupMessage
					"INSUFFICIENT_DATA",
					new Object[0]
					);
		}
	}

	/**
	 * Specifies whether this command has a return result.
	 * @return boolean
	 */
	protected boolean hasReturnResult() {
		return false;
	}
	
	/**
	 * Check to ensure the attributes necessary to execute this command are populated.
	 * @return true if everything is populated and ready, false otherwise.
	 */
	protected boolean isReadyToCallExecute() {
		// Only null blocks execution. An empty array is rejected later inside execute.
		return (this.agentGuids != null);
	}

	/**
	 * Resets this command. After this call, this command object is intended to be ready for reuse.
	 */
	public void reset() {
		this.agentGuids = null;
	}
	
	/**
	 * Gets the agent guids
	 * @return String[] of agent guids.
	 */
	public String[] getAgentGuids() {
		return agentGuids;
	}

	/**
	 * Sets the agent guids
	 * @param argAgentGuids the String[] of agent guids.
	 */
	public void setAgentGuids(String[] argAgentGuids) {
		this.agentGuids = argAgentGuids;
	}
	
	/**
	 * Inner class to perform the actual work for the command.
	 */
	private static final class Executive { 								

		/**
		* Constructs an <CODE>Executive</CODE> object.
		*/
		protected Executive() {
			// Intentionally does nothing.
		}

		
		public static void execute(final DeleteAgentsCommand cmd)
				throws InvalidArgumentException, InsufficientPrivilegeException,
				DataNotFoundException, ObjectInUseException {
			GUID delKey = null;
			// The caller is expected to have run the isReadyToCallExecute check first, so
			// agentGuids is assumed non-null at this point.
			if (cmd.agentGuids.length > 0) {
				try {
					//Retrieve the bean.
					final AgentAdministration agentAdmin = (AgentAdministration) ComponentUtils
							.getBean("AgentAdministration");
					
					for (int i = 0; i < cmd.agentGuids.length; i++) {
						 delKey = GUID.parse(cmd.agentGuids[i]); 
						if(null != delKey) {
							agentAdmin.delete(delKey);
						}
						else {
							throw new InvalidArgumentException(
									"Valid GUID not found.", // backupMessage
									"INSUFFICIENT_DATA",
									new Object[0]
								);
						}
					}
				}
				catch (com.rsa.common.InsufficientPrivilegeException ipe){
					throw new InsufficientPrivilegeException(ipe);
				}
				catch (com.rsa.common.DataNotFoundException exc) {
					throw new DataNotFoundException(exc);
				}
				catch (GUID.UnknownGUIDTypeException ugex) {
					//Catch the case where the GUID is invalid.
					throw new InvalidArgumentException(
							ugex.getMessage(),
							"INVALID_GUID",
							(Object[]) null
							);
				}
				catch (com.rsa.common.ObjectInUseException iex) {
					//Catch object in use.
					throw new ObjectInUseException(iex);
				}catch (com.rsa.common.InvalidArgumentException argex) {
					//Catch invalid argument.
					throw new InvalidArgumentException(argex);
				}
			}
			else {
				throw new InvalidArgumentException(
						"No agent GUIDs found to delete.", // backupMessage
						"INSUFFICIENT_DATA",
						new Object[0]
						);
			}
		}
	}
}
