/*
 * Declares the data-access operations for report templates, saved report queries, generated report
 * rows and metadata, and the names of deleted security domains and identity sources. Callers see
 * failures only through the checked exceptions each signature declares.
 */
package com.rsa.ims.reportframework.dal;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.reportframework.common.ReportMetaData;
import com.rsa.reportframework.common.ReportQuery;
import com.rsa.reportframework.common.ReportQuerySummary;
import com.rsa.reportframework.common.ReportTemplate;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public interface ReportAccess {
	
	public ReportTemplate[] getReportTemplates() throws UnexpectedDataStoreException;

	public GUID addReportQuery(ReportQuery query) throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException;

	/**
	 * Unlike every other method here, this one takes its connection from the caller, so the caller
	 * decides which connection the script statements run on.
	 */
	public void executeScript(String[] script, Connection conn) throws UnexpectedDataStoreException;

	/**
	 * The only update here that takes an extra flag, and the only method that declares
	 * ConcurrentUpdateException.
	 */
	public void updateReportQuery(ReportQuery query, boolean isNamedBasicAuthEnabled) throws DuplicateDataException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException;

	public void deleteReportQuery(GUID id) throws DataNotFoundException, UnexpectedDataStoreException, ObjectInUseException;

	public ReportQuerySummary[] getReportQueries(GUID[] ids) throws UnexpectedDataStoreException;

	public ReportQuery lookupReportQuery(GUID id) throws DataNotFoundException, UnexpectedDataStoreException;

	/**
	 * Returns a window of rows as strings, starting at startRow and at most numberOfRows long,
	 * with each inner array holding the columns picked by columnIndexes in that order.
	 */
	public String[][] getReportDataAsMatrix(String ownerId, GUID reportQueryId, long startRow, long numberOfRows, int[] columnIndexes) throws DataNotFoundException, UnexpectedDataStoreException;

	public ReportMetaData getReportMetaData(String ownerId, GUID reportId) throws DataNotFoundException, UnexpectedDataStoreException;

	public List<ReportQuerySummary> searchReportQuery(Filter filter, int timezoneOffset) throws UnexpectedDataStoreException;

	/**
	 * The raw Map type leaves key and value types undeclared, so callers must cast what they read.
	 */
	public Map getDeletedSecurityDomainNames() throws UnexpectedDataStoreException;
		
	public Map getDeletedIdentitySourceNames() throws UnexpectedDataStoreException;
}
