package com.rsa.security.keymanager;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.keymanager.KeyManager;

import java.util.Arrays;

/**
 * Reset the key administrative password of a managed key.
 * 
 */
public final class ResetKeyPasswordCommand extends TargetableCommand {
    /**
     * Constructor.
     */
    public ResetKeyPasswordCommand() {
    }
    
    /**
     * Sets the name of the key who's password should be reset.
     * @param keyName the name of the key who's password should be reset.
     */
    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }
    
    /**
     * Gets the name of the key who's password should be reset.
     */
    public String getKeyName() {
        return keyName;
    }
    
    /*
     * Set new password.
     */
    public void setNewPassword(byte[] password) {
        this.newPassword = password;
    }

    /*
     * Get new password.
     */
    public byte[] getNewPassword() {
        return newPassword;
    }
    
    /** @see com.rsa.command.Command#execute()
     * @throws InsufficientPrivilegeException
     * @throws CommandException
     * @throws KeyNotFoundException
     * @throws InvalidArgumentException
     * @throws SystemException
     */
    public void execute() throws KeyNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
        super.execute();
    }
    
    /** @see com.rsa.command.Command#execute(com.rsa.command.CommandTarget)
     * @throws InsufficientPrivilegeException
     * @throws CommandException
     * @throws KeyNotFoundException
     * @throws InvalidArgumentException
     * @throws SystemException
     */
    public void execute(CommandTarget cmdTarget) throws KeyNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
        super.execute(cmdTarget);
    }
    
    /*
     * Execution.
     */
    protected void performExecute()throws CommandException, SystemException{
        Executive.execute(this);
    }
    
    private String keyName = null;
    private byte[] newPassword = null;
    
    private static final long serialVersionUID = 20050222L;

    /**
     * Zeroes the new password before dropping it; the key name holds no secret, so it is simply
     * nulled.
     */
    public void reset() {
        this.keyName = null;
        if(this.newPassword != null) {
            Arrays.fill(this.newPassword, (byte)0);
            this.newPassword = null;
        }
    }
    
    /**
     * The name and the new password are both required; an empty array still passes this check.
     */
    protected boolean isReadyToCallExecute() {
        if (keyName != null && newPassword != null) {
            return true;
        } else {
            return false;
        }
    }
    
    private static final class Executive {
        /**
         * Wires up to the key manager.
         * 
         * @param cmd
         * @throws CommandException
         * @throws SystemException
         */        
        public static void execute(final ResetKeyPasswordCommand cmd) throws CommandException, SystemException {            
            // Hands the password array to the manager directly with no copy; the command keeps its
            // reference until reset.
            KeyManager manager = (KeyManager)ComponentUtils.getBean("KeyManager");
            try {
                manager.resetPassword(cmd.getKeyName(),
                                      cmd.getNewPassword());
            } catch(com.rsa.ims.security.keymanager.KeyNotFoundException knfe) {
                throw new KeyNotFoundException(knfe);
            }
            catch (com.rsa.common.InsufficientPrivilegeException ipe) {
               throw new InsufficientPrivilegeException(ipe);
            }
        }// execute
    }// Executive.class
}
