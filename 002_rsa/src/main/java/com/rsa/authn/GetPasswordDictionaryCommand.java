/*
 * Fetches the content of the system's password dictionary as raw bytes. performExecute calls
 * export on the PasswordDictionaryAdministration bean and keeps the bytes in dictionaryContent,
 * turning the administration layer's DataNotFoundException into the command-layer one.
 * getDictionaryContent then hands the bytes out. copyResult takes the bytes from another instance
 * of this class, and reset clears them.
 */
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
 * Get the password dictionary uploaded to the system before.
 */
public class GetPasswordDictionaryCommand extends TargetableCommand {
    /**
     * Generated serialization ID.
     */
    private static final long serialVersionUID = 3671022790879338529L;
    
    //-------------------------------------------------------------------
    /**
     * The exported password dictionary content.
     */
    private byte[] dictionaryContent = null;
    
    public void execute()
        throws InvalidArgumentException, DataNotFoundException,
        InsufficientPrivilegeException, ObjectInUseException,
        CommandException, SystemException
    {
        super.execute();
    }

    public void execute(final CommandTarget target)
        throws InvalidArgumentException, DataNotFoundException,
        InsufficientPrivilegeException, ObjectInUseException,
        CommandException, SystemException
    {
        super.execute(target);
    }
    
    protected void performExecute() throws DataNotFoundException {
        final PasswordDictionaryAdministration pda = (PasswordDictionaryAdministration) ComponentUtils.getBean("PasswordDictionaryAdministration"); 
        try {
            // Overwrites any bytes left from an earlier run. If export throws, the assignment does
            // not happen and the field keeps its previous value.
            dictionaryContent = pda.export();
        } catch (final com.rsa.common.DataNotFoundException e) {
            // Wraps the original exception as the cause.
            throw new DataNotFoundException(e);
        }
    }
    
    public void reset() {
        // Clears the bytes so that a later read returns null until the command runs again.
        dictionaryContent = null;
    }

    protected boolean isReadyToCallExecute() {
        // No input is needed, so execution is always allowed.
        return true;
    }

    public byte[] getDictionaryContent() {
        // Returns the stored array itself, not a copy. It is null until an execution or
        // setDictionaryContent stores a value, and again after reset.
        return dictionaryContent;
    }

    public void setDictionaryContent(final byte[] dictionaryContent) {
        this.dictionaryContent = dictionaryContent;
    }
    
    protected void copyResult(final TargetableCommand command) {
        // The cast assumes the source is a GetPasswordDictionaryCommand; any other type throws
        // ClassCastException. The array reference is shared, not copied.
        dictionaryContent = ((GetPasswordDictionaryCommand)command).dictionaryContent;
    }
}
