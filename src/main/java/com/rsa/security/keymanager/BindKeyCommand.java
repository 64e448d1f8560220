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
 * Binds a key to a name, so that the key can be referred to by a
 * well-known name rather than by its managed key id.
 * <p>
 * The password passed to this command is checked against the key being bound.
 * 
 */
public final class BindKeyCommand extends TargetableCommand {
    /**
     * Constructor.
     */
    public BindKeyCommand() {
    }
    
    /**
     * Sets a new name that should be associated with the given key.
     * @param name New name to be added to key
     */
    public void setBindingName(String name) {
        bindingName = name;
    }
    
    /**
     * Gets the new name that should be associated with the given key.
     */
    public String getBindingName() {
        return bindingName;
    }
    
    /**
     * Sets a DTO containing the newly bound key.
     */
    public void setBoundKey(ManagedKeyDTO boundKey) {
        this.boundKey = boundKey;
    }
    
    /**
     * Gets a DTO containing the newly bound key.
     * @return A DTO containing the newly bound key.
     */
    public ManagedKeyDTO getBoundKey() {
        return boundKey;
    }
    

    /** Sets the password to check for the key being bound. */
    public void setKeyPassword(byte[] passwd) {
        this.keyPassword = passwd;
    }
    
    /** Gets the password to check the key being bound. */
    public byte[] getKeyPassword() {
        return keyPassword;
    }
    
    /**
     * Sets the key that is bound to a new name.
     * @param keyToBind
     */
    public void setKeyToBind(ManagedKeyDTO keyToBind) {
        this.keyToBind = keyToBind;
    }
    
    /**
     * Gets the key that is bound to a new name.
     * @return The key that is bound to a new name.
     */
    public ManagedKeyDTO getKeyToBind() {
        return this.keyToBind;
    }
    
    /**
     * The key and the name are both required; a null password still counts as ready, and the
     * manager decides what to do with it.
     */
    protected boolean isReadyToCallExecute() {
        if (keyToBind != null && bindingName != null) {
            return true;
        } else {
            return false;
        }
    }
    
    /** @see com.rsa.command.Command#execute()
     * @throws InsufficientPrivilegeException
     * @throws CommandException
     * @throws KeyNameAlreadyBoundException
     * @throws InvalidArgumentException
     * @throws SystemException
     */
    public void execute() throws KeyNameAlreadyBoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
        super.execute();
    }
    
    /** @see com.rsa.command.Command#execute(com.rsa.command.CommandTarget)
     * @throws InsufficientPrivilegeException
     * @throws CommandException
     * @throws KeyNameAlreadyBoundException
     * @throws InvalidArgumentException
     * @throws SystemException
     */
    public void execute(CommandTarget cmdTarget) throws KeyNameAlreadyBoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
        super.execute(cmdTarget);
    }
    
    /*
     * Create the return result for this command. Note the return from
     * this command has results!
     */
    protected void copyResult(TargetableCommand cmd) {
        // Only the bound key is copied from the executed command, since reset cleared every other
        // field there.
        BindKeyCommand rtn = (BindKeyCommand)cmd;
        this.boundKey = rtn.boundKey;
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
    
    private ManagedKeyDTO boundKey      = null;
    private ManagedKeyDTO keyToBind     = null;
    private String bindingName = null;
    private byte[] keyPassword = null;
    
    
    private static final long serialVersionUID = 4368135743186226462L;

    /**
     * The password is zeroed before the reference is dropped so the secret does not stay in
     * memory; fields holding the key DTOs are only nulled.
     */
    public void reset() {
        this.keyToBind    = null;
        this.bindingName  = null;
        this.boundKey     = null;
        if(this.keyPassword != null) {
            Arrays.fill(this.keyPassword, (byte)0);
            this.keyPassword = null;
        }
    }
    
    private static final class Executive {
        /**
         * Wires up to the key manager and takes care of
         * converting domain objects.
         * 
         * @param cmd
         * @throws CommandException
         * @throws SystemException
         */ 
        public static void execute(final BindKeyCommand cmd) throws CommandException, SystemException {            
            KeyManager manager = (KeyManager)ComponentUtils.getBean("KeyManager");
            try {
               ManagedKey k = manager.bind(cmd.getKeyPassword(),
                                        Convertor.toManagedKey(cmd.getKeyToBind()),
                                        cmd.getBindingName());
               // Reset runs after bind has consumed the password and before the result is stored;
               // in the other order, reset would wipe out the new bound key.
               cmd.reset();
               cmd.setBoundKey(Convertor.toManagedKeyDTO(k));
            } catch(com.rsa.ims.security.keymanager.KeyNameAlreadyBoundException knabe) {
               // Manager exceptions are rewrapped as command exceptions; any other failure passes
               // through as a command or system exception.
               throw new KeyNameAlreadyBoundException(knabe);
            } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
               throw new InsufficientPrivilegeException(ipe);
            } catch (com.rsa.common.InvalidArgumentException iae) {
               throw new InvalidArgumentException(iae);
            }
        }// execute
    }// Executive.class
}
