/*
 * Deletes password policies named by an array of GUID strings, given through the constructor or
 * setGuids. performExecute parses each string into a GUID and passes it to the delete method of
 * the PasswordPolicyAdministration bean, one at a time in array order. It maps each
 * administration-layer failure to the matching command exception. isReadyToCallExecute reports
 * ready only once the array is set, and reset returns it to null. The command produces no result.
 */
package com.rsa.authn;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.PasswordPolicyAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * This command deletes the specified Password Policy objects.
 */
public final class DeletePasswordPolicyCommand extends TargetableCommand {
    //--------------------------------------------------------------------------
    /**
     * Generated serialization ID.
     */
    static final long serialVersionUID = 4111586008235708432L;

    //--------------------------------------------------------------------------
    /**
     * The guids of the password policy objects.
     */
    private String[] guids = null;

    //--------------------------------------------------------------------------
    /**
     * Public constructor.
     */
    public DeletePasswordPolicyCommand() {
        // Empty constructor.
    }

    //--------------------------------------------------------------------------
    /**
     * Constructor that initializes the guids of the password policies.
     * 
     * @param guids
     *            String[]
     */
    public DeletePasswordPolicyCommand(final String[] guids) {
        // Stores the caller's array reference as given, so later changes the caller makes to that
        // array are seen by this command.
        this.guids = guids;
    }

    //--------------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    public void execute() throws InvalidArgumentException,
            DataNotFoundException, InsufficientPrivilegeException,
            ObjectInUseException, CommandException, SystemException {
        super.execute();
    }

    //--------------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    public void execute(final CommandTarget target)
            throws InvalidArgumentException, DataNotFoundException,
            InsufficientPrivilegeException, ObjectInUseException,
            CommandException, SystemException {
        super.execute(target);
    }

    //--------------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    protected void performExecute() throws InvalidArgumentException,
            DataNotFoundException, InsufficientPrivilegeException,
            ObjectInUseException, CommandException, SystemException {
        // The bean is looked up again on every execution rather than kept in a field.
        final PasswordPolicyAdministration bean = (PasswordPolicyAdministration) ComponentUtils
                .getBean("PasswordPolicyAdministration");

        try {
            // Deletes run in array order, and the loop stops at the first exception. For example,
            // take {a, x, c} where x cannot be parsed: a is deleted, parsing x throws, and c is
            // never attempted. An empty array deletes nothing and completes normally.
            for (int i = 0; i < guids.length; i++) {
                bean.delete(GUID.parse(guids[i]));
            }

        } catch (final GUID.UnknownGUIDTypeException e) {
            // The parse failure is replaced by a fixed message and the INVALID_GUID code, and the
            // original exception is not attached.
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        } catch (final com.rsa.common.DataNotFoundException e) {
            // This catch and the ones after it wrap the administration-layer exception in its
            // command-layer namesake and keep it as the cause.
            throw new DataNotFoundException(e);
        } catch (final com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (final com.rsa.common.ObjectInUseException e) {
            throw new ObjectInUseException(e);
        } catch (final com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
    }

    //--------------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    public void reset() {
        // Setting the field back to null makes isReadyToCallExecute report false until new GUIDs
        // are supplied.
        guids = null;
    }

    //--------------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    protected boolean isReadyToCallExecute() {
        // Only a null array blocks execution. An empty array counts as ready, and null elements
        // are not checked here.
        if (guids == null) {
            return false;
        }
        return true;
    }

    //--------------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    protected boolean hasReturnResult() {
        // Deletion yields nothing for the caller to read back.
        return false;
    }

    //--------------------------------------------------------------------------
    /**
     * Setter of GUID property.
     * 
     * @param guids
     *            String[]
     */
    public void setGuids(final String[] guids) {
        // Like the constructor, this keeps the given array reference rather than a copy.
        this.guids = guids;
    }

    //--------------------------------------------------------------------------
    /**
     * Getter of GUID property.
     * 
     * @return String[]
     */
    public String[] getGuids() {
        // Returns the stored array itself, so changes the caller makes to it alter what the next
        // execution deletes.
        return guids;
    }
}
