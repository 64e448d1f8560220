/*
 * Sends token file text, its password, an overwrite flag and a security domain GUID string to a
 * server-side importer, and keeps the import result. The nested Executive looks up a
 * SynchronousImporter component, parses the domain GUID and rejects a null file. It then checks
 * the domain through a SecurityDomainAdministration lookup, calls importToken and stores the
 * returned ImportTokenInfoDTO on the command. Library exceptions are mapped onto the
 * command-package exceptions of the same kind, and hasReturnResult reports that the command
 * carries a result.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.data.ImportTokenInfoDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.SynchronousImporter;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Passes a token file to the server to be imported into a security domain.
 *
 *
 */
public final class ImportTokensCommand extends TargetableCommand {

	static final long serialVersionUID = 8696762806617031272L;

    /**
	 * File content
	 */
	private String fileContent;

	/**
	 * Password to unlock the file
	 */
	private String filePasswd;

	/**
	 * Overwrite flag passed to the importer
	 */
	private boolean overwriteFlag;

	/**
	 * Token import operation result DTO
	 */
	private ImportTokenInfoDTO tokenImportDTO = null;
	
	/**
	 * Kept as text and parsed with GUID.parse2 only at execute time, so a malformed value is
	 * reported then, not when it is set.
	 */
	private String securityDomain;
    
    /**
     * Public constructor
     */
    public ImportTokensCommand(){
        
    }

    /**
     * Constructor
     * @param fileContent
     * @param filePasswd
     * @param overwriteFlag
     * @param securityDomain
     */
    public ImportTokensCommand(String fileContent, String filePasswd, 
    	boolean overwriteFlag, String securityDomain){
    	// Values are stored as given, with nothing checked until execute, where a null fileContent
    	// is rejected.
    	this.fileContent = fileContent;
    	this.filePasswd = filePasswd;
    	this.overwriteFlag = overwriteFlag;
    	this.securityDomain = securityDomain;
    }

    /**
     * Import tokens into the target security domain. The result is available
     * from {@link #getTokenImportDTO()}.
     *
     * @throws CommandException  InsufficientPrivilege
     * @throws SystemException
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     */
    @Override
    protected void performExecute()  throws CommandException, SystemException, InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException {
    	Executive.execute(this);
    }
    
    @Override
    protected boolean hasReturnResult() {
        // Returning true marks this command as carrying a result, which is read through
        // getTokenImportDTO after execution.
        return true;
    }

    @Override
    public void reset(){
    	// All five fields return to their initial values, so a reused command needs every input
    	// set again, and the last import result is gone.
    	fileContent = null;
    	filePasswd = null;
    	overwriteFlag = false;
        tokenImportDTO = null;
        securityDomain = null;
    }

	public String getFileContent() {
		return fileContent;
	}

	public void setFileContent(String fileContent) {
		this.fileContent = fileContent;
	}

	public String getFilePasswd() {
		return filePasswd;
	}

	public void setFilePasswd(String filePasswd) {
		this.filePasswd = filePasswd;
	}

	public boolean isOverwriteFlag() {
		return overwriteFlag;
	}

	public void setOverwriteFlag(boolean overwriteFlag) {
		this.overwriteFlag = overwriteFlag;
	}

	public ImportTokenInfoDTO getTokenImportDTO() {
		return tokenImportDTO;
	}

	public void setTokenImportDTO(ImportTokenInfoDTO tokenImportDTO) {
		this.tokenImportDTO = tokenImportDTO;
	}

	public String getSecurityDomain() {
		return securityDomain;
	}

	public void setSecurityDomain(String securityDomain) {
		this.securityDomain = securityDomain;
	}
	
	/**
	 * Executive for the work
	 */
	private static final class Executive {
		/**
		 * Cached messages
		 */
		private static final String[] messageKeys = new String[]{
			xorDecode(toXorChars("")), 
			xorDecode(toXorChars("")), 
			xorDecode(toXorChars("")), 
			xorDecode(toXorChars("")), 
			xorDecode(toXorChars("")), 
			xorDecode(toXorChars(""))
		};
		
		/**
		 * Execute
		 * @param cmd the command
		 * @throws CommandException
		 * @throws SystemException
		 * @throws InvalidArgumentException
		 * @throws InsufficientPrivilegeException
		 * @throws DataNotFoundException
		 */
		public static void execute(ImportTokensCommand cmd) throws CommandException, SystemException, 
					InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException {
    		SynchronousImporter syncImporter = (SynchronousImporter)ComponentUtils.getBean(messageKeys[2]);
    		try{
    			// The GUID is parsed before the null check on fileContent, so a bad domain string
    			// is reported even when the file is also missing.
    			GUID secDomGuid = GUID.parse2(cmd.securityDomain);
    			// The local starts out holding the file content and is reassigned below to the
    			// domain administration component; only that later value is used.
    			Object secDomAdmin = cmd.fileContent;
		        if ( cmd.fileContent == null ) {
		            // This is thrown inside the try, so the catch below rewraps it as the
		            // command-package InvalidArgumentException like any other argument error.
		            throw new com.rsa.common.InvalidArgumentException(messageKeys[3], messageKeys[1]);
		        }

		        // The domain lookup runs before importToken and its return value is not used; if
		        // it throws one of the caught exception types, the import never starts and the
		        // error is mapped below.
		        secDomAdmin = ComponentUtils.getBean(messageKeys[5]);
		        ((SecurityDomainAdministration) secDomAdmin).trustedLookup(secDomGuid);

			cmd.tokenImportDTO = syncImporter.importToken(cmd.fileContent, 
					cmd.filePasswd, cmd.overwriteFlag, secDomGuid);
    		}catch(com.rsa.common.InvalidArgumentException e){
    			throw new InvalidArgumentException(e);    			
    		}catch(com.rsa.common.InsufficientPrivilegeException e){
    			throw new InsufficientPrivilegeException(e);    			
    		}catch(GUID.UnknownGUIDTypeException e){
    			// The UnknownGUIDTypeException is neither chained nor has its message kept; the
    			// new exception carries only the first and fifth keys and a null argument array.
    			throw new InvalidArgumentException(messageKeys[0], messageKeys[4], null);    			
    		}catch(com.rsa.common.DataNotFoundException e){
    			throw new DataNotFoundException(e);    			
    		}
		}

		// Decoding of the obfuscated message keys
		private static char[] toXorChars(String s) {
			// A one-character key has its char XORed with 0x77 here, before xorDecode applies mask
			// 9 at index 0; longer keys are unchanged here.
			char[] chars = s.toCharArray();
			if (chars.length < 2) {
				chars[0] = (char) (chars[0] ^ 0x77);
			}
			return chars;
		}

		/**
		 * Each char is XORed in place with a mask picked by its index modulo 5: index 4 takes the
		 * default 119, and index 5 wraps back to 9. The result is interned, so equal keys share
		 * one String.
		 */
		private static String xorDecode(char[] chars) {
			for (int i = 0, len = chars.length; i < len; i++) {
				int m;
				switch (i % 5) {
					case 0: m = 9; break;
					case 1: m = 37; break;
					case 2: m = 107; break;
					case 3: m = 20; break;
					default: m = 119; break;
				}
				chars[i] = (char) (chars[i] ^ m);
			}
			return new String(chars).intern();
		}
	}
}
