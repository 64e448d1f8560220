/*
 * Saves changes to one report query by handing the ReportQuery set on this command to the
 * ReportAdministration bean's updateReportQuery. The caller sets the query through the constructor
 * or setReportQuery, then calls execute. The base command checks isReadyToCallExecute before
 * performExecute, and because hasReturnResult returns false, no result is copied back. Each
 * failure from the administration layer is rewrapped in the command-package exception of the same
 * name.
 */
package com.rsa.reportframework;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.reportframework.ReportAdministration;
import com.rsa.reportframework.common.ReportQuery;

/**
 * The command of updating report query
 */

public final class UpdateReportQueryCommand extends TargetableCommand {

    private static final long serialVersionUID = 2748760695612299137L;

    /**
     * report query to be updated.
     */
    private ReportQuery reportQuery;


    /**
     * Constructor
     */
    public UpdateReportQueryCommand() {

    }

    /**
     * Constructor
     */
    public UpdateReportQueryCommand(ReportQuery dto) {
        this.reportQuery = dto;
    }


    /**
     * @see com.rsa.command.Command#execute()
     */
    public void execute()
    throws InvalidArgumentException, InsufficientPrivilegeException,
    DuplicateDataException,
    CommandException, SystemException {
        // Overridden only to declare the checked exceptions an update can raise; the base class
        // does the work.
        super.execute();
    }

    /**
     * @see com.rsa.command.Command#execute(CommandTarget)
     */
    public void execute(CommandTarget cmdTarget)
    throws InvalidArgumentException, InsufficientPrivilegeException, DuplicateDataException,
    CommandException, SystemException {
        super.execute(cmdTarget);
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute()
    throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException {
        ReportAdministration queryAdmin = null;


        try {
            queryAdmin = (ReportAdministration)ComponentUtils.getBean("ReportAdministration");
            // The query object is passed as is; checking its contents is left to
            // updateReportQuery, which reports problems through the exceptions caught below.
            queryAdmin.updateReportQuery(this.reportQuery);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            // Each catch passes the administration-layer exception to the constructor of the
            // command-package exception of the same name; only these five types are translated
            // here.
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.DuplicateDataException e) {
            throw new DuplicateDataException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.ConcurrentUpdateException e) {
            throw new ConcurrentUpdateException(e);
        }
    }


    protected boolean isReadyToCallExecute() {
        // The query is the only input; a null query reports the command as not ready.
        if (reportQuery!= null) {
            return true;
        } else {
            return false;
        }
    }

    protected boolean hasReturnResult() {
        // An update produces no result, so nothing is copied back after execution.
        return false;
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#reset()
     */
    public void reset() {
        // Clears the query, so the command must be given a new one before it can run again.
        this.reportQuery = null;
    }


    /**
     * @return Returns the ReportQuery.
     */
    public ReportQuery getReportQuery() {
        return reportQuery;
    }

    /**
     * @param dto The report query to set.
     */
    public void setReportQuery(ReportQuery dto) {
        this.reportQuery = dto;
    }
}
