package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.internal.admin.radius.RadiusServerAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

/**
 * Encapsulates the <code>Command</code> for deleting one or more RADIUS servers from the system.
 */
public class DeleteRadiusServersCommand extends TargetableCommand {

    /**
     * Unlike the other commands, this one keeps the base command category.
     */
    private static final long serialVersionUID = -863375170132493505L;

	/**
     * A list of String representations of <code>GUID</code>s to delete.
     */
    private String[] guids;

    /**
     * Delete Authentication Manager specific data
     */
    private boolean deleteOnlyAM = false;

    /**
     * Default constructor - required by this TargetableCommand
     */
    public DeleteRadiusServersCommand() {

    }

    /**
     * Returns nothing to the caller, because hasReturnResult is false; success is signalled only
     * by the absence of an exception.
     */
    @Override
    /**
     * delegate execution of this command
     */
    protected void performExecute()
        throws DuplicateDataException,
               InvalidArgumentException, 
               InsufficientPrivilegeException,
               DataNotFoundException,
               ConcurrentUpdateException,
               ObjectInUseException {

        Executive.execute(this);
    }

    /**
     * @return delete only AM data
     */
    public boolean getDeleteOnlyAM() {
        return deleteOnlyAM;
    }

    /**
     * @param deleteOnlyAM set delete only AM data
     */
    public void setDeleteOnlyAM(boolean deleteOnlyAM) {
        this.deleteOnlyAM = deleteOnlyAM;
    }

    /**
     * Constructor
     *
     * @param guidsToDelete an array of the string representation of the GUIDs of 
     *                      the radius server to be deleted
     * @throws InvalidArgumentException
     */
    public DeleteRadiusServersCommand(final String[] guidsToDelete) throws InvalidArgumentException {
        // Goes through the setter, so the array reference is stored as given, without a null or
        // length check.
        setGuids(guidsToDelete);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.command.CommandBase#isReadyToCallExecute()
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Here an empty array is rejected as well as null, unlike the client and profile delete
        // commands.
        if ((guids == null) || (guids.length == 0)) {
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#hasReturnResult()
     */
    @Override
    protected boolean hasReturnResult() {
        return false;
    }

    /*
     * (non-javadoc)
     *
     * @see com.rsa.command.CommandBase#reset()
     */
    @Override
    public void reset() {
        guids = null;
        // Restores the default, so a reused instance does a full delete unless the flag is set
        // again.
        deleteOnlyAM = false;
    }

    /**
     * The array of String representation of GUID of RADIUS servers to be deleted.
     * @return the array of <code>GUIDs</code>
     */
    public String [] getGuids() {
        return guids;
    }

    /**
     * The array of GUIDs of the radius servers to be deleted.
     * @param guids the guids to set
     */
    public void setGuids(final String [] guids) {
        this.guids = guids;
    }

    /**
     * Encapsulates the functionality of the DeleteRadiusServersCommand.
     */
    private final static class Executive {

        /**
         * An instance of this class should not be created.
         */
        protected Executive() {
            // do nothing
        }

        /**
         * Logic to delete one or more Radius Servers.
         *
         * @param cmd the command object
         * @throws InvalidArgumentException if the GUID argument has an invalid value
         * @throws InsufficientPrivilegeException if the administrator tries to delete a
         *         radius server, but does not have the proper admin role for the operation
         * @throws DataNotFoundException if a server to be deleted is not found
         * @throws ObjectInUseException if one of the servers has associated information on ARM
         */
        public static void execute(final DeleteRadiusServersCommand cmd) 
            throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException {

            RadiusServerAdministration serverAdmin = (RadiusServerAdministration)
                ComponentUtils.getBean("RadiusServerAdministration");

            try {
    
                // All strings are converted before any server is deleted. An
                // UnknownGUIDTypeException from this call therefore deletes nothing.
                GUID[] itemsToDelete = GUID.toGuidArray(cmd.guids);
                for( GUID guid : itemsToDelete) {
                    // A null entry stops the loop at that point. Servers earlier in the array have
                    // already been deleted by then.
                    if(guid == null) {
                        throw new InvalidArgumentException("Invalid GUID found.", "INSUFFICIENT_DATA");
                    }
    
                    // The flag is read on each pass, and it picks one of the two deletes for every
                    // server in the array alike.
                    if (cmd.getDeleteOnlyAM()) {
                        serverAdmin.deleteAMOnly(guid);
                    } else {
                        serverAdmin.delete(guid);
                    }
                }
             }  catch (com.rsa.common.InsufficientPrivilegeException ipe) {
                throw new InsufficientPrivilegeException(ipe);
            } catch (com.rsa.common.DataNotFoundException dnfe) {
              	 throw new DataNotFoundException(dnfe);
			} catch (com.rsa.common.ObjectInUseException iex) {
				throw new ObjectInUseException(iex);
            } catch (com.rsa.common.InvalidArgumentException iae) {
            	throw new InvalidArgumentException(iae);
            } catch (GUID.UnknownGUIDTypeException e) {
				// Unlike the other commands, an unknown GUID type is reported under the
				// INVALID_GUID key with a fixed message.
				throw new InvalidArgumentException("Invalid RADIUS Server GUID.",
                "INVALID_GUID");
			}
        }
    }
}
