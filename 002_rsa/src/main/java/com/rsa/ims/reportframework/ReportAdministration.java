/*
 * Declares the report administration service that report jobs look up by bean name: it lists and
 * resolves report templates, creates, updates, deletes, looks up and searches report queries, and
 * reads back generated report rows, metadata and export files. In the code shown here, ReportBase
 * uses it to load a job's query parameters and run-as principal, and to find the template that
 * supplies resource bundles.
 */
package com.rsa.ims.reportframework;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.reportframework.common.FileDownloadData;
import com.rsa.reportframework.common.ReportMetaData;
import com.rsa.reportframework.common.ReportQuery;
import com.rsa.reportframework.common.ReportQuerySummary;
import com.rsa.reportframework.common.ReportTemplate;

import java.util.Locale;

public interface ReportAdministration {

	/**
	 * Key that ReportBase passes to ComponentUtils.getBean, both in setBatchJob and when it lazily
	 * resolves the template's resource bundles.
	 */
	public static final String BEAN_NAME = "ReportAdministration";

	public ReportTemplate[] getReportTemplates(Locale locale) throws DataNotFoundException;
	
	public ReportTemplate lookupReportTemplate(GUID templateID, Locale locale) throws DataNotFoundException;
	
	public GUID addReportQuery(ReportQuery query) throws InsufficientPrivilegeException, DataNotFoundException, DuplicateDataException, InvalidArgumentException, SystemException;

	public void updateReportQuery(ReportQuery query) throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException;
	
	public void deleteReportQuery(GUID id) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ObjectInUseException;

	/**
	 * ReportBase.setBatchJob calls this with the job's locale and reads the query's run-as flag,
	 * principal and parameter values from the result.
	 */
	public ReportQuery lookupReportQuery(GUID id, Locale locale) throws InsufficientPrivilegeException, DataNotFoundException;

	public ReportQuerySummary[] getReportQueries(Locale locale);
	
	public ReportQuerySummary[] searchReportQuery(GUID queryType, Filter filter, int maxNo, Locale locale);

	public String[][] getSequentialReportDataAsMatrix(GUID reportId, long startRow, long rowLimit) throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException;

	public ReportMetaData getReportMetaData(GUID reportId) throws DataNotFoundException, InsufficientPrivilegeException;
	
	public FileDownloadData getReportExportFileContent(GUID reportId, String fileType, int timeZoneOffset) throws DataNotFoundException, InsufficientPrivilegeException;
	
	/**
	 * ReportBase uses the returned template only for its resource bundle names, which are searched
	 * for i18n keys before the general report bundle.
	 */
	public ReportTemplate getQueryTemplate(GUID queryId) throws DataNotFoundException;
}
