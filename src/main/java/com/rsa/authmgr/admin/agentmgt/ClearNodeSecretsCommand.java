package com.rsa.authmgr.admin.agentmgt;

import com.rsa.authmgr.internal.admin.agentmgt.AgentAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

/**
 * Clears the node secret of each agent named by GUID string. Any failure is rethrown as the
 * matching command-layer exception.
 */
public class ClearNodeSecretsCommand extends TargetableCommand {

	// The serial version UID for this class.
	static final long serialVersionUID = -5578308942607563401L;

	/** String array of agent GUIDs. */
	private String []	agentGuids = null;

	/**
	 * Constructor
	 */
	public ClearNodeSecretsCommand() {
		// Does Nothing
	}
	
	/**
	 * Constructor
	 * @param argAgentGuids a String array of agent GUIDs to use in the clearing of node secrets.
	 */
	public ClearNodeSecretsCommand(String [] argAgentGuids) {
		// The array reference is kept as given, not copied. Changing the caller's array later
		// changes what gets processed.
		agentGuids = argAgentGuids;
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
		agentGuids = argAgentGuids;
	}

	/**
	 * Executes this command.
	 */
	protected void performExecute() throws InvalidArgumentException,
			ConcurrentUpdateException, DataNotFoundException,
			DuplicateDataException, InsufficientPrivilegeException,
			ObjectInUseException {
		Executive.execute(this);
	}	
	
	/**
	 * Resets this command. After this call, this command object is intended to be ready for reuse.
	 */
	public void reset() {
		// After reset, isReadyToCallExecute returns false until new GUIDs are set.
		agentGuids = null;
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

		// Only null is rejected here. An empty array passes and is rejected later in
		// Executive.execute with INSUFFICIENT_DATA.
		if(agentGuids == null) {
			return false;
		}
		return true;
	}

	/**
	 * Inner class to perform the actual work for the command.
	 */
	private final static class Executive { 
		/**
		* Constructs an <CODE>Executive</CODE> object.
		*/
		protected Executive() {
			// Intentionally does nothing.
		}

		public static void execute(ClearNodeSecretsCommand cmd)
				throws InvalidArgumentException, ConcurrentUpdateException,
				DataNotFoundException, DuplicateDataException,
				InsufficientPrivilegeException, ObjectInUseException {
			//Gather the GUIDs
			if (cmd.agentGuids.length == 0) {
				// An empty array is rejected before the bean is looked up, so no agent is touched.
				throw new InvalidArgumentException(
						"Insufficient arguments found.", // backupMessage
						"INSUFFICIENT_DATA",
						(Object[]) null
						);
			}
			try {
				final AgentAdministration agentAdmin = (AgentAdministration) ComponentUtils
						.getBean("AgentAdministration");
				GUID parsedGuid = null;
				// GUIDs are handled one at a time in array order. When one fails, the secrets
				// already cleared for earlier entries stay cleared and later entries are skipped.
				for(int index = 0; index < cmd.agentGuids.length; index++){
					// An unparseable string throws UnknownGUIDTypeException, which is mapped to
					// INVALID_GUID below. Unlike the delete command, there is no null check on the
					// parsed value.
					parsedGuid = GUID.parse(cmd.agentGuids[index]);
					agentAdmin.clearNodeSecret(parsedGuid);
				}
			}
			catch (GUID.UnknownGUIDTypeException unknownGUID) {
				//Catch the case where the GUID is invalid.
				throw new InvalidArgumentException(
						unknownGUID.getMessage(),
						"INVALID_GUID",
						new Object[0]
						);
			}
			catch (com.rsa.common.ConcurrentUpdateException concurrent) {
				//Catch concurrent update
				throw new ConcurrentUpdateException(concurrent);
			}
			catch (com.rsa.common.DataNotFoundException dataNotFound) {
				//Catch data not found
				throw new DataNotFoundException(dataNotFound);
			}
			catch (com.rsa.common.DuplicateDataException dup) {
				//Catch the case where duplicate data is found.
				throw new DuplicateDataException(dup);
			}
			catch (com.rsa.common.InsufficientPrivilegeException priv) {
				//Catch insufficient privilege
				throw new InsufficientPrivilegeException(priv);
			}
			catch (com.rsa.common.ObjectInUseException inuse) {
				//Catch object in use
				throw new ObjectInUseException(inuse);
			}catch (com.rsa.common.InvalidArgumentException invalid) {
				//Catch invalid argument
				throw new InvalidArgumentException(invalid);
			}
		}
	}
}
