/*
 * Asks the token administration bean to replace the token with the given GUID by the next
 * available token, optionally requiring a new PIN, and keeps the replacement for the caller.
 * performExecute hands the command to the nested Executive, which looks up the bean, converts the
 * returned business token into a command DTO, sets a message key from the PIN status and maps
 * business exceptions to command exceptions. copyResult moves every field from an executed
 * instance onto this one, and reset clears all four so the object can be reused. Execution needs a
 * non-empty GUID.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.converter.Converter;
import com.rsa.authmgr.admin.tokenmgt.data.TokenDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenPINStatus;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.lang.StringUtils;

public class ReplaceWithNextAvailableTokenCommand extends TargetableCommand
{
	private static final long serialVersionUID = -520060409L;
	
	private String tknGuid;
	private boolean setNewPin;
	private TokenDTO replacementTkn;
	
	/**
	 * Stays null unless execution sets it, so callers can test for null to see whether a message
	 * applies.
	 */
	private String messageKey = null;
	
	private static final class Executive {
    	
    	/**
    	 * Built once when Executive is first loaded: index 0 is the message key, 1 the bean name,
    	 * 2 the extra argument used when an unknown GUID type is reported.
    	 */
    	private static final String[] encodedStrings = {decodeToString(decodeToChars("")),
                                    					decodeToString(decodeToChars("")),
                                    					decodeToString(decodeToChars(""))};
    	
    	public static void execute(ReplaceWithNextAvailableTokenCommand command)
				throws CommandException, SystemException {
			TokenAdministration tokenAdmin = (TokenAdministration)ComponentUtils.getBean(encodedStrings[1]);
			Token replacementTkn = null;
			// Passed into the replace call, which fills in the status that is read below.
			TokenPINStatus tknPinStatus = new TokenPINStatus();

			try {
				replacementTkn = tokenAdmin.replaceWithNextAvailableToken(command.getTknGuid(), command
						.isSetNewPin(), tknPinStatus);
				// The result is stored before the PIN status is checked, so a DTO is available
				// even when the message key is then set.
				command.setReplacementTkn(Converter.convertBizDTO2CmdDTO(replacementTkn));
	    		
	    		// a failed PIN update is reported through the message key
	    		try
	    		{
		    		// Only status 1 sets the key; any other status leaves messageKey as it was,
		    		// which is null after construction or reset.
		    		if(tknPinStatus.getStatus() == 1)
		    		{
		    			command.messageKey = encodedStrings[0];
		    		}
	    		}
	    		catch(UnexpectedDataStoreException udse)
	    		{
	    			// Rethrowing sends it to the outer catch, which wraps it as a SystemException.
	    			throw udse;
	    		}
			} 
			catch (UnexpectedDataStoreException udse) {
				// Data store failures surface as SystemException rather than one of the command
				// exception types below.
				throw new SystemException(udse);
			} 
			catch (com.rsa.common.DataNotFoundException dnfe) {
				throw new com.rsa.command.exception.DataNotFoundException(dnfe);
			} 
			catch (DuplicateDataException dde) {
				throw new com.rsa.command.exception.DuplicateDataException(dde);
			} 
			catch (InsufficientPrivilegeException ipe) {
				throw new com.rsa.command.exception.InsufficientPrivilegeException(ipe);
			} 
			catch (com.rsa.common.InvalidArgumentException iae) {
				throw new com.rsa.command.exception.InvalidArgumentException(iae);
			} 
			catch (ConcurrentUpdateException cue) {
				throw new com.rsa.command.exception.ConcurrentUpdateException(cue);
			}
			catch (GUID.UnknownGUIDTypeException uge) {
				// Reported as an invalid argument carrying the exception's message, a key and a
				// single null parameter.
				throw new com.rsa.command.exception.InvalidArgumentException(uge.getMessage(), encodedStrings[2], new Object[]{ null });
			}
		}
    	
    	// Helper private methods
    	private static char[] decodeToChars(final String encoded) {
    		// Returns the input's characters; an input shorter than two characters has its first
    		// character XORed with 0x75.
    		char[] chars = encoded.toCharArray();
    		if(chars.length < 2) {
    			chars[0] = (char)(chars[0] ^ 0x75);
    		}
			return chars;
		}
		
		private static String decodeToString(final char[] encodedChars) {
			// Each character is XORed in place with one of five constants chosen by index mod 5,
			// e.g. index 7 gives 7 % 5 = 2 and uses 0x4d; the result is interned.
			for(int i=0, n=encodedChars.length; i<n; i++) {
				switch(i%5) {
					case 0: encodedChars[i] = (char)(encodedChars[i] ^ 0x64); break;
					case 1: encodedChars[i] = (char)(encodedChars[i] ^ 0x75); break;
		            case 2: encodedChars[i] = (char)(encodedChars[i] ^ 0x4d); break;
		            case 3: encodedChars[i] = (char)(encodedChars[i] ^ 0x2d); break;
		            default: encodedChars[i] = (char)(encodedChars[i] ^ 0x75);
				}
			}
			return new String(encodedChars).intern();
		}
    } 

	/**
	 * Leaves the GUID null, so the command is not ready until setTknGuid is called.
	 */
	public ReplaceWithNextAvailableTokenCommand() {
		super();
		tknGuid = null;
		setNewPin = false;
	}

	public ReplaceWithNextAvailableTokenCommand(String tknGuid, boolean setNewPin) {
		super();
		this.tknGuid = tknGuid;
		this.setNewPin = setNewPin;
	}

	@Override
	public void copyResult(TargetableCommand cmd) throws SystemException {

		// The cast throws ClassCastException if cmd is some other command type.
		ReplaceWithNextAvailableTokenCommand tmpCmd = (ReplaceWithNextAvailableTokenCommand)cmd;
		messageKey = ((ReplaceWithNextAvailableTokenCommand)cmd).getMessageKey();
		this.setReplacementTkn(tmpCmd.getReplacementTkn());
		// Inputs are copied too, so this instance ends up matching the executed one field for
		// field.
		this.setSetNewPin(tmpCmd.isSetNewPin());
		this.setTknGuid(tmpCmd.getTknGuid());
	}

	/**
	 * method that is used to determine if the command has a return result
	 */
	@Override
	public boolean hasReturnResult() {
		return true;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// isNotEmpty rejects both null and zero-length GUIDs; setNewPin is not checked because
		// either value is valid.
		return (StringUtils.isNotEmpty(tknGuid));
	}

	@Override
	public void reset() {
		// Clearing messageKey as well keeps a key from an earlier run from showing after reuse.
		replacementTkn = null;
		setNewPin = false;
		tknGuid = null;
		messageKey = null;
	}

	@Override
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	public TokenDTO getReplacementTkn() {
		return replacementTkn;
	}

	public void setReplacementTkn(TokenDTO replacementTkn) {
		this.replacementTkn = replacementTkn;
	}

	public boolean isSetNewPin() {
		return setNewPin;
	}

	public void setSetNewPin(boolean setNewPin) {
		this.setNewPin = setNewPin;
	}

	public String getTknGuid() {
		return tknGuid;
	}

	public void setTknGuid(String tknGuid) {
		this.tknGuid = tknGuid;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}
}
