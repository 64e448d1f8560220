package com.rsa.reportframework;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.reportframework.ReportAdministration;
import com.rsa.reportframework.common.ReportQuerySummary;

/**
 * Command to search {@link ReportQuerySummary report queries} that match the search filter.
 * <code>ReportQuerySummary</code> objects, instead of <code>ReportQuery</code> objects, are
 * returned from <code>SearchReportQueryCommand</code>. This command returns the
 * {@link ReportQuerySummary report queries} if found. Output values are stored in this command
 * object.
 * 
 * <b>Usage Notes:</b><br>
 * <ul>
 * <li> The <code>searchFilter</code> property should be set before calling {@link #execute()
 * execute}. </li>
 * <li> The <code>limit</code> property should be set to limit the maximum non-negative number of
 * results returned to a client. If no limit is mandatory, <code>limit</code> should be set to
 * <code>0</code> before {@link #execute() execute} is called. </li>
 * <li> The <code>domainID</code> property may be set to limit the security domain.
 * <code>domainID</code> is the ID of the domain that the search is to limited to. To access this
 * property, call {@link #getDomainID() getDomainID}. </li>
 * <li> The <code>reportQueries</code> property will be populated with the
 * {@link ReportQuerySummary report query summaries} if any is found after {@link #execute() execute}
 * is called. To access this property, call {@link #getReportQueries() getReportQueries}. </li>
 * </ul>
 * 
 * @see ReportQuerySummary
 */

public final class SearchReportQueryCommand
    extends
        LocalizedReportCommandBase {

    /**
     * A null filter is accepted and passed straight to the search, since isReadyToCallExecute
     * never checks it.
     */
    private Filter searchFilter = null;

    /**
     * 0 is documented as no limit; the value is passed through unchanged, with no check for
     * negatives.
     */
    private int limit = 0;

    /**
     * Search output; null before execution, and also after a search that returned null.
     */
    private ReportQuerySummary[] reportQueries;

    /**
     * Optional domain id as text; null means the search is not limited to one domain.
     */
    private String domainID;

    private static final long serialVersionUID = 6250952667166681233L;

    /**
     * Creates a new <code>SearchReportQueryCommand</code> instance.
     */
    public SearchReportQueryCommand() {

    }

    /**
     * Returns the command category. This method is a required for a concrete subclass of
     * {@link com.rsa.command.AbstractCommand}.
     * 
     * @return The command category
     */
    protected byte getCmdCategory() {
        // Same category value as the other report commands.
        return 70;
    }

    /**
     * Executes the declared work for this command.
     * 
     * @exception DataNotFoundException
     *                If the data is not found.
     * @exception InvalidArgumentException
     *                If an invalid argument is found.
     * @exception CommandException
     *                If the error occurs in execution.
     * @exception SystemException
     *                If the runtime error occurs in execution.
     * @see com.rsa.command.AbstractCommand#execute()
     */
    public void execute() throws DataNotFoundException, InvalidArgumentException, CommandException,
            SystemException {
        super.execute();
    }

    /**
     * Executes the declared work for this command.
     * 
     * @param target
     *                  The specified target host
     * @exception DataNotFoundException
     *                If the data is not found.
     * @exception InvalidArgumentException
     *                If an invalid argument is found.
     * @exception CommandException
     *                If the error occurs in execution.
     * @exception SystemException
     *                If the runtime error occurs in execution.
     * @see com.rsa.command.CommandTarget
     */
    public void execute(CommandTarget target) throws DataNotFoundException, InvalidArgumentException,
            CommandException, SystemException {
        super.execute(target);
    }

    /**
     * Executes the declared work for this command.
     * 
     * @exception CommandException
     *                If the error occurs in execution.
     * @exception SystemException
     *                If the runtime error occurs in execution.
     */
    protected void performExecute() throws CommandException, SystemException {

        // Stays null when no domain id is set, and that null is passed on to the search.
        com.rsa.common.GUID lookupID = null;

        // Fetched per execution, so the serializable command never holds the administration bean.
        ReportAdministration admin = (ReportAdministration) ComponentUtils
            .getBean("ReportAdministration");

        try {

            // Parsing is skipped for a null domain id, so only a set but unparseable id raises
            // "INVALID_GUID".
            lookupID = (domainID == null) ? null : GUID.parse2(domainID);

            // The locale from the base class is passed along with the domain, filter and limit.
            reportQueries = admin.searchReportQuery(lookupID, searchFilter, limit, getLocale());

        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        }
    }

    /**
     * Copies only the return result of this cmd to the specified instance of
     * <code>TargetableCommand</code>.
     * 
     * @param origCmd the source command
     */
    protected void copyResult(final TargetableCommand origCmd) {
        // Assumes the source is a SearchReportQueryCommand; the array reference is shared, not
        // copied.
        reportQueries = ((SearchReportQueryCommand) origCmd).reportQueries;
    }

    /**
     * Returns a boolean value indicating whether this cmd returns any result after
     * {@link #execute() execute} has been called.
     * 
     * @return <code>true</code> if this cmd has result values; otherwise, <code>false</code>
     */
    protected boolean hasReturnResult() {
        // An empty array counts as no result, so a search with zero matches copies nothing back.
        return (reportQueries != null && reportQueries.length > 0);
    }

    /**
     * The command is always ready to execute.
     * 
     * @return boolean <code>true</code>
     */
    protected boolean isReadyToCallExecute() {
        // Allow searchFilter to be set to NULL
        return true;
    }

    /**
     * Resets the result of this command. This method is a required for a
     * concrete subclass of {@link com.rsa.command.TargetableCommand}.
     */
    public void reset() {
        // Only the output is cleared; filter, limit and domain id are kept for a repeated search.
        reportQueries = null;
    }

    /**
     * Returns an array of report query summaries that match the filter.
     * 
     * @return An array of report query summaries
     */
    public ReportQuerySummary[] getReportQueries() {
        return reportQueries;
    }

    /**
     * Specifies an array of report query summaries.
     * 
     * @param reportQueries An array of report query summaries
     */
    public void setReportQueries(ReportQuerySummary[] reportQueries) {
        this.reportQueries = reportQueries;
    }

    /**
     * Returns the limit of the number of report queries to be returned.
     * 
     * @return The limit of the number of report queries to be returned. <code>0</code> if unlimited
     */
    public int getLimit() {
        return limit;
    }

    /**
     * Specifies the limit of the number of report queries to be returned.
     * 
     * @param limit The limit of the number of report queries to be returned
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Returns the filter for the search.
     * 
     * @return The filter for the search
     */
    public Filter getSearchFilter() {
        return searchFilter;
    }

    /**
     * Specifies the filter for the search.
     * 
     * @param searchFilter The filter for the search
     */
    public void setSearchFilter(Filter searchFilter) {
        this.searchFilter = searchFilter;
    }

    /**
     * Returns the domain ID.
     * 
     * @return The domain ID
     */
    public String getDomainID() {
        return domainID;
    }

    /**
     * Specifies the domain ID.
     * 
     * @param domainID The domain ID
     */
    public void setDomainID(String domainID) {
        this.domainID = domainID;
    }

}
