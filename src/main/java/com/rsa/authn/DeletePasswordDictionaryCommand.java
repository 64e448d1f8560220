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
import com.rsa.ims.authn.data.PasswordDictionaryDTO;
import com.rsa.ims.components.ComponentUtils;

/**
 * Deletes a password dictionary in the password policy dictionary table.
 *
 */
public final class DeletePasswordDictionaryCommand extends TargetableCommand {

    /**
     * Serialized form identifier. Changing it breaks deserialization of commands sent between
     * client and server that were built against the current value.
     */
    static final long serialVersionUID = 4456492902491450291L;

    /**
     * Deletes the password dictionary in the password policy dictionary table.
     *
     * @throws InsufficientPrivilegeException
     *             The logged administrator does not have sufficient access to perform this command.
     * @throws ObjectInUseException
     *             The password dictionary is in use and cannot be deleted.
     * @throws DataNotFoundException
     *             The password dictionary cannot be found.
     * @throws CommandException
     *             An exception was thrown by the Command Engine.
     */
    public void execute() throws InvalidArgumentException, DataNotFoundException,
            InsufficientPrivilegeException, ObjectInUseException, CommandException, SystemException {
        super.execute();
    }

    /**
     * Deletes the password dictionary in the password policy dictionary table.
     *
     * @param cmdTarget
     *            The target to execute this command on.
     * @throws InsufficientPrivilegeException
     *             The logged administrator does not have sufficient access to perform this command.
     * @throws ObjectInUseException
     *             The password dictionary is in use and cannot be deleted.
     * @throws DataNotFoundException
     *             The password dictionary cannot be found.
     * @throws CommandException
     *             An exception was thrown by the Command Engine.
     */
    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, DataNotFoundException,
            InsufficientPrivilegeException, ObjectInUseException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    /**
     * Performs the password dictionary deletion.
     * @throws InsufficientPrivilegeException
     * @throws ObjectInUseException
     * @throws CommandException
     * @throws SystemException
     */
    protected void performExecute() throws InsufficientPrivilegeException, ObjectInUseException, CommandException, SystemException {
        // The administration component is fetched by bean name on every run. The name must match
        // the registered bean, or the lookup fails before any delete is attempted.
        PasswordDictionaryAdministration passwordDictionaryAdmin =
            (PasswordDictionaryAdministration)ComponentUtils.getBean("PasswordDictionaryAdministration");
        try {
            // The dictionary is located by lookup() with no argument, so this command takes no
            // input. It always acts on whatever single dictionary lookup() returns.
            PasswordDictionaryDTO passwordDictionary = passwordDictionaryAdmin.lookup();
            // Deletion is by the GUID of the looked-up dictionary. If lookup() returns null, this
            // line fails with a NullPointerException, which none of the catch clauses map.
            passwordDictionaryAdmin.delete(passwordDictionary.getGuid());
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            // Each business-layer exception is rewrapped in the command-layer type of the same
            // name, so callers only see the exceptions declared on execute().
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.ObjectInUseException e) {
            throw new ObjectInUseException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        }
    }

    /**
     * @see TargetableCommand#reset()
     */
    public void reset() {
    }

    /**
     * @see TargetableCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute() {
        // No argument is needed, so the command is always ready to execute.
        return true;
    }

    /**
     * @return False
     */
    protected boolean hasReturnResult() {
        // Nothing is copied back to the caller; success is signalled only by the absence of an
        // exception.
        return false;
    }

}
