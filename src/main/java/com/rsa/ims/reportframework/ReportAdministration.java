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

/**
 * Report templates, queries and generated report output, exposed under the bean name below; every
 * operation may raise InsufficientPrivilegeException.
 */
public interface ReportAdministration {
    
    /**
     * Constant which stores the name of the bean implementing this interface.
     */
    public String BEAN_NAME = "ReportAdministration";

    /**
     * Retrieve the list of available report templates
     * 
     * @param iLocale -
     *            The locale
     * @return the report template list returned.
     * @throws DataNotFoundException data not found
     * @throws InsufficientPrivilegeException  insufficient privilege
     */
    public ReportTemplate[] getReportTemplates(Locale iLocale) throws DataNotFoundException, InsufficientPrivilegeException;
    
    /**
     * Lookup the report template given its id.
     * 
     * @param iTemplateId -
     *            The report template id used for looking up the report template.
     * @param iLocale -
     *            Locale to use to return the strings in that locale.
     * @return the found report template object.
     * @throws DataNotFoundException the data not found
     * @throws InsufficientPrivilegeException the insufficient privilege
     */ 
    public ReportTemplate lookupReportTemplate(GUID iTemplateId, Locale iLocale) throws DataNotFoundException, InsufficientPrivilegeException;

    /**
     * Add a new report query.
     * @param theReportQuery - ReportQuery object to persist. Its properties are used to set up report query builder and orm
     * @return the created report query id
     * @throws InsufficientPrivilegeException the insufficient privilege exception
     * @throws DataNotFoundException the data not found exception 
     * @throws DuplicateDataException the duplicate data exception 
     * @throws InvalidArgumentException the invalid argument exception 
     * @throws SystemException the system exception 
     */
    public GUID addReportQuery(ReportQuery theReportQuery) throws InsufficientPrivilegeException, DataNotFoundException, DuplicateDataException,
            InvalidArgumentException, SystemException;
    
    /**
     * Delete the report query referenced by the given report query id.
     * @param iReportQueryId - report Query Id
     * @throws InsufficientPrivilegeException the insufficient privilege exception
     * @throws DataNotFoundException the data not found exception 
     * @throws InvalidArgumentException the invalid argument exception 
     * @throws ObjectInUseException the Object in use exception 
     */
    public void deleteReportQuery(GUID iReportQueryId) 
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ObjectInUseException;

    /**
     * Lookup the report query referenced by the given report query id.
     * 
     * @throws InsufficientPrivilegeException the insufficient privilege exception
     * @throws DataNotFoundException the data not found exception 
     */
    public ReportQuery lookupReportQuery(GUID iReportQueryId,Locale iLocale) 
            throws InsufficientPrivilegeException, DataNotFoundException;
    
    /**
     * Get the list of all report query summaries.
     * 
     * @return ReportQuerySummary
     * @throws InsufficientPrivilegeException the insufficient privilege exception
     */
    public ReportQuerySummary[] getReportQueries(Locale iLocale) throws InsufficientPrivilegeException;
    

    /**
     * search for the list of report queries.
     * 
     * The search limit delimits the result set. If the limit is specified, the search will
     * stop after limit number hits. If the limit is zero the number of hit is not limited
     * 
     * @return ReportQuerySummary
     * @throws InsufficientPrivilegeException the insufficient privilege exception
     */
    public ReportQuerySummary[] searchReportQuery(GUID iStartingFolder, Filter iFilter, int iSearchLimit, Locale iLocale) throws InsufficientPrivilegeException;
    

    /**
     * update a report query
     * @param theReportQuery the updated report query
     * @throws InsufficientPrivilegeException insufficient privilege 
     * @throws DuplicateDataException duplicate data 
     * @throws InvalidArgumentException an invalid argument
     * @throws DataNotFoundException data not found 
     * @throws ConcurrentUpdateException update already occurred 
     */
    public void updateReportQuery(ReportQuery theReportQuery)
            throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException;
    
    /**
     * Get the report data within a range of rows. The report data is
     * returned as 2D Matrix of strings.
     *  
     * @return A 2D data of report. Empty 2D array if the report has no data.
     * @throws DataNotFoundException the data not found.
     * @throws InsufficientPrivilegeException the insufficient privilege exception
     * @throws InvalidArgumentException if any of the arguments are wrong.
     */
    public String[][] getSequentialReportDataAsMatrix(GUID iReportId, long iStartRow, long iEndRow)
            throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException;

    /**
     * Get the meta information of a report.
     * @return The report metadata.
     * @throws DataNotFoundException The data not found.
     * @throws InsufficientPrivilegeException the insufficient privilege exception
     */ 
    public ReportMetaData getReportMetaData(GUID iReportId) 
        throws DataNotFoundException, InsufficientPrivilegeException ;

    /**
     * Get the content of a given format type. MetaData can be obtained using the getReportMetaData call.
     * If the content is large, then it will be available as chunks. In this case please pass the file index.
     * 
     * @param iReportId The report id.
     * @param iExportFormat Export format.
     * @param iExportFileIndex zero based index of the file. This has to be less than numExportedFiles parameter in the
     *                         metadata object. In case there is only on file, this parameter will be zero.
     * @return The file download data.
     * @throws DataNotFoundException Throws the data not found.
     * @throws InsufficientPrivilegeException the insufficient privilege exception
     */
    public FileDownloadData getReportExportFileContent(GUID iReportId, String iExportFormat, int iExportFileIndex) 
    throws DataNotFoundException, InsufficientPrivilegeException;
     
    
    /**
     * Get the query template linked to the report query object.
     * @param iReportQueryId the report query id.
     * @return the report template represented by the report query.
     * @throws DataNotFoundException the data not found.
     * @throws InsufficientPrivilegeException the insufficient privilege exception.
     */
    public ReportTemplate getQueryTemplate(GUID iReportQueryId)
            throws DataNotFoundException, InsufficientPrivilegeException;
    
}
