/*
 * Resynchronizes a token, found by serial number, using two tokencodes, and reports nothing back
 * to the caller. performExecute delegates to the nested Executive, which looks up the token
 * administration bean, calls its resync with the current time and translates each business
 * exception into the same-named command exception. Execution is blocked until all three strings
 * are non-null and non-empty; reset nulls them.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.Date;

/**
 * Resynchronizes a token with the given pair of tokencodes.
 */
public final class ResynchronizeTokenCommand extends TargetableCommand {

	static final long serialVersionUID = 8696762805617031272L;

	/**
	 * Read directly by Executive through field access, which Java allows because Executive is
	 * nested in this class.
	 */
	private String tokenSerial;
	private String firstTokencode;
    private String secondTokencode;
	
	private final static class Executive
	{
		/**
		 * Name of the token administration bean.
		 */
		private final static String beanName = decodeToString(decodeToChars(""));
		
		public static void execute(final ResynchronizeTokenCommand command) throws CommandException, SystemException, InvalidArgumentException, 
			InsufficientPrivilegeException, DataNotFoundException, DuplicateDataException, ConcurrentUpdateException, 
			ObjectInUseException
		{
			// The timestamp is taken when execution runs, not when the command is built.
			final Date date = new Date();
			TokenAdministration tokenAdminBean = (TokenAdministration)ComponentUtils.getBean(beanName);
			try
			{
				tokenAdminBean.reSyncToken(command.tokenSerial, command.firstTokencode, command.secondTokencode, date);
			}
			catch(com.rsa.common.DuplicateDataException dde)
			{
				// Each catch wraps the com.rsa.common exception in the command exception of the
				// same name; SystemException from the call passes through unchanged.
				throw new DuplicateDataException(dde);
			}
			catch(com.rsa.common.InsufficientPrivilegeException ipe)
			{
				throw new InsufficientPrivilegeException(ipe);				
			}
			catch(com.rsa.common.InvalidArgumentException iae)
			{
				throw new InvalidArgumentException(iae);					
			}
			catch(com.rsa.common.DataNotFoundException dnfe)
			{
				throw new DataNotFoundException(dnfe);					
			}
			catch(com.rsa.common.ConcurrentUpdateException cue)
			{
				throw new ConcurrentUpdateException(cue);					
			}
			catch(com.rsa.common.ObjectInUseException oiue)
			{
				throw new ObjectInUseException(oiue);					
			}
    	}
		// Helper private methods
    	private static char[] decodeToChars(final String encoded) {
    		// Returns the input's characters; an input shorter than two characters has its first
    		// character XORed with 0x2d.
    		char[] chars = encoded.toCharArray();
    		if(chars.length < 2) {
    			chars[0] = (char)(chars[0] ^ 0x2d);
    		}
			return chars;
		}
		
		private static String decodeToString(final char[] encodedChars) {
			// Same scheme as elsewhere with its own constants: index mod 5 picks the XOR value,
			// e.g. index 3 uses 0x6b; the result is interned.
			for(int i=0, n=encodedChars.length; i<n; i++) {
				switch(i%5) {
				case 0: encodedChars[i] = (char)(encodedChars[i] ^ 0x7e); break;
				case 1: encodedChars[i] = (char)(encodedChars[i] ^ 0x2e); break;
	            case 2: encodedChars[i] = (char)(encodedChars[i] ^ 0x7f); break;
	            case 3: encodedChars[i] = (char)(encodedChars[i] ^ 0x6b); break;
	            default: encodedChars[i] = (char)(encodedChars[i] ^ 0x2d);
				}
			}
			return new String(encodedChars).intern();
		}
	}
	
	/**
	 * Leaves all three inputs null, so the setters must be called before the command is ready.
	 */
	public ResynchronizeTokenCommand() {
	}

	public ResynchronizeTokenCommand(String tokenSerialNum, String firstTokencode, String secondTokencode) {
		this.tokenSerial = tokenSerialNum;
		this.firstTokencode = firstTokencode;
		this.secondTokencode = secondTokencode;
	}

	@Override
	public void reset() {
		tokenSerial = null;
		firstTokencode = null;
		secondTokencode = null;
	}

	/**
	 * method that is used to determine if the command has a return result
	 */
	@Override
	protected boolean hasReturnResult() {
		// Execution produces nothing for the caller to read back, and this class has no copyResult
		// override.
		return false;
	}

	/**
	 * determines if this command is ready to execute
	 */
	@Override
    protected boolean isReadyToCallExecute()
    {
        // The null checks come first so the length calls cannot throw; a serial with a zero-length
        // first tokencode returns false.
        if(tokenSerial != null && secondTokencode != null && firstTokencode != null)
        {
        	if(tokenSerial.length() != 0 && secondTokencode.length() != 0 && firstTokencode.length() != 0)
        	{
        		return true;
        	}
        	else
        	{
        		return false;
        	}
        }
        else
        {
            return false;
        }
    }

	@Override
	protected void performExecute() throws CommandException, SystemException, InvalidArgumentException, 
		InsufficientPrivilegeException, DataNotFoundException, DuplicateDataException, ConcurrentUpdateException, 
		ObjectInUseException 
	{	
		Executive.execute(this);
	}

	public String getFirstTokencode() {
		return firstTokencode;
	}

	public void setFirstTokencode(String firstTokencode) {
		this.firstTokencode = firstTokencode;
	}

	public String getSecondTokencode() {
		return secondTokencode;
	}

	public void setSecondTokencode(String secondTokencode) {
		this.secondTokencode = secondTokencode;
	}

	/**
	 * The property is exposed as tokenSerialNum although the field is tokenSerial.
	 */
	public String getTokenSerialNum() {
		return tokenSerial;
	}

	public void setTokenSerialNum(String tokenSerial) {
		this.tokenSerial = tokenSerial;
	}

}
