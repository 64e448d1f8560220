/*
 * Sends an ExportNodeSecretRequest to the agent-administration bean and stores the id that comes
 * back. A caller supplies the request through the constructor or setRequest, and
 * isReadyToCallExecute rejects execution while it is null. performExecute passes the command to
 * the nested Executive, which looks up the bean, calls exportNodeSecret and writes the result's
 * typed GUID into fileId for the caller to read afterwards. Checked exceptions from the common
 * package are rewrapped as the command-package exceptions of the same names, and reset clears both
 * fields so the object can be reused.
 */
package com.rsa.authmgr.admin.agentmgt;

import com.rsa.authmgr.admin.agentmgt.data.ExportNodeSecretRequest;
import com.rsa.authmgr.internal.admin.agentmgt.AgentAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;

public class ExportNodeSecretCommand extends TargetableCommand {
	
	private static final long serialVersionUID = 474904419733072632L;
	
	/**
	 * request is the required input; fileId is an output that Executive fills in after a
	 * successful export.
	 */
	private ExportNodeSecretRequest request;
	private String fileId;




	public ExportNodeSecretCommand()
	{
		request = null;
		fileId = null;
	}
	
	/**
	 * fileId is not assigned here, so it keeps its default null until execution sets it.
	 */
	public ExportNodeSecretCommand(ExportNodeSecretRequest request)
	{
		this.request = request;
	}




	/**
	 * Executive calls this after the export to record the returned id.
	 */
	public void setFileId(String fileId) {		
		this.fileId = fileId;
	}

	public String getFileId() {
		return fileId;
	}

	public void setRequest(ExportNodeSecretRequest request) {
		this.request = request;
	}

	public ExportNodeSecretRequest getRequest() {
		return request;
	}


    @Override
	public void reset()
	{
    	request = null;
    	fileId = null;
	}
	
    
    @Override
	protected boolean isReadyToCallExecute()
	{
        boolean isReady = true;
        
        // Only the request is checked; fileId is an output, so a null value there does not block
        // execution.
        if (request == null)
        {
        	isReady = false;
        }
        
		return isReady;
	}
	

	@Override
	protected void performExecute() throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException, ObjectInUseException, DuplicateDataException 
	{
		Executive.execute(this);
		
	}
	
	
	
	
	
	
	private static final class Executive
	{
		/**
		 * Decoded once, when Executive is first loaded. Entry 0 is the bean name used for the
		 * lookup, and entry 1 is the second argument of the InvalidArgumentException thrown on a
		 * data-store failure.
		 */
		private static final String[] lookupStrings = { decode(prepare("")),
			decode(prepare(""))};
		protected Executive()
		{
		}
	
		public static void execute(ExportNodeSecretCommand command) throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException, ObjectInUseException, DuplicateDataException 
		{
			try
			{
				AgentAdministration agentAdmin = (AgentAdministration) ComponentUtils.getBean(lookupStrings[0]);

				// If exportNodeSecret throws, setFileId is never reached and fileId keeps its
				// previous value.
				command.setFileId(agentAdmin.exportNodeSecret(command.getRequest()).getTypedGuid());
			}
			catch(UnexpectedDataStoreException udse) {
				// A data-store failure is reported as an invalid argument carrying the store's
				// message, not passed through as its own type.
				throw new InvalidArgumentException(udse.getMessage(), lookupStrings[1]);
			} catch (com.rsa.common.InsufficientPrivilegeException insufficientPrivilegeException) {
				throw new InsufficientPrivilegeException(insufficientPrivilegeException);
			} catch (com.rsa.common.DataNotFoundException dataNotFoundException) {
				throw new DataNotFoundException(dataNotFoundException);
			} catch (com.rsa.common.InvalidArgumentException invalidArgumentException) {
				throw new InvalidArgumentException(invalidArgumentException);
			} catch (com.rsa.common.ConcurrentUpdateException concurrentUpdateException) {
				throw new ConcurrentUpdateException(concurrentUpdateException);
			} catch (com.rsa.common.ObjectInUseException objectInUseException) {
				throw new ObjectInUseException(objectInUseException);
			} catch (com.rsa.common.DuplicateDataException duplicateDataException) {
				throw new DuplicateDataException(duplicateDataException);
			}
						
		}

		// Turns the stored text into chars, masking a single char on its own
		private static char[] prepare(String s)
		{
			char[] chars = s.toCharArray();
			if (chars.length < 2)
			{
				// A one-char string is XORed with 6 here, on top of the position key that decode
				// applies later.
				chars[0] ^= 6;
			}
			return chars;
		}

		// Unmasks the chars with a repeating five-value key
		private static String decode(char[] chars)
		{
			for (int i = 0; i < chars.length; i++)
			{
				int key;
				// The key depends on the position modulo 5, so it repeats every five chars; for
				// example, index 7 gives 7 % 5 = 2 and key 91.
				switch (i % 5)
				{
				case 0:
					key = 67;
					break;
				case 1:
					key = 72;
					break;
				case 2:
					key = 91;
					break;
				case 3:
					key = 68;
					break;
				default:
					key = 6;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			// intern returns the pooled canonical instance of the decoded text.
			return new String(chars).intern();
		}
		
	}
}
