package com.rsa.authn;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.PasswordDictionaryAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command to get a password dictionary content.
 */
public class GetPasswordDictionaryCommand extends TargetableCommand {
    /**
     * Serialization version; change it only when older serialized instances no longer need to be
     * read.
     */
    private static final long serialVersionUID = 3671022790879338529L;
    private byte[] dictionaryContent = null;

    /**
     * Execute the command (on the target if a target is set).
     * 
     * @throws SystemException
     *             for a system exception.
     * @throws CommandException
     *             for a command exception.
     * @throws ObjectInUseException
     *             if an object being accessed or modified is in use by other objects.
     * @throws InsufficientPrivilegeException
     *             if the administrator has insufficient privilege to execute the operation.
     * @throws DataNotFoundException
     *             if data is not found.
     * @throws InvalidArgumentException
     *             if invalid argument(s) are specified in the command.
     */
    public void execute() throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException,
        ObjectInUseException, CommandException, SystemException {
        super.execute();
    }

    /**
     * Execute the command on the given command target.
     * 
     * @param cmdTarget
     *            the command target on which to execute the operation.
     * @throws SystemException
     *             for a system exception.
     * @throws CommandException
     *             for a command exception.
     * @throws ObjectInUseException
     *             if an object being accessed or modified is in use by other objects.
     * @throws InsufficientPrivilegeException
     *             if the administrator has insufficient privilege to execute the operation.
     * @throws DataNotFoundException
     *             if data is not found.
     * @throws InvalidArgumentException
     *             if invalid argument(s) are specified in the command.
     */
    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, DataNotFoundException,
        InsufficientPrivilegeException, ObjectInUseException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    /**
     * Loads the dictionary content as bytes from the administration bean and keeps it on this
     * command for copyResult and getDictionaryContent.
     */
    protected void performExecute() throws DataNotFoundException {
        PasswordDictionaryAdministration passwordDictionaryAdmin =
            (PasswordDictionaryAdministration) ComponentUtils.getBean("PasswordDictionaryAdministration");
        try {
            dictionaryContent = passwordDictionaryAdmin.export();
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        }
    }

    /** Reset all attributes to be null. */
    public void reset() {
        dictionaryContent = null;
    }

    /**
     * Nothing has to be set before running, so this always returns true.
     */
    protected boolean isReadyToCallExecute() {
        return true;
    }

    public byte[] getDictionaryContent() {
        return dictionaryContent;
    }

    public void setDictionaryContent(byte[] dictionaryContent) {
        this.dictionaryContent = dictionaryContent;
    }

    /**
     * tc must be a GetPasswordDictionaryCommand. The byte array reference is shared with it, not
     * copied.
     */
    protected void copyResult(TargetableCommand tc) {
        GetPasswordDictionaryCommand result = (GetPasswordDictionaryCommand) tc;
        this.dictionaryContent = result.dictionaryContent;
    }
}
