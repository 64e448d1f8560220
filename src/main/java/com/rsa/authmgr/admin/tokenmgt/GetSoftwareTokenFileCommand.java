package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenExporter;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Get the content of a token file
 *
 */
public class GetSoftwareTokenFileCommand extends TargetableCommand {

    /**
     * Serial ID
     */
    private static final long serialVersionUID = 2317556615732430947L;

    /**
     * The token file GUID to get the content
     */
    private String fileId;
    
    /**
     * The content
     */
    private byte[] fileContent;


      

    /**
     * Constructor with file ID
     * @param fileId the token file ID to get content
     */
    public GetSoftwareTokenFileCommand(String fileId){
        this.fileId = fileId;
    }

    /**
     * Default constructor
     */
    public GetSoftwareTokenFileCommand(){      
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    @Override
    protected byte getTxOption() {
        return 0;
    }

    /**
     * Gets the content of the token file 
     * @return token file content 
     */
    public byte[] getFileContent(){
        return this.fileContent;
    }

    /**
     * Sets the content of the token file 
     * @param fileContent content to be set
     */
    public void setFileContent(byte[] fileContent){
        this.fileContent = fileContent;
    }
/**
     * Execute API Command. Gets the content of the token file with the
     * file ID of this command.
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {
    	Executive.execute(this);
    }

    @Override
    public void reset(){
        fileId = null;
        fileContent = null;
    }

    @Override
    protected boolean isReadyToCallExecute(){
        // Both null and "" count as no file id.
        return !StringUtils.isEmpty(fileId);
    }

    @Override
    protected void copyResult(TargetableCommand cmd){        
        // Only fileContent is taken from the executed copy. This command's fileId stays as the
        // caller set it.
        GetSoftwareTokenFileCommand cmdCopy = (GetSoftwareTokenFileCommand)cmd;
        fileContent = cmdCopy.getFileContent();
    }

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	
	/**
	 * Executor for the command execution
	 */
	private static final class Executive {
		/**
		 * Message key
		 */
		private static final String messageKey = xorDecode(toXorChars(""));
		
		/**
		 * Do the work
		 * @param cmd the command with fileId 
		 * @throws CommandException for logical errors
		 * @throws SystemException for system errors
		 */
		public static void execute(GetSoftwareTokenFileCommand cmd) throws CommandException, SystemException {
	        // The file id must parse as a GUID. Otherwise an InvalidArgumentException is thrown
	        // with the parse error's message, messageKey and no arguments.
	        SoftTokenExporter exporter = ComponentUtils.getBean(SoftTokenExporter.class);
	        try{
	        	cmd.fileContent = exporter.getSoftTokenFile(GUID.parse(cmd.getFileId())).getFileContent().getContent();	        	
	        }catch(DataNotFoundException e){
	        	// Library exceptions are rewrapped as the command-layer exceptions of the same
	        	// name.
	        	throw new com.rsa.command.exception.DataNotFoundException(e);	        	
	        }catch(InvalidArgumentException e){
	        	throw new com.rsa.command.exception.InvalidArgumentException(e);	        	
	        }catch(GUID.UnknownGUIDTypeException e){
	        	throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(), messageKey, null);	        	
	        }catch(InsufficientPrivilegeException e){
	        	throw new com.rsa.command.exception.InsufficientPrivilegeException(e);	        	
	        }
		}

		// Decoding of the obfuscated message keys
		private static char[] toXorChars(String s) {
			char[] chars = s.toCharArray();
			// Only a one-character string gets the extra XOR with 0x33 before decoding.
			if (chars.length < 2) {
				chars[0] = (char) (chars[0] ^ 0x33);
			}
			return chars;
		}

		private static String xorDecode(char[] chars) {
			for (int i = 0, len = chars.length; i < len; i++) {
				int m;
				// The key repeats every five characters. For example, index 6 uses 126 because 6 %
				// 5 = 1.
				switch (i % 5) {
					case 0: m = 87; break;
					case 1: m = 126; break;
					case 2: m = 126; break;
					case 3: m = 102; break;
					default: m = 51; break;
				}
				chars[i] = (char) (chars[i] ^ m);
			}
			return new String(chars).intern();
		}
	}
}
