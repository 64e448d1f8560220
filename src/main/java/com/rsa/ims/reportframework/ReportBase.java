/*
 * Runs one report as a batch job whose concrete subclass produces the rows in generateReport.
 * setBatchJob must run first: it merges the job's and the query's parameters and records the
 * run-as principal, and every other method reads the job through getReportDTO. Subclasses stream
 * rows through writeReport into writeToDB, which batches inserts into the subclass's report table
 * under the job id. Title rows go to IMS_REPORT_TITLE, and cleanup deletes both for a restart.
 * Exports are delegated to a static registry of TypedReportExporter keyed by file type, and i18n
 * strings are resolved against the template's bundles and then a general report bundle.
 */
package com.rsa.ims.reportframework;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.da.ResourceData;
import com.rsa.reportframework.common.FileDownloadData;
import com.rsa.reportframework.common.ParameterValue;
import com.rsa.reportframework.common.ReportDTO;
import com.rsa.reportframework.common.ReportKey;
import com.rsa.reportframework.common.ReportQuery;
import com.rsa.reportframework.common.ReportTemplate;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.SortedSet;

import org.springframework.aop.support.AopUtils;

/**
 * 
 * This class implements the reporting job , responsible to generate
 * report based on given report query and template configuration
 * 
 */
public abstract class ReportBase extends BatchJobRunner 
{
	/**
	 * Holds the query's principal when the query is marked run-as, otherwise null, and is copied
	 * into the DTO.
	 */
	private GUID runAsId = null;

	/**
	 * Static, so one registry serves every report job; TypedReportExporter.init fills it through
	 * registerExporter.
	 */
	private static HashMap<String, TypedReportExporter> exports = new HashMap<String, TypedReportExporter>();

	private static final String REPORT_TITLE_TABLE = "IMS_REPORT_TITLE";

	
	/**
	 * Cached result of getReportSpecificResourceBundleNames; it stays null until a lookup
	 * succeeds.
	 */
	private String[] resBundleNames;
	
	/**
	 * Shared across all instances and resolved lazily under the class lock in
	 * getReportSpecificResourceBundleNames.
	 */
	private static ReportAdministration reportAdministration = null;

	public static final String EMPTY_STRING = "";
	
	public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
	
	public static final String DEFAULT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * A second exporter that reports the same file type replaces the first.
	 */
	public static synchronized void registerExporter(TypedReportExporter export){
		exports.put(export.getExportFileType(),export);
	}

	/**
	 * Return ReportDTO object.
	 */
	protected ReportDTO getReportDTO(){
		return (ReportDTO)getBatchJob();
	}

	/**
	 * Job parameters are inserted first and query parameters second, so a query parameter
	 * overwrites a job parameter with the same name.
	 */
	protected HashMap<String, Object> parameterValues = new HashMap<String, Object>();

	/**
	 * @param aBatchJob the report job containing report parameters; the parameters
	 *        of its report query are added as well.
	 */
	public void setBatchJob(BatchJob aBatchJob) throws Exception {
		// Must come first, because getReportDTO casts whatever the superclass now returns from
		// getBatchJob.
		super.setBatchJob(aBatchJob);
		ReportDTO reportDTO = getReportDTO();
		GUID queryID        = reportDTO.getQueryID();
		ParameterValue[] tempParams = reportDTO.getParams();
		if(tempParams != null)
		{
            for (ParameterValue p : tempParams) {
                parameterValues.put(p.getName(), p.getValue());
            }
		}
		
		// Retrieve query parameter values
		ReportAdministration reportAdministrationFacade = (ReportAdministration)ComponentUtils.getBean(ReportAdministration.BEAN_NAME);
		ReportQuery aQuery = reportAdministrationFacade.lookupReportQuery(queryID, reportDTO.retrieveLocale());
		// A non-run-as query clears any previous value, so runAsId never carries over from an
		// earlier job.
		runAsId = aQuery.isRunAs() ? aQuery.getPrincipal() : null;
		reportDTO.setRunAsID(runAsId);
		ParameterValue[] params = aQuery.getParameterValues();
        // This loop has no null guard, unlike the one over the job parameters above.
        for (ParameterValue parameterValue : params) {
            parameterValues.put(parameterValue.getName(), parameterValue.getValue());
        }
	}

	/**
	 * The byte returned is whatever job result code generateReport produces.
	 */
	public byte startBatchJob() throws Exception {
		return generateReport();
	}

	protected void exportReportToFile() throws Exception{
	}
	
	public FileDownloadData getReportExportFileContent(String fileType, int timeZoneOffset, int[] sortColumns, String[] sortedColumnOrder) 
			throws DataNotFoundException, InsufficientPrivilegeException{
		ReportDTO _DTO = getReportDTO();
		// The exporter is given the job id and getReportTableName so it reads the same rows that
		// writeToDB inserted.
		TypedReportExporter exporter = exports.get(fileType);
		return exporter.getExportedData(_DTO.retrieveLocale(), _DTO.getId().getId(), getReportTableName(), timeZoneOffset, sortColumns, sortedColumnOrder);
	}
	
	public static String getFileExtensionByType(String type){
		TypedReportExporter export = exports.get(type);
		return export.getFileExtenstion();
	}
	
	public abstract byte generateReport() throws Exception;
	
	/**
	 * 
	 * @param paraName parameter key string.
	 * @return parameter information.
	 */
	protected Object getParameterValue(String paraName){
		return parameterValues.get(paraName);
	}
	
	/**
	 * Requires EXECUTE on REPORT_QUERY within the security domain of the query's owner, as
	 * resolved by Util.getReportQueryOwner.
	 */
	public void checkAddJobPermission()
			throws InsufficientPrivilegeException {
		/*Check if a designated user can execute a specific report*/
		if(!checkPermission(Util.getReportQueryOwner(((ReportDTO)getBatchJob()).getQueryID()), "EXECUTE", "REPORT_QUERY"))
			throw new InsufficientPrivilegeException("Unable to check permission!");
		
		return;

	}

	public void checkLookupPermission()
			throws InsufficientPrivilegeException {
		checkManagePermission();
		return;
	}

	public void checkDeletePermission()
			throws InsufficientPrivilegeException {
		checkManagePermission();
	}

	public void checkCancelPermission()
			throws InsufficientPrivilegeException {
		checkManagePermission();
	}

	/**
	 * Shared by the lookup, delete and cancel checks. When the MANAGE check on REPORT_JOB fails,
	 * access still passes if batchJobHelper accepts the caller as the job's principal or a super
	 * admin.
	 */
	private void checkManagePermission()
			throws InsufficientPrivilegeException {
		ReportDTO _dto = (ReportDTO)getBatchJob();
		if(!checkPermission(Util.getReportQueryOwner(_dto.getQueryID()), "MANAGE", "REPORT_JOB")){
			if(batchJobHelper == null)
				throw new InsufficientPrivilegeException("Unable to check permission!");
			batchJobHelper.checkOwnershipOrSuperAdmin(_dto.getPrincipal());
		}
	}

	/**
	 * The owner GUID of the report query serves as the security domain, and the resource name
	 * selects which admin right is checked.
	 */
	protected boolean checkPermission(GUID securityDomainId, String action, String resource){
		//manage: canceljob,list job(run) by super admin
		//execute:report query by query owner

		ResourceData resourceData = new ResourceData();
		resourceData.setAdminResource(resource);
		resourceData.setSecurityDomain(securityDomainId);
		return batchJobHelper.getAuthorization().checkAccess(action, resourceData);
	}

	/**
	 * 
	 * @return Actual table name for the report
	 */

    public abstract String getReportTableName();
	
	/**
	 * Each call inserts one more title row keyed by the job id; cleanup removes them.
	 */
	protected void writeTitleSubTitleDescription(String title,String subTitle,String desc) throws SQLException{
		Connection conn = null;
        PreparedStatement stm        = null;

        conn = Util.getReportSQLConnection();		
		try {
		    stm = conn.prepareStatement("INSERT INTO "+ REPORT_TITLE_TABLE+" (REPORT_ID, TITLE, SUB_TITLE, DESCRIPTION) VALUES (?, ?, ?, ?)");
		    stm.setString(1,getReportDTO().getId().getId());
		    stm.setString(2,title);
		    stm.setString(3,subTitle);
		    stm.setString(4,desc);
		    stm.executeUpdate();
		} finally {
			Util.close(null, stm, conn,"write title and sub-title.");
		}	 
	}


	/**
	 * Clears rows from an earlier run so that a restarted job does not append to partial output.
	 */
	public void beforeRestart() throws SQLException{
		// Clean all report table data
		cleanup();
	}

	/**
	 * Clean report data from the report table and the report title table.
	 * @throws SQLException
	 */
	public void cleanup() throws SQLException{
		// Rows of both tables are matched by the same REPORT_ID, the job id.
		String[] tableNames = new String[]{getReportTableName(), REPORT_TITLE_TABLE};
		Connection conn = null; 
		PreparedStatement stmt = null; 
		
		conn = Util.getReportSQLConnection();	
		
		String jobId=getReportDTO().getId().getId();
		try{
			// Each statement is closed in its own finally before the next table is prepared, while
			// the single connection is closed only in the outer finally.
			for (String tableName : tableNames) {
				String sql = "DELETE FROM " + tableName + " WHERE REPORT_ID = ?";
				try {
				    stmt = conn.prepareStatement(sql);
					stmt.setString(1, jobId);
					stmt.executeUpdate();
				} finally {
					Util.close(null, stmt, null,"Cleanup table " + tableName + "for report " + jobId);
				}
			}
		} finally {
			Util.close(null, null, conn,"Cleanup for report " + jobId);
		}
	}

	/**
	 * Shared by writeToDB, finishWriteDB and closeConnections. They are opened lazily on the first
	 * row and stay open across calls until one of the latter closes them.
	 */
	private Connection conn               = null;
    private PreparedStatement stmt        = null;
	
	/**
	 * Running row number of the current job; it is written as the second column and decides when a
	 * batch is flushed.
	 */
	protected long index = 0;
	protected String reportId;
	
	protected void writeToDB(String[] row) throws SQLException{
		// Only the first row builds the statement, so every row must have the same length as the
		// first.
		if (conn == null){
			reportId = getReportDTO().getId().getId();
			String parsedTableName=getReportTableName();
			index = 0;
			StringBuffer sb = new StringBuffer("INSERT INTO " + parsedTableName + " VALUES(");
			// Emits row.length + 1 "?," and then a final "?", giving row.length + 2 placeholders;
			// a 3-value row yields 5 placeholders for report id, index and the three values.
			for(int i=row.length+1 ; i>0 ;  i--){
				sb.append("?,");
			}
			sb.append("?)");
			conn = Util.getReportSQLConnection();
            stmt = conn.prepareStatement(sb.toString());
		}
		// Column order is fixed: report id, row index, then the row values starting at parameter
		// 3.
		stmt.setString(1,reportId);
		stmt.setLong(2,index++);
		for(int i=0;i<row.length;i++){
			stmt.setString(i+3,row[i]);
		}
		stmt.addBatch();
		// Flushes every 100 rows so the pending batch stays bounded; for example, rows 1 to 100 go
		// out when index reaches 100.
		if(index % 100 == 0){
			stmt.executeBatch();
			stmt.clearBatch();
		}
		// let other threads have a chance to run
	    try {
			// Pauses 10 ms per row, so 1000 rows add about 10 seconds to the job.
			Thread.sleep(10);
		} catch (InterruptedException e) {
		}

	}
	
	protected 
	<T> byte writeReport(SortedSet<? extends T> data, RowSerializer<T> serializer) 
	throws SQLException{
		return writeReport(data, serializer, true );
	}
	
	/**
	 * Sets total and finished counts on the DTO and publishes them through refreshProgress at the
	 * start, every 100 rows and at the end. Cancellation is checked before each row is written.
	 */
	protected 
	<T> byte writeReport(SortedSet<? extends T> data, RowSerializer<T> serializer, boolean bCommit) 
	throws SQLException{
		// job result: 2 when all rows are written, 6 when the job was canceled
		byte result = 2;
		ReportDTO _dto = (ReportDTO)getBatchJob();
		try{
			int total = data.size();
			int done = 0;
			_dto.setFinishedNumber(done);
			_dto.setTotalNumber(total);
			refreshProgress();
			
			for(T dataItem: data){
				//Do export
				if(isJobCanceled()){
					// Rows already written before the cancel stay in the table, and finishWriteDB
					// below still flushes them.
					result = 6;
					break;
				}
				writeToDB(serializer.convertToStrings(dataItem));
				done++;
				_dto.setFinishedNumber(done);
				if((done%100) == 0)
					refreshProgress();
			}
			refreshProgress();
			//Finish write db
			finishWriteDB(bCommit);
		}finally{
			// Runs even when serialization or a write throws, so the lazily opened statement and
			// connection are released.
			closeConnections("Closing connections");
		}
		return result;
	}

	/**
	 * Finish writing database and close query statement and database connection
	 */
	protected void finishWriteDB() throws SQLException{
		finishWriteDB(true);
	}
	protected void finishWriteDB(boolean bCommit) throws SQLException  {
		// Sends the rows left over from the last full hundred; with 250 rows, 200 were sent in
		// writeToDB and 50 go here, and with exactly 200 nothing is pending.
		if(stmt != null && index % 100 != 0)
			stmt.executeBatch();
		
		// When bCommit is false the statement and connection are left open here; writeReport still
		// closes them in its finally.
		if(bCommit)
			Util.close(null, stmt, conn,"Finish writing db ...");		
	}
	
	protected void closeConnections(String tag){
		Util.close(null, stmt, conn,tag);
	}

	/**
	 * Interface for serializing object to string array
	 */
	protected interface RowSerializer<T> {
		public String[] convertToStrings ( T obj );
	}
	
	/**
	 * Returns the cached names after the first success. A failed lookup returns null without
	 * caching, so the next call tries again.
	 */
	public String[] getReportSpecificResourceBundleNames() {
		if(resBundleNames != null)
			return resBundleNames;
		
		//lazy initialize
		if(reportAdministration == null)
		{
			// Double-checked so that concurrent jobs resolve the shared bean only once.
			synchronized(ReportBase.class)
			{
				if(reportAdministration == null)
					reportAdministration = (ReportAdministration)ComponentUtils.getBean(ReportAdministration.BEAN_NAME);
			}
		}
		
		try {
			ReportDTO reportDTO = getReportDTO();
			ReportTemplate tmpl = reportAdministration.getQueryTemplate(reportDTO.getQueryID());
			// A template without bundles is cached as an empty array, which stops repeated
			// lookups.
			resBundleNames  = tmpl.getResBundles() == null ? new String[]{} : tmpl.getResBundles();
			return resBundleNames;
		} catch (Exception de) {
			//resource bundle is null in case of exception
			//ignore it here
			return null;
		}
	}
	
	/**
	 * get default subtitle of report
	 */
	public String getDefaultReportSubtitle(){
		ReportDTO reportDTO = getReportDTO();
		String generateBy = reportDTO.getPrincipalUid();
		// The header key is formatted with the principal's uid as the first argument and today's
		// date, formatted in the job locale, as the second.
		String date = Util.formateDate(new Date(), reportDTO.retrieveLocale());
		return getI18NString(ReportKey.REPORT_COMMON_HEADER.getName(), generateBy, date);
	}

	/**
	 * Get internationalized strings from the current bundles (templated specific and IMS reprot specific)
	 * @param key
	 * @return null if the key is null, the key itself if no bundle has it
	 */
	public String getI18NString(String key,Object... values){
		if(key == null)
			return null;
		
		Locale locale = getReportDTO().retrieveLocale();
		String res = null;
		String[] bundleNames= null;

		// Template bundles are searched first, in their own order, and the general bundle is
		// searched last; ["A","B"] becomes ["A","B","IMS_REPORT_RESOURCE_BUNDLE"].
		String[] sepcificBundleNames = getReportSpecificResourceBundleNames();
		if(sepcificBundleNames != null){
			String[] reportResBundleName = new String[sepcificBundleNames.length+1];

            int i = 0;
			for(; i< sepcificBundleNames.length; i++){
				reportResBundleName[i] = sepcificBundleNames[i]; // subclass - specific parts
			}
			reportResBundleName[i] = "IMS_REPORT_RESOURCE_BUNDLE"; //default report general stuff
			bundleNames = reportResBundleName;
		}else{
			bundleNames = new String[]{"IMS_REPORT_RESOURCE_BUNDLE"};
			
		}
		
		res = Util.getI18NString(key, locale, bundleNames, values);
		// Falls back to the key itself if the lookup yields null.
		return res == null ? key : res;
	}
	
	public Properties getProperties() {
		try {
			// getTargetClass unwraps a Spring AOP proxy so the resource resolves against the
			// report class's package. The file name is the simple name of getClass() plus
			// ".properties".
			Class<?> reportBaseClass = AopUtils.getTargetClass(this);
			String className = getClass().getName();
			String filename = className.substring(className.lastIndexOf(".")+1);
			InputStream fis = reportBaseClass.getResourceAsStream(filename+".properties");
			Properties props = new Properties();
			props.load(fis);
			return props;
		} catch (Exception e) {
			// Any failure, including a missing file, gives null rather than an exception.
			return null;
		}
	}

}
