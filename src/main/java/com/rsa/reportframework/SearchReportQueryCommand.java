/*
 * Searches report queries with a filter, a result limit and an optional domain, and stores the
 * matching summaries as the command's result array, localized with the locale the base class
 * supplies. Inputs are set through setSearchFilter, setLimit and setDomainID before execute. The
 * base command checks isReadyToCallExecute, calls performExecute, and copies reportQueries back
 * through copyResult because hasReturnResult returns true. The search itself is delegated to the
 * ReportAdministration bean.
 */
package com.rsa.reportframework;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.reportframework.ReportAdministration;
import com.rsa.reportframework.common.ReportQuerySummary;

/**
 * The command of searching report queries
 */

public final class SearchReportQueryCommand extends LocalizedReportCommandBase {

    private static final long serialVersionUID = 6250952667166681233L;

    private Filter searchFilter;
    /**
     * Maximum count passed to the search; it defaults to 0, which still passes the readiness
     * check, while any negative value blocks execution.
     */
    private int limit;

    /**
     * result
     */
    private ReportQuerySummary[] reportQueries;
    
    /**
     * Optional domain GUID in text form; null searches without a domain restriction.
     */
    private String domainID;

    @Override
	protected byte getTxOption() {
    	// Overrides the base transaction option with the value 1.
    	return 1; 
	}
    
	/* (non-Javadoc)
     * @see com.rsa.command.Command#getCmdCategory()
     */
    protected byte getCmdCategory() {
        return 70;
    }

    /**
     * @see com.rsa.command.Command#execute()
     */
    public void execute()
    throws DataNotFoundException, InvalidArgumentException,
    CommandException, SystemException {
        super.execute();
    }

    /**
     * @see com.rsa.command.Command#execute(CommandTarget)
     */
    public void execute(CommandTarget cmdTarget)
    throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException,
    CommandException, SystemException {
        super.execute(cmdTarget);
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute()
    throws CommandException, SystemException {
        ReportAdministration admin = null;
        // The bean lookup sits outside the try block, so only the search call's privilege and GUID
        // errors are translated below.
        admin = (ReportAdministration)ComponentUtils.getBean("ReportAdministration");

        try {
            // A null domainID is passed on as a null GUID without calling parse2; any other value
            // must parse or the search never runs.
            reportQueries = admin.searchReportQuery((domainID == null) ? null : GUID.parse2(domainID), searchFilter, limit, getLocale());
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            // A domain string that parse2 cannot type reaches the caller as
            // InvalidArgumentException with the code INVALID_GUID.
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        }

    }

    protected void copyResult(TargetableCommand tc) {

        // Copies the result array reference from another instance of this command; any other
        // command type fails the cast.
        SearchReportQueryCommand ac = (SearchReportQueryCommand)tc;;
        this.reportQueries= ac.reportQueries;
    }

    protected boolean hasReturnResult() {
        return true;
    }


    protected boolean isReadyToCallExecute() {
        // Only the limit is checked; a null filter or domain does not block execution. Example: a
        // limit of -1 returns false, and a limit of 0 returns true.
        if (limit >= 0) {
            return true;
        } else {
            return false;
        }
    }



    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#reset()
     */
    public void reset() {
        // Clears only the result; filter, limit and domain are kept, so the same search can be run
        // again without setting them.
        this.reportQueries= null;
    }

    /**
     * @return Returns the reportQueries.
     */
    public ReportQuerySummary[] getReportQueries() {
        return this.reportQueries;
    }
    /**
     * @param queries The reportQueries to set.
     */
    public void setReportQueries(ReportQuerySummary[] queries){
        this.reportQueries = queries;
    }

    /**
     * @return Returns the limit.
     */
    public int getLimit() {
        return limit;
    }
    /**
     * @param limit The limit to set.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * @return Returns the searchFilter.
     */
    public Filter getSearchFilter() {
        return searchFilter;
    }
    /**
     * @param searchFilter The searchFilter to set.
     */
    public void setSearchFilter(Filter searchFilter) {
        this.searchFilter = searchFilter;
    }

	/**
	 * @return Returns the domainID.
	 */
	public String getDomainID() {
		return domainID;
	}

	/**
	 * @param domainID The domainID to set.
	 */
	public void setDomainID(String domainID) {
		this.domainID = domainID;
	}
}
