package com.rsa.authmgr.admin.batchjob;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.components.ComponentUtils;

/**
 * Defines a command to cancel batch jobs.
 * 
 */
public final class CancelBatchJobsCommand extends TargetableCommand {

    /**
     * Serial Version Id.
     */
    private static final long serialVersionUID = 2124464595803755091L;

    // Batch Job ids to cancel
    private String[] guids = null;

    /**
     * {@inheritDoc}
     */
    @Override
    protected byte getTxOption() {
        return 1;
    }

    /**
     * Executes command directly.
     * 
     * @throws DataNotFoundException if batch job record cannot be found
     * @throws InsufficientPrivilegeException if the principal does not have
     *             appropriate administrative rights on the domain
     * @throws InvalidArgumentException if any invalid arguments are present
     * @throws CommandException If any Exception occurs during execution.
     * @throws SystemException If any system exception occurs.
     */
    @Override
    public void execute() throws DataNotFoundException, InsufficientPrivilegeException,
            InvalidArgumentException, CommandException, SystemException {
        super.execute();
    }

    /**
     * Executes command using the specified command target.
     * 
     * @param target Target where the command is supposed to be executed.
     * @throws DataNotFoundException if batch job record cannot be found
     * @throws InsufficientPrivilegeException if the principal does not have
     *             appropriate administrative rights on the domain
     * @throws InvalidArgumentException if any invalid arguments are present
     * @throws CommandException If any Exception occurs during execution.
     * @throws SystemException If any system exception occurs.
     */
    @Override
    public void execute(CommandTarget target) throws DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException, CommandException,
            SystemException {
        super.execute(target);
    }

    /**
     * Method which performs the command.
     * 
     * @throws InvalidArgumentException if invalid id is passed
     * @throws DataNotFoundException if batch job record cannot be found
     * @throws InsufficientPrivilegeException if the principal does not have
     *             appropriate administrative rights on the domain
     */
    @Override
    protected void performExecute() throws DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException {
        BatchJobProcessor bean = (BatchJobProcessor)ComponentUtils
                .getBean("BatchJobProcessor");
        try {
            for (String guid :guids) {
                bean.cancelBatchJob(GUID.parse2(guid));
            }
        } catch (SystemException e) {
            throw e;
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID", null);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    @Override
    protected boolean isReadyToCallExecute() {
        if (guids != null) {
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.rsa.command.TargetableCommand#hasReturnResult()
     */
    @Override
    protected boolean hasReturnResult() {
        return false;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.rsa.command.TargetableCommand#reset()
     */
    @Override
    public void reset() {
        guids = null;
    }

    /**
     * @return the guids
     */
    public String[] getGuids() {
        return guids;
    }

    /**
     * @param guids the guids to set
     */
    public void setGuids(String[] guids) {
        this.guids = guids;
    }
}
