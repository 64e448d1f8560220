/*
 * Computes the response to a PIN-unblock challenge for one token. The caller sets the token serial
 * number and the challenge, and performExecute hands the command to the nested Executive.
 * Executive asks the PinUnblock bean for calculateResponse and writes the result straight into the
 * response field, which getResponse then returns. Failures are logged at error level and rethrown
 * as command-layer or system exceptions.
 */
package com.rsa.authmgr.admin.puk;

import com.rsa.authmgr.internal.admin.puk.PinUnblock;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

public class PinUnblockCommand extends TargetableCommand
{
	private static final TraceLog trace = TraceLog.getTraceLogger(PinUnblockCommand.class);
	
	private static final long serialVersionUID = -4176483048916278120L;
	
	private String tokenSerialNo = null;
	
	private String challenge = null;
	
	/**
	 * Output field: set by Executive.execute, which as a nested class writes the private field
	 * directly instead of calling setResponse.
	 */
	private String response = null;
	
	/**
	 * 
	 * @throws CommandException
	 * @throws SystemException
	 */
	protected void performExecute() throws CommandException, SystemException
	{
		Executive.execute(this);
	}
	
	private static final class Executive {
		
		protected Executive() { }
		
		/**
		 * Log texts are picked by index in execute: 4 for a missing token, 3 for lacking
		 * privilege, 2, 0 and 5 around the serial number and challenge for a bad argument, and 1
		 * for any other failure.
		 */
		private static final String[] logMessages = {decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars(""))
		};
		
		public static void execute(PinUnblockCommand cmd)
				throws CommandException, SystemException
		{
			// The three specific catches must come before the catch of Exception, which would
			// otherwise make them unreachable and fail compilation. That last catch also turns any
			// runtime exception into a SystemException.
			try
			{
				final PinUnblock pinUnblock = ComponentUtils.getBean(PinUnblock.class);

				// The serial number and challenge are passed as stored, including null, and the
				// bean's result replaces any earlier response.
				cmd.response = pinUnblock.calculateResponse(cmd.tokenSerialNo,
						cmd.challenge);
			}
			catch (DataNotFoundException e)
			{
				trace.log(Level.ERROR, new StringBuilder(logMessages[4])
						.append(cmd.tokenSerialNo).toString());
				throw new com.rsa.command.exception.DataNotFoundException(e);
			}
			catch (InsufficientPrivilegeException e)
			{
				trace.log(Level.ERROR, logMessages[3]);
				throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
			}
			catch (InvalidArgumentException e)
			{
				trace.log(Level.ERROR, new StringBuilder(logMessages[2])
						.append(cmd.tokenSerialNo).append(logMessages[0])
						.append(cmd.challenge).append(logMessages[5]).toString());
				throw new com.rsa.command.exception.InvalidArgumentException(e);
			}
			catch (Exception e)
			{
				trace.log(Level.ERROR, logMessages[1]);
				throw new SystemException(e);
			}
		}
		
		/**
		 * First step of decoding a string stored in obfuscated form.
		 */
		private static char[] decodeChars(String s)
		{
			char[] chars = s.toCharArray();
			if (chars.length < 2)
			{
				chars[0] ^= 0x4e;
			}
			return chars;
		}
		
		/**
		 * Second step of decoding a string stored in obfuscated form.
		 */
		private static String decodeString(char[] chars)
		{
			for (int i = 0; i < chars.length; i++)
			{
				int key;
				switch (i % 5)
				{
					case 0:
						key = 53;
						break;
					case 1:
						key = 77;
						break;
					case 2:
						key = 104;
						break;
					case 3:
						key = 127;
						break;
					default:
						key = 78;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars).intern();
		}
		
	}
	
	public void reset()
	{
		// Clears the inputs and the computed response together, so a reused instance cannot return
		// a response from an earlier run.
		tokenSerialNo = null;
		challenge = null;
		response = null;
	}
	
	public String getTokenSerialNo()
	{
		return tokenSerialNo;
	}
	
	public void setTokenSerialNo(String tokenSerialNo)
	{
		this.tokenSerialNo = tokenSerialNo;
	}
	
	public String getChallenge()
	{
		return challenge;
	}
	
	public void setChallenge(String challenge)
	{
		this.challenge = challenge;
	}
	
	public String getResponse()
	{
		return response;
	}
	
	public void setResponse(String response)
	{
		this.response = response;
	}
}
