package com.rsa.reportframework;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.reportframework.ReportAdministration;

/**
 * Deletes each report query whose GUID string is given, one call per entry.
 */
public final class DeleteReportQueriesCommand extends TargetableCommand
{
    // INPUT PARAMS
    private String[] guids = null;

    /**
     * Default constructor.
     */
    public DeleteReportQueriesCommand()
    {} // end DeleteReportQueriesCommand


    /**
     * The array is stored by reference; later changes by the caller affect execution.
     */
    public DeleteReportQueriesCommand(final String[] guids)
    {
        this.guids = guids;
    }

    /**
     * Forwards the execute call to the superclass.
     *
     * @throws InvalidArgumentException     If a supplied GUID is invalid.
     * @throws DataNotFoundException        If a report query is not found.
     * @throws ObjectInUseException If a dependent object of this object to be deleted
     *                                      still exists.
     * @throws InsufficientPrivilegeException If the invoking User does not have
     *                                      sufficient Privileges to perform the operation.
     * @throws CommandException Thrown     if any Command processing exception occurs.
     * @throws SystemException              If any Internal Exception occurs.
     */
    @Override
    public void execute()
        throws InvalidArgumentException, DataNotFoundException, ObjectInUseException,
        InsufficientPrivilegeException, CommandException, SystemException
    {
        super.execute();
    } // end execute


    /**
     * Forwards the execute call to the superclass.
     *
     * @param target Targets
     * @throws InvalidArgumentException     If a supplied GUID is invalid.
     * @throws DataNotFoundException        If a report query is not found.
     * @throws ObjectInUseException If a dependent object of this object to be deleted
     *                                      still exists.
     * @throws InsufficientPrivilegeException If the invoking User does not have
     *                                      sufficient Privileges to perform the operation.
     * @throws CommandException Thrown     if any Command processing exception occurs.
     * @throws SystemException              If any Internal Exception occurs.
     */
    @Override
    public void execute(final CommandTarget target)
        throws InvalidArgumentException, DataNotFoundException, ObjectInUseException,
        InsufficientPrivilegeException, CommandException, SystemException
    {
        super.execute(target);
    } // end execute


    /**
     * The declared exceptions are the command-layer types the catches below convert to.
     */
    @Override
    protected void performExecute()
        throws DataNotFoundException, InsufficientPrivilegeException,
        InvalidArgumentException, ObjectInUseException
    {
        ReportAdministration ra = null;

        try {
            ra = (ReportAdministration) ComponentUtils.getBean(
                    "ReportAdministration");

            // Deletes in array order and stops at the first failure, so earlier queries stay
            // deleted; an empty array deletes nothing.
            for (int i = 0; i < guids.length; i++)
                ra.deleteReportQuery(GUID.parse2(guids[i]));
        } catch (GUID.UnknownGUIDTypeException e) {
            // The bad GUID string is not included in the message; only the INVALID_GUID code
            // identifies the cause.
            throw new InvalidArgumentException("Bad GUID supplied.", "INVALID_GUID");
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.DataNotFoundException d) {
            throw new DataNotFoundException(d);
        } catch (com.rsa.common.ObjectInUseException o) {
            throw new ObjectInUseException(o);
        } catch (com.rsa.common.InvalidArgumentException i) {
            throw new InvalidArgumentException(i);
        }
    } // end performExecute


    /**
     * This method ensures that the State of the Command Object is correct
     * prior to invocation of the Execute method.
     *
     * @return <code>true</code> if the Command is ready to be excuted, <code>false</code> otherwise
     */
    @Override
    protected boolean isReadyToCallExecute()
    {
        // A null array blocks execution; null elements inside it are still passed to GUID.parse2.
        return (guids != null);
    } // end isReadyToCallExecute


    /**
     * Return true if this Command returns a Result.
     *
     * @return <code>true</code> if the Command returns a Result; <code>false</code> otherwise
     */
    @Override
    protected boolean hasReturnResult()
    {
        // No result to copy back, so there is no copyResult override.
        return (false);
    } // end hasReturnResult


    /**
     * This method allows the Command Object to be reset and reused again.
     */
    public void reset()
    {
        this.guids = null;
    } // end reset

    public String[] getGuids()
    {
        return guids;
    }

    public void setGuids(String[] guids)
    {
        this.guids = guids;
    }


    /**
     * The serialVersionUID is a universal version identifier for a Serializable class.
     * Deserialization used this number to ensure that a loaded class
     * corresponds exactly to a serialized object.
     */
    private static final long serialVersionUID = 4546872773318621654L;

} // end class DeleteReportQueriesCommand
