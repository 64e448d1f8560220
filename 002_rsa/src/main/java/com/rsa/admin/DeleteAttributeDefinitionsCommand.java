/*
 * Deletes attribute definitions named by an array of GUID strings, either passed to the
 * constructor or set through setGuids. The execute overloads defer to the TargetableCommand base.
 * performExecute fetches the AttributeDefinitionAdministration bean and deletes each definition in
 * array order. GUID parse failures become an InvalidArgumentException with code INVALID_GUID, and
 * the other com.rsa.common exceptions are rethrown as the command exceptions of the same name.
 * Readiness requires only a non-null array, so an empty array counts as ready and deletes nothing.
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
import com.rsa.ims.components.ComponentUtils;

/**
 * Delete command to delete attribute definitions given their GUIDs.
 */
public final class DeleteAttributeDefinitionsCommand extends TargetableCommand {

    /**
     * Null until it is set; reset returns it to null.
     */
    private String[] guids = null;
    /**
     * UID required by Java Serialization spec dictating the 
     * versioning of instances of this class.
     * */
    private static final long serialVersionUID = 6096856936219524475L;

    /**
     * Default constructor.
     */
    public DeleteAttributeDefinitionsCommand() {
    }

    /**
     * Public constructor that takes the GUIDs.
     * 
     * @param theGUIDS The guids.
     */
    public DeleteAttributeDefinitionsCommand(final String[] theGUIDS) {
        // The array reference is kept as given, not copied.
        this.guids = theGUIDS;
    }

    /**
     * {@inheritDoc}
     */
    public void execute() throws InvalidArgumentException,
                                 DataNotFoundException,
                                 ObjectInUseException,
                                 InsufficientPrivilegeException,
                                 CommandException,
                                 SystemException {
        super.execute();
    }

    /**
     * {@inheritDoc}
     */
    public void execute(final CommandTarget theTarget) throws InvalidArgumentException, 
                                                              DataNotFoundException,
                                                              ObjectInUseException,
                                                              InsufficientPrivilegeException,
                                                              CommandException, 
                                                              SystemException {
        super.execute(theTarget);
    }

    /**
     * {@inheritDoc}
     */
    protected void performExecute() throws DataNotFoundException,
                                           InsufficientPrivilegeException,
                                           InvalidArgumentException,
                                           ObjectInUseException {
        // The bean is looked up once and reused for every GUID in the array.
        final AttributeDefinitionAdministration attrDefnAdmin =
            (AttributeDefinitionAdministration)
                ComponentUtils.getBean("AttributeDefinitionAdministration");

        try {
            // Definitions are deleted one at a time in array order. The first failure stops the
            // loop, and definitions deleted before it stay deleted.
            for (int i = 0; i < this.guids.length; i++) {
                attrDefnAdmin.delete(GUID.parse(this.guids[i]));
            }
        } catch (final GUID.UnknownGUIDTypeException e) {
           // This uses a fixed message instead of the parser's message, so the caller is not told
           // which GUID failed.
           throw new InvalidArgumentException("Bad GUIDs supplied.", 
                                                "INVALID_GUID");
                                              
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.ObjectInUseException e) {
            // A definition that is still referenced surfaces as ObjectInUseException and stops the
            // remaining deletions.
            throw new ObjectInUseException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
    }

    /**
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute() {
    	// Only null is rejected. An empty array passes and makes performExecute loop zero times.
    	return this.guids != null;
    }

    /**
     * @see com.rsa.command.TargetableCommand#hasReturnResult()
     */
    protected boolean hasReturnResult() {
        return false;
    }
    /**
     * Clears the guids.
     */
    public void reset() {
        // After reset the command is not ready until new GUIDs are set.
        this.guids = null;
    }

    /**
     * Gets the Attribute Definition GUIDs. 
     * 
     * @return Returns the guids.
     */
    public String[] getGuids() {
        return guids;
    }

    /**
     * Sets the list of Attribute Definition GUIDs to Delete.
     * 
     * @param theGuids The guids to set.
     */
    public void setGuids(final String[] theGuids) {
        // Replaces any GUIDs given to the constructor.
        this.guids = theGuids;
    }

}
