package com.rsa.security.keymanager;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.keymanager.ManagedKey;

import java.util.Arrays;

/**
 * Fetches a key by name and, optionally, by version.
 * 
 */
public final class GetKeyCommand extends TargetableCommand {
    
    /**
     * Constructor.
     */
    public GetKeyCommand(){
    }

    /**
     * Sets the fetched key.
     */
    public void setKey(ManagedKeyDTO key) {
        this.key = key;
    }
    /**
     * Gets the fetched key.
     */
    public ManagedKeyDTO getKey() {
        return key;
    }
    
    /**
     * Sets the key name.
     */
    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }
    /**
     * Gets the key name.
     */
    public String getKeyName(){
        return keyName;
    }
    
    /**
     * Sets the fetched key's password.
     */
    public void setKeyPassword(byte[] keyPassword) {
        this.keyPassword = keyPassword;
    }
    /**
     * Gets the fetched key's password.
     */
    public byte[] getKeyPassword() {
        return keyPassword;
    }
    
    /**
     * Set the version string for the key, as a typed GUID.
     * @param version Version of key.
     */
    public void setKeyVersion(String version) {
      keyVersion = version;
    }
    
    /** Gets the key version string. */
    public String getKeyVersion() {
      return keyVersion;
    }
    
    /** @see com.rsa.command.TargetableCommand#isReadyToCallExecute() */
    protected boolean isReadyToCallExecute() {
        // Only the name is required; a null version fetches without naming a version, and a null
        // password is passed through as is.
        if (keyName == null) {
            return false;
        } else {
            return true;
        }
    }

    /** @see com.rsa.command.Command#execute()
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws KeyNotFoundException
     * @throws KeyPasswordCheckException
     * @throws SystemException
     */
    public void execute() throws KeyPasswordCheckException, KeyNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
        super.execute();
    }
    /** @see com.rsa.command.Command#execute(com.rsa.command.CommandTarget)
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws KeyNotFoundException
     * @throws KeyPasswordCheckException
     * @throws SystemException
     */
    public void execute(CommandTarget cmdTarget) throws KeyPasswordCheckException, KeyNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException{
        super.execute(cmdTarget);
    }

    /**
     * Zeroes the password array in place before dropping it, so a caller's array passed through
     * setKeyPassword is also cleared.
     */
    public void reset() {
        this.keyName    = null;
        this.keyVersion = null;
        this.key        = null;
        if(this.keyPassword != null) {
            Arrays.fill(this.keyPassword, (byte)0);
            this.keyPassword = null;
        }
    }
    
    /**
     * Transaction option 0 here differs from the 1 that the search and synchronize commands use.
     */
    protected byte getTxOption() {
        return 0;
    }

    protected byte getCmdCategory()
	{
		return 66;
	}

    /*
     * Create the return result for this command. Note the return from
     * this command has results!
     */
    protected void copyResult(TargetableCommand cmd) {
        // Only the fetched key is copied; the executed command has already been reset, so its
        // password is gone.
        GetKeyCommand rtn = (GetKeyCommand)cmd;
        this.key = rtn.getKey();
    }

    /*
     * Indicates that this command contains
     * results for the caller. Returns true.
     */
    protected boolean hasReturnResult() {
        return true;
    }

    /*
     * Execution.
     */
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    private ManagedKeyDTO key     = null;
    private String     keyName = null;
    private String     keyVersion = null;
    private byte[]     keyPassword = null;
    private static final long serialVersionUID = 3467210192133614238L;
        
    private static final class Executive {
        /**
         * Wires up to the key manager and takes care of
         * converting domain objects.
         * 
         * @param cmd
         * @throws CommandException
         * @throws SystemException
         */ 
        public static void execute(final GetKeyCommand cmd) throws CommandException, SystemException {            
            KeyManager manager = (KeyManager) ComponentUtils.getBean("KeyManager");
            try {
            	// Converts the version from the typed GUID given by the caller to a bare id in
            	// place; running the command again without resetting would parse an already bare
            	// id.
            	if ( cmd.getKeyVersion() != null ) {
            		cmd.setKeyVersion(Convertor.typedGuid2Guid(cmd.getKeyVersion()));
            	}
                ManagedKey k = manager.fetch(cmd.getKeyPassword(), cmd.getKeyName(),
                                             cmd.getKeyVersion());
                // Clears the name, version and password once the fetch succeeds and before the key
                // is stored; if this ran later, the fetched key would be erased too.
                cmd.reset();
                cmd.setKey(Convertor.toManagedKeyDTO(k));
            } catch(com.rsa.ims.security.keymanager.KeyPasswordCheckException kpce) {
                throw new KeyPasswordCheckException(kpce);
            } catch(com.rsa.ims.security.keymanager.KeyNotFoundException knfe) {
                throw new KeyNotFoundException(knfe);
            } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
                throw new InsufficientPrivilegeException(ipe);
            }
        }// execute
    }// Executive.class
    
}
