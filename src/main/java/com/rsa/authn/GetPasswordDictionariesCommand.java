package com.rsa.authn;

import com.rsa.authn.data.PasswordDictionaryDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.PasswordDictionaryAdministration;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;
import java.util.Iterator;

/**
 * Command to get a collection of all password dictionaries.
 */
public class GetPasswordDictionariesCommand extends TargetableCommand {

    /**
     * Serialization version of this command; it must stay the same while older serialized
     * instances of this class still have to be read.
     */
    static final long serialVersionUID = 5688674022371386654L;

    private PasswordDictionaryDTO[] passwordDictionaries;

    protected byte getCmdCategory() {
        return 66;
    }

    protected byte getTxOption() {
        return 0;
    }

    /**
     * Execute the command (on the target if a target is set).
     * 
     * @throws InsufficientPrivilegeException
     *             if the administrator has insufficient privilege to execute the operation.
     * @throws CommandException
     *             for a command exception.
     * @throws SystemException
     *             for a system exception.
     */
    public void execute() throws InsufficientPrivilegeException, CommandException, SystemException {
        super.execute();
    }

    /**
     * Execute the command on the given command target.
     * 
     * @param cmdTarget
     *            the command target on which to execute the operation.
     * @throws InsufficientPrivilegeException
     *             if the administrator has insufficient privilege to execute the operation.
     * @throws CommandException
     *             for a command exception.
     * @throws SystemException
     *             for a system exception.
     */
    public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException, CommandException,
        SystemException {
        super.execute(cmdTarget);
    }

    /**
     * Runs the search and keeps the converted result on this command, where copyResult and
     * getPasswordDictionaries can reach it.
     */
    protected void performExecute() throws InsufficientPrivilegeException {
        PasswordDictionaryAdministration pwdDictionaryAdmin =
            (PasswordDictionaryAdministration) ComponentUtils.getBean("PasswordDictionaryAdministration");
        Collection<com.rsa.ims.authn.data.PasswordDictionaryDTO> bizDTOs = null;

        try {
            bizDTOs = pwdDictionaryAdmin.search();
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        }

        // An empty search result gives an empty array here, not null.
        this.passwordDictionaries = convertToCommandDTOs(bizDTOs);
    }

    /**
     * Converts the business dictionary DTOs into command dictionary DTOs.
     */
    private PasswordDictionaryDTO[] convertToCommandDTOs(Collection<com.rsa.ims.authn.data.PasswordDictionaryDTO> bizDTOs) {
        int counter = 0;

        // The array is sized from the collection up front, so each element of bizDTOs fills
        // exactly one slot.
        PasswordDictionaryDTO[] passwordDictionaryArray = new PasswordDictionaryDTO[bizDTOs.size()];

        for (Iterator<com.rsa.ims.authn.data.PasswordDictionaryDTO> i = bizDTOs.iterator(); i.hasNext();) {
            PasswordDictionaryDTO passwordDictionaryDTO = new PasswordDictionaryDTO();
            com.rsa.ims.authn.data.PasswordDictionaryDTO bizDTO = i.next();
            // Only the GUID, name and notes are copied; any other field of the business DTO is
            // left out of the command DTO.
            passwordDictionaryDTO.setGuid(bizDTO.getGuid().getTypedGuid());
            passwordDictionaryDTO.setDictionaryName(bizDTO.getName());
            passwordDictionaryDTO.setNote(bizDTO.getNotes());
            passwordDictionaryArray[counter++] = passwordDictionaryDTO;
        }

        return passwordDictionaryArray;
    }

    /**
     * There are no inputs, so this command is always ready to run.
     */
    protected boolean isReadyToCallExecute() {
        return true;
    }

    /**
     * Takes the result from the command that ran on the target; tc must be a
     * GetPasswordDictionariesCommand or the cast fails.
     */
    protected void copyResult(TargetableCommand tc) {
        GetPasswordDictionariesCommand result = (GetPasswordDictionariesCommand) tc;
        // The array reference is shared with tc, not copied.
        this.passwordDictionaries = result.passwordDictionaries;
    }

    protected boolean hasReturnResult() {
        return true;
    }

    /**
     * Reset all attributes to be null.
     */
    public void reset() {
        passwordDictionaries = null;
    }

    public PasswordDictionaryDTO[] getPasswordDictionaries() {
        return this.passwordDictionaries;
    }

    public void setPasswordDictionaries(PasswordDictionaryDTO[] dictionaries) {
        this.passwordDictionaries = dictionaries;
    }
}
