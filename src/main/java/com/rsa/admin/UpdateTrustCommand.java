package com.rsa.admin;

import com.rsa.admin.data.TrustDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * UpdateTrustCommand command. 
 * 
 */
public final class UpdateTrustCommand extends TargetableCommand { 

    private static final long serialVersionUID = 1072686765478554414L;
    private TrustDTO trustDTO = null;

    /**
     * This function executes the command to update the trust object provided by the administrator.
     * @throws ConcurrentUpdateException
     * @throws DataNotFoundException
     * @throws DuplicateDataException
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws ObjectInUseException
     * @throws CommandException
     * @throws SystemException 
     */
    public void execute() throws ConcurrentUpdateException, DataNotFoundException, 
                                 DuplicateDataException, InsufficientPrivilegeException, 
                                 InvalidArgumentException, ObjectInUseException, CommandException, SystemException
    {
        super.execute();
    }
    public void execute(CommandTarget cmdTarget) throws ConcurrentUpdateException, DataNotFoundException,
    DuplicateDataException, InsufficientPrivilegeException,
    InvalidArgumentException,ObjectInUseException,
    CommandException, SystemException
    {
        super.execute(cmdTarget);
    }    
    /**
     * This function is executed when Command Infrastructure calls application defined entry point. 
     */
    protected void performExecute() throws CommandException
    {
        // Work is delegated to the nested Executive class, keeping the update logic apart from the
        // command's serializable state.
        UpdateTrustCommand.Executive.performExecute(this);
    }

    /**
     * Abstract method implemented from Targetable/Command interfaces.
     * This method returns true if the command has return result and false otherwise.
     */
    protected boolean hasReturnResult() 
    {
        // No result is returned, so the caller's trust object is not refreshed after the update.
        return false;
    }
    
    /**
     * Queries if the class is ready to execute.
     */
    protected boolean isReadyToCallExecute()
    {
        // A null trust leaves the command not ready; the fields inside the trust are not checked
        // here.
        if( trustDTO != null)
            return true;
        return false;
    }

    /**
     * Abstract method implemented from Targetable/Command interfaces.
     * This method is called after execution of a command.
     */
    public void reset() 
    {
        trustDTO = null;
    }

    /**
     * Accessor method which gets Trust object.
     * @return Trust.
     */
    public TrustDTO getTrust()
    {
        return trustDTO;
    }

    /**
     * Mutator method which sets Trust object
     * @param trust Trust.
     */
    public void setTrust(TrustDTO trust)
    {
        trustDTO= trust;
    }

    /**
     * Class private Inner Class to separate encapsulation from execution of UpdateTrust.
     *
     */
    private static final class Executive 
    {
        /**
         * Performs command execution.
         * @param cmd UpdateTrustCommand.
         * @throws CommandException
         */
        protected static void performExecute(UpdateTrustCommand cmd) throws CommandException
        {
            TrustAdministration trustAdmin = (TrustAdministration)ComponentUtils.getBean("TrustAdministration");

            try {
            	// Conversion happens inside the try so a malformed GUID in the trust surfaces as
            	// UnknownGUIDTypeException.
            	Trust trust = Converter.convert(cmd.getTrust());
                trustAdmin.update(trust);    
            }
            catch(SystemException se) {
                // SystemException is rethrown unchanged, ahead of the wrapping clauses, so system
                // failures keep their original type.
                throw se; 
            }
            catch (com.rsa.common.InsufficientPrivilegeException ipe) { 
                // Each business-tier exception is rewrapped as the command-layer exception of the
                // same name, matching the execute signatures.
                throw new com.rsa.command.exception.InsufficientPrivilegeException(ipe);
            }
            catch (com.rsa.common.DuplicateDataException doe) { 
                throw new com.rsa.command.exception.DuplicateDataException(doe);
            }
            catch (com.rsa.common.InvalidArgumentException ire) {
                throw new com.rsa.command.exception.InvalidArgumentException(ire);
            }
            catch (com.rsa.common.ConcurrentUpdateException cue) {
                throw new com.rsa.command.exception.ConcurrentUpdateException(cue);
            }
            catch (com.rsa.common.DataNotFoundException dnfe) {
                throw new com.rsa.command.exception.DataNotFoundException(dnfe);
            }
            catch (GUID.UnknownGUIDTypeException ugte) {
                // An unparseable GUID is reported as an invalid argument with the INVALID_GUID
                // key, carrying only the message, not the cause.
                throw new com.rsa.command.exception.InvalidArgumentException(ugte.getMessage(), "INVALID_GUID");
            } catch (com.rsa.common.ObjectInUseException e) {
                throw new com.rsa.command.exception.ObjectInUseException(e);
            }
        }
    } 
}
