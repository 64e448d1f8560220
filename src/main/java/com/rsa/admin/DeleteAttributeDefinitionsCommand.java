/*
 * Command that deletes attribute definitions given as GUID strings. The GUIDs come from the
 * constructor or setGuids, and execute delegates to TargetableCommand. performExecute deletes each
 * definition in array order through the AttributeDefinitionAdministration bean and turns
 * common-layer exceptions, including ObjectInUseException, into their command-layer counterparts.
 * isReadyToCallExecute requires a non-empty array with no null entries.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * Final, and holds only the array of attribute definition GUIDs as state.
 */
public final class DeleteAttributeDefinitionsCommand extends TargetableCommand {
    private static final long serialVersionUID = 6096856936219524475L; // -------------------------------------------------------------------------
    // Instance data
    // -------------------------------------------------------------------------
    private String[] guids = null;

    // -------------------------------------------------------------------------
    // DeleteAttributeDefinitionsCommand Class
    // -------------------------------------------------------------------------
    /**
     * Creates a new DeleteAttributeDefinitionsCommand object.
     */
    public DeleteAttributeDefinitionsCommand() {
        super();
    }

    /**
     * Lets a caller supply the GUIDs up front instead of calling setGuids.
     */
    public DeleteAttributeDefinitionsCommand(String[] attrDefGuids) {
        super();
        // The array is kept as given, not copied.
        this.guids = attrDefGuids;
    }

    // -------------------------------------------------------------------------
    // TargetableCommand class lifecycle methods
    // -------------------------------------------------------------------------
    public void execute() throws InvalidArgumentException, DataNotFoundException, ObjectInUseException,
            InsufficientPrivilegeException, CommandException, SystemException {
        // Overridden only to redeclare the exceptions this command can raise.
        super.execute();
    }

    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, DataNotFoundException,
            ObjectInUseException, InsufficientPrivilegeException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException,
            InvalidArgumentException, ObjectInUseException {
        // The attribute definition administration bean is looked up once per execution.
        AttributeDefinitionAdministration attrDefAdmin = (AttributeDefinitionAdministration) ComponentUtils.getBean(
                "AttributeDefinitionAdministration" );

        try {
            // Unlike the role delete command, there is no null check here, so guids must be set
            // before this runs. Deletion stops at the first failure.
            for (int i = 0; i < guids.length; i++) {
                attrDefAdmin.delete(GUID.parse(guids[i]));
            }
        } catch (GUID.UnknownGUIDTypeException e) {
            // Every parse failure gets the same fixed message, and the parser's own message is
            // dropped.
            throw new InvalidArgumentException("Bad GUIDs supplied.", "INVALID_GUID");
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.ObjectInUseException e) {
            // ObjectInUseException reports a definition that cannot be deleted because it is still
            // referenced.
            throw new ObjectInUseException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
    }

    protected boolean isReadyToCallExecute() {
        if (guids != null && guids.length >= 1) {
            for (int i = 0; i < guids.length; i++) {
                // Only null entries are rejected; an empty string passes and is left to
                // GUID.parse.
                if (guids[i] == null) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * The command produces no result.
     */
    protected boolean hasReturnResult() {
        return false;
    }

    /**
     * Clears the GUIDs so the command can be reused.
     */
    public void reset() {
        guids = null;
    }

    // -------------------------------------------------------------------------
    // Property setters and getters
    // -------------------------------------------------------------------------
    @GUIDValidator
    @NullValidator
    public String[] getGuids() {
        // The validator annotations on this getter declare the GUID and null checks for the
        // property.
        return guids;
    }

    public void setGuids(String[] pAttrDefGuids) {
        // Replaces the whole array reference without copying it.
        guids = pAttrDefGuids;
    }
}
