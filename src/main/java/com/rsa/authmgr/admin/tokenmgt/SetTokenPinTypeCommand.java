package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command for setting the token Pin Type.
 *
 */
public class SetTokenPinTypeCommand extends TargetableCommand {

	private static final long serialVersionUID = 4432335129405308826L;

	private String[] tokenGuids = null;

	/**
	 * -1 marks the PIN type as unset. isReadyToCallExecute treats it as missing, so -1 can never
	 * be applied as a real type.
	 */
	private int pinType = -1;

	/**
	 * Constructor to initialize the token guids and pinType.
	 *
	 * @param tokenGuids strings representing token guids.
	 * @param pinType the pinType to set on the tokens.
	 */

	public SetTokenPinTypeCommand(String[] tokenGuids, int pinType) {
		this.tokenGuids = tokenGuids;
		this.pinType = pinType;
	}

	/**
	 * Default Constructor.
	 */
	public SetTokenPinTypeCommand() {
	}

	/**
	 * @return	returns the token guids.
	 */
	public String[] getTokenGuids() {
		return tokenGuids;
	}

	/**
	 * @param tokenGuids strings representing token guids.
	 */
	public void setTokenGuids(String[] tokenGuids) {
		this.tokenGuids = tokenGuids;
	}

	/**
	 * Executes the command through the Executive.
	 */
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	/**
	 * Resets the state of the object.
	 */
	public void reset() {
		tokenGuids = null;
		pinType = -1;
	}

	/**
	* whether anything will be saved at the end of the execute
	*
	* @return boolean
	*/
	protected boolean hasReturnResult() {
		// No result is copied back, because this command only changes token state.
		return false;
	}

	/**
	 * Determines whether all required properties and arguments have been set.
	 *
	 * @return true if the command is ready to have performExecute called on it
	 */
	protected boolean isReadyToCallExecute() {
		// An empty array still passes this check. Execute rejects it later.
		if ((tokenGuids == null) || (pinType == -1))
			return false;
		else
			return true;
	}

	/**
	 * Getter for property pinType.
	 *
	 * @return Value of property pinType.
	 */
	public int getPinType() {
		return this.pinType;
	}

	/**
	 * Setter for property pinType.
	 *
	 * @param pinType
	 */
	public void setPinType(int pinType) {
		this.pinType = pinType;
	}

	/**
	 * This class is used to carry out the execution behavior of the
	 * SetTokenPinTypeCommand class.
	 */
	private static final class Executive {
		public static void execute(SetTokenPinTypeCommand cmd)
			throws CommandException, SystemException {

			TokenAdministration tokenAdmin =
				(TokenAdministration) ComponentUtils.getBean("TokenAdministration");
			// idx is declared outside the loop so the GUID parse handler can report which entry
			// failed.
			int idx = 0;

			try {
				if((cmd.tokenGuids == null)||(cmd.tokenGuids.length == 0)){
					throw new InvalidArgumentException ("Token GUID is null",
							"TOKENMGT_INVALID_GUID");
				} else {
					// Entries are parsed and applied one at a time with no rollback. If entry 2 of
					// 3 is empty or malformed, entry 0 has already been updated and later entries
					// are not attempted.
					for(idx=0;idx<cmd.tokenGuids.length;idx++){
						if (cmd.tokenGuids[idx] == null
								|| cmd.tokenGuids[idx].length() == 0) {
							throw new InvalidArgumentException (
									"Token GUID is null",
									"TOKENMGT_INVALID_GUID");
						} else {
							tokenAdmin.setPinType(GUID.parse(cmd.tokenGuids[idx]), cmd.pinType);
						}
					}
				}
			} catch (GUID.UnknownGUIDTypeException ex) {
				// exArgs carries the rejected GUID text and its zero-based position. For example,
				// a bad third entry gives index "2".
				String[] exArgs = new String[] {
						cmd.tokenGuids[idx], String.valueOf(idx) };
				throw new com.rsa.command.exception.InvalidArgumentException(
						"Invalid Token GUID", "TOKENMGT_INVALID_TOKEN_GUID",
						(Object[]) exArgs);
			} catch (InsufficientPrivilegeException ex) {
				throw new com.rsa.command.exception.InsufficientPrivilegeException(
						ex);
			} catch (DataNotFoundException ex) {
				throw new com.rsa.command.exception.DataNotFoundException(ex);
			} catch (ConcurrentUpdateException cue) {
				throw new com.rsa.command.exception.ConcurrentUpdateException(
						cue);
			} catch (InvalidArgumentException e1) {
				throw new com.rsa.command.exception.InvalidArgumentException(e1);
			}
		}

	}
}
