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
 * Defines a command to delete batch jobs.
 * 
 */
public final class DeleteBatchJobsCommand extends TargetableCommand {

    /**
     * Serial Version Id.
     */
    private static final long serialVersionUID = 7421683073512421660L;

    // Batch Job ids to be deleted
    private String[] guids;
    private boolean forceDelete = false;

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
     * @throws DataNotFoundException if batch job or its results does not exist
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
     * @throws DataNotFoundException if batch job results does not exist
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
     * @throws DataNotFoundException if batch job results does not exist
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
                bean.deleteBatchJob(GUID.parse2(guid), forceDelete);
            }
        } catch (SystemException e) {
            throw e;
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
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
     * @see com.rsa.command.TargetableCommand#reset()
     */
    @Override
    public void reset() {
        guids = null;
        forceDelete = false;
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

    /**
     * @return the forceDelete
     */
    public boolean isForceDelete() {
        return forceDelete;
    }

    /**
     * @param forceDelete the forceDelete to set
     */
    public void setForceDelete(boolean forceDelete) {
        this.forceDelete = forceDelete;
    }
}
