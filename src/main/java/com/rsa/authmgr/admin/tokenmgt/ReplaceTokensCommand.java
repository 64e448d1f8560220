package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.data.ReplaceTokenDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenPINStatus;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;

/**
 * This class represents a 'Replace Token' command.
 */
public class ReplaceTokensCommand extends TargetableCommand {

	private static final long serialVersionUID = 20060408L;

	private ReplaceTokenDTO[] repTknDTO = null;

	private boolean setNewPin;

	private String messageKey = null;

	/**
	 * Default Constructor.
	 */
	public ReplaceTokensCommand() {
		this.repTknDTO = null;
		this.setNewPin = false;
	}

	/**
	 * Initialized Constructor.
	 * @param repTknDTO ReplaceTokenDTO
	 * @param setNewPin boolean
	 */
	public ReplaceTokensCommand(ReplaceTokenDTO[] repTknDTO, boolean setNewPin) {
		this.repTknDTO = repTknDTO;
		this.setNewPin = setNewPin;
	}

	/**
	 * Copy the result object
	 * @param tc TargetableCommand
	 * @throws SystemException If any internal exception occurs
	 */
	public void copyResult(TargetableCommand tc) throws SystemException {
		// The cast assumes the result command is a ReplaceTokensCommand; any other type raises
		// ClassCastException.
		ReplaceTokensCommand cmd = (ReplaceTokensCommand) tc;
		// Copying messageKey here is what carries the incompatible-PIN notice back to the caller.
		this.messageKey = cmd.getMessageKey();
		this.repTknDTO = cmd.getRepTknDTO();
		this.setNewPin = cmd.isSetNewPin();
	}

	/**
	 * Executes the command through the Executive.
	 *
	 * @throws CommandException Any exception with the proper context
	 * @throws SystemException If any uncaught exception occurs
	 */
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	/**
	 * Reset the command properties
	 */
	public void reset() {
		this.repTknDTO = null;
		this.setNewPin = false;
	}

	/**
	 * whether anything will be saved at the end of the execute
	 *
	 * @return boolean
	 */
	protected boolean hasReturnResult() {
		// Returning true makes copyResult run, so messageKey and the DTOs are returned to the
		// caller.
		return true;
	}

	/**
	 * @return repTknDTO object
	 */
	public ReplaceTokenDTO[] getRepTknDTO() {
		return this.repTknDTO;
	}

	/**
	 * This method/property set the ReplaceTokenDTO.
	 * @param repTknDTO replacementTokenDTO to set
	 */
	public void setRepTknDTO(ReplaceTokenDTO[] repTknDTO) {
		this.repTknDTO = repTknDTO;
	}

	/**
	 * Getter for property setNewPin.
	 *
	 * @return Value of property setNewPin.
	 */
	public boolean isSetNewPin() {
		return this.setNewPin;
	}

	/**
	 * Setter for property setNewPin.
	 *
	 * @param setNewPin New value of property setNewPin.
	 */
	public void setSetNewPin(boolean setNewPin) {
		this.setNewPin = setNewPin;
	}
	
	public String getMessageKey() {
		return messageKey;
	}

	/**
	 * This class is used to carry out the execution behavior of the
	 * ReplaceTokensCommand class.
	 */
	private static final class Executive {
	/**
	 * Role execution for ReplaceTokensCommand. Validates the replacement
	 * DTOs and replaces the tokens through the token administration.
	 *
	 * @exception CommandException Thrown if there is a problem
	 * 		executing the command.
	 * @exception SystemException Thrown if there is a problem
	 * 		executing the command.
	 */
		public static void execute(ReplaceTokensCommand cmd)
			throws CommandException, SystemException {
			
			// The lookup runs outside the try block, so a failure to obtain the bean is not
			// translated into a command exception below.
			TokenAdministration tknAdmin =
				(TokenAdministration) ComponentUtils.getBean("TokenAdministration");
			TokenPINStatus status = new TokenPINStatus();
			ReplaceTokenDTO[] replaceTokenDTO = cmd.getRepTknDTO();
			try {
				// A null array and a null element are rejected with the same message. Both are
				// raised inside the try block, so they leave as the command-layer
				// InvalidArgumentException.
				if (replaceTokenDTO == null) {
					throw new InvalidArgumentException("Replacement Token DTO is Null",
							"Replacement token DTO is null");
				}
				// Every element is checked before replaceTokens is called, so one null entry stops
				// the whole batch before any token is replaced.
				for (int i = 0; i < replaceTokenDTO.length; i++) {
					if (replaceTokenDTO[i] == null) {
						throw new InvalidArgumentException(
								"Replacement Token DTO is Null",
								"Replacement token DTO is null");
					}
				}
				// The status object is filled in by replaceTokens. It is only read after the call
				// returns normally.
				tknAdmin.replaceTokens(cmd.getRepTknDTO(), cmd.isSetNewPin(), status);
				// status 1: the PIN is incompatible with the replacement token
				if(status.getStatus() == 1) {
					// messageKey is set only for status 1 and is otherwise left as it was. reset()
					// does not clear it, so a reused command can keep an earlier key.
					cmd.messageKey = "TOKENMGT_TOKEN_INCOMPATIBLE_PIN";
				}
			} catch (DataNotFoundException e) {
				throw new com.rsa.command.exception.DataNotFoundException(e);
			} catch (DuplicateDataException e) {
				throw new com.rsa.command.exception.DuplicateDataException(e);
			} catch (InsufficientPrivilegeException e) {
				throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
			} catch (InvalidArgumentException e) {
				throw new com.rsa.command.exception.InvalidArgumentException(e);
			} catch (ConcurrentUpdateException e) {
				throw new com.rsa.command.exception.ConcurrentUpdateException(e);
			} catch (UnexpectedDataStoreException e) {
				// A data-store failure is reported as a SystemException rather than a command
				// exception.
				throw new SystemException(e);
			}
		}
	}
}
