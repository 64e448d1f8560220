/*
 * Reads and writes report templates, saved report queries and their parameter values, and
 * generated report rows, all through JDBC against the IMS tables. Every public method opens its
 * own connection through Util.getIMSSQLConnection, and the connections, statements and result sets
 * it opens are handed to Util.close in a finally block. SQLExceptions are sorted by
 * Util.getIMSErrorHelper().analyzeSQLException into the common exception types: duplicate data,
 * data too long, or an unexpected data store error. A query's own row and its parameter value rows
 * are written and deleted by separate methods, each on its own connection, one after the other.
 * Updates to a query go through a row-version check, so two edits based on the same read cannot
 * both succeed.
 */
package com.rsa.ims.reportframework.dal.sql;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.batchjob.sql.SerializerDeserializer;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.search.FilterSQL;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.reportframework.Util;
import com.rsa.ims.reportframework.dal.ReportAccess;
import com.rsa.reportframework.common.Parameter;
import com.rsa.reportframework.common.ParameterValue;
import com.rsa.reportframework.common.ReportMetaData;
import com.rsa.reportframework.common.ReportQuery;
import com.rsa.reportframework.common.ReportQueryBase;
import com.rsa.reportframework.common.ReportQuerySummary;
import com.rsa.reportframework.common.ReportTemplate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Extends SerializerDeserializer for the serialize and deserialize calls that turn each parameter
 * value into the VALUE_STRING column and back again.
 */
public class ReportAccessSQL extends SerializerDeserializer implements ReportAccess {
	/**
	 * Shared audit logger; only the duplicate-entry failure in addReportQuery writes an admin
	 * event to it.
	 */
	private static final AuditLog audit = AuditLogFactory.getLog(ReportAccessSQL.class);
	/**
	 * Separator for the comma-joined lists stored in the COLUMNS and RES_BUNDLES template columns.
	 */
	private static final String DELIM = ",";
	/**
	 * Maps the field names a search Filter may use to IMS_REPORT_QUERY column names; it is filled
	 * once in the static block and passed to FilterSQL by searchReportQuery.
	 */
	private static HashMap<String,String> searchMap = null;
	
	private static final String COL_NAME = "NAME";
	private static final String COL_OWNER = "OWNER";
	private static final String COL_LAST_UPDATED_ON = "LAST_UPDATED_ON";
	private static final String COL_LAST_UPDATED_BY = "LAST_UPDATED_BY";
	private static final String COL_RUN_AS = "RUN_AS";
	private static final String COL_TEMPLATE_NAME = "TEMPLATE_NAME";
	private static final String COL_PRINCIPAL = "PRINCIPAL_UID";
	
	static {
		// Most keys map to the column of the same name; the capacity of 7 matches the seven
		// entries put here.
		searchMap = new HashMap<String,String>(7);
		searchMap.put(COL_LAST_UPDATED_BY, COL_LAST_UPDATED_BY);
		searchMap.put(COL_LAST_UPDATED_ON, COL_LAST_UPDATED_ON);
		searchMap.put(COL_NAME, COL_NAME);
		searchMap.put(COL_OWNER, COL_OWNER);
		searchMap.put(COL_RUN_AS, COL_RUN_AS);
		searchMap.put(COL_TEMPLATE_NAME, COL_TEMPLATE_NAME);
		
		// The filter field PRINCIPAL is mapped to the PRINCIPAL_UID column rather than to the
		// PRINCIPAL column.
		searchMap.put("PRINCIPAL", COL_PRINCIPAL);
	}
	
	/* (non-Javadoc)
	 * @see com.rsa.ims.reportframework.dal.ReportAccess#getReportTemplates()
	 */
	public ReportTemplate[] getReportTemplates() throws UnexpectedDataStoreException {
		Connection connection = null;
		ResultSet resultSet = null;
		PreparedStatement stmt = null; 
		ResultSet parametersResult = null;
		PreparedStatement parametersStmt = null;
		ArrayList templates = new ArrayList();
		HashMap templateParameters = new HashMap();
		String sql = null;
		
		// Only templates whose DISABLED column is '0' are returned.
		String sql_templates = "SELECT ID, NAME, CATEGORY, COLUMNS, CLASS, PRODUCT_NAME, RES_BUNDLES, DESCRIPTION FROM IMS_REPORT_TEMPLATE WHERE DISABLED = '0'";
		// Parameters are read for all templates, including disabled ones, ordered by DISPLAY_ORDER
		// so that each template's list below ends up in display order.
		String sql_parameters = "SELECT ID, NAME, TYPE, DISPLAY_ORDER, MULTI_VALUE, REQUIRED, SEARCHABLE, DESCRIPTION, TEMPLATE_ID FROM IMS_REPORT_TEMPLATE_PARAMETER ORDER BY DISPLAY_ORDER";
		
		try {
			//retrieve templates
			connection = Util.getIMSSQLConnection();
			
	
			sql = sql_templates; 
			stmt = connection.prepareStatement(sql);
	
			resultSet = stmt.executeQuery();
	
			while (resultSet.next()) {
				ReportTemplate template = new ReportTemplate();
				
				int i = 1;
				// The getString indexes follow the SELECT column order, so a column added to
				// sql_templates must be read at the matching position here.
				template.setGuid(new IMSGUID(Util.trimOneSpace(resultSet.getString(i ++))));
				template.setName(Util.trimOneSpace(resultSet.getString(i ++)));
				String category = Util.trimOneSpace(resultSet.getString(i ++)); 
				template.setCategory(category);
				String columnIndexes = Util.trimOneSpace(resultSet.getString(i ++));
				// StringTokenizer skips empty tokens, so a COLUMNS value of "1,,3" yields the two
				// entries {"1","3"}.
				StringTokenizer st = new StringTokenizer(columnIndexes, DELIM);
				String[] indexes = new String[st.countTokens()];
				for (int k = 0; k < indexes.length; k ++) {
					indexes[k] = st.nextToken();
				}
				template.setOutputColumns(indexes);
				template.setReportClass(Util.trimOneSpace(resultSet.getString(i ++)));
				template.setProductName(Util.trimOneSpace(resultSet.getString(i ++)));
				String resBundles = Util.trimOneSpace(resultSet.getString(i ++));
				// A null RES_BUNDLES column leaves the template with null bundles rather than an
				// empty array.
				if (resBundles != null) {
					st = new StringTokenizer(resBundles, DELIM); 
					String[] bundles = new String[st.countTokens()];
					for (int k = 0; k < bundles.length; k ++) {
						bundles[k] = st.nextToken();
					}			
					
					template.setResBundles(bundles);
				}else{
					template.setResBundles(null);
				}
				template.setDescription(Util.trimOneSpace(resultSet.getString(i ++)));
	
				templates.add(template);
			}
			
			// Retrieve parameters
			sql = sql_parameters;
			parametersStmt = connection.prepareStatement(sql);
	
			parametersResult = parametersStmt.executeQuery();
			
			while (parametersResult.next()) {
				Parameter param = new Parameter();
				
				int i = 1;
				param.setGuid(new IMSGUID(Util.trimOneSpace(parametersResult.getString(i ++))));
				param.setName(Util.trimOneSpace(parametersResult.getString(i ++)));
				int type = parametersResult.getInt(i ++);
				param.setType(type);
				int pos = parametersResult.getInt(i ++);
				param.setDisplayOrder(pos);
				param.setMulitValue(parametersResult.getBoolean(i ++));
				param.setRequired(parametersResult.getBoolean(i ++));
				param.setSearchable(parametersResult.getBoolean(i ++));
				param.setDescription(Util.trimOneSpace(parametersResult.getString(i ++)));
				
				// Read without trimOneSpace as the last selected column; it is the key used to
				// group parameters by template.
				String templateID = parametersResult.getString(i);
	
				// Groups parameters by template ID in one pass; each list keeps the DISPLAY_ORDER
				// order of the query.
				ArrayList parameters = (ArrayList)templateParameters.get(templateID);
				if (parameters == null) {
					parameters = new ArrayList();
					templateParameters.put(templateID, parameters);
				}
				parameters.add(param);
			}
			
			// Lists are matched to templates by the template's GUID id; a template with no
			// parameter rows is left without setInputParams being called, and lists for disabled
			// templates are never used.
			ReportTemplate[] allTemplates = new ReportTemplate[templates.size()];
			for (int i = 0; i < allTemplates.length; i ++) {
				allTemplates[i] = (ReportTemplate)templates.get(i);
				ArrayList params = (ArrayList)templateParameters.get(allTemplates[i].getGuid().getId());
				if (params != null){
					allTemplates[i].setInputParams((Parameter[])params.toArray(new Parameter[params.size()]));
				}	
			}
			
			return allTemplates;
		} catch (SQLException e) {
			Util.logUnexpectedSQLException(e, "Error in execute SQL: " + sql);
			throw new UnexpectedDataStoreException(e);
		} finally {
			// The first close passes a null connection so that the shared connection stays open
			// until the second close releases it.
			Util.close(resultSet, stmt, null, sql);
			Util.close(parametersResult, parametersStmt, connection, sql);
		}
	}

	/**
	 * Inserts the query row and then its parameter values. The caller's object is changed before
	 * the insert: it gets row version 1 and a fresh GUID, which it keeps even when the insert
	 * fails. The new GUID is returned.
	 */
	public GUID addReportQuery(ReportQuery query) 
		throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException {
		String sql =  "INSERT INTO IMS_REPORT_QUERY (ID, ROW_VERSION, PRINCIPAL, PRINCIPAL_UID, LAST_UPDATED_BY, LAST_UPDATED_ON, NAME, OWNER, RUN_AS, TEMPLATE_ID, TEMPLATE_NAME, COLUMN_INDEXES, DESCRIPTION) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		
		Connection connection = null;
		PreparedStatement stmt = null;
		query.setRowVersion(1);
		// i walks the 13 placeholders in the same order as the INSERT column list.
		int i = 1;
		// create GUID for the new one
		query.setGuid(new IMSGUID());
		try {
			connection = Util.getIMSSQLConnection();
	
			
			stmt = connection.prepareStatement(sql);
	
			stmt.setString(i ++, query.getGuid().getId());
			stmt.setInt(i ++, query.getRowVersion());
			stmt.setString(i ++, query.getPrincipal().getId());
			stmt.setString(i ++, query.getPrincipalName());
			stmt.setString(i ++, query.getLastUpdatedBy());
			stmt.setTimestamp(i ++, TimestampHelper.normalize(query.getLastUpdatedOn()));
			stmt.setString(i ++, query.getName());
			stmt.setString(i ++, query.getOwner().getId());
			stmt.setBoolean(i ++, query.isRunAs());
			stmt.setString(i ++, query.getTemplateID().getId());
			stmt.setString(i ++, query.getTemplateName());
			stmt.setString(i ++, query.retrieveColumnIndexAsString());
			stmt.setString(i ++, query.getDescription());
	
			// A single-row INSERT is expected to report one affected row; any other count is
			// treated as a data store failure.
			int rows = stmt.executeUpdate();
			
			if (rows != 1) {
				String msg = "execute insert for " + sql + " didn't reutrn 1.";
				Util.logUnexpectedSQLError(msg);
				throw new UnexpectedDataStoreException(msg);	
			}
		} catch (SQLException e){
			// Only the error category 1 is audited and raised as DuplicateDataException with the
			// query name; category 4 is raised as DATA_TOO_LONG, and anything else as
			// UnexpectedDataStoreException.
			switch (Util.getIMSErrorHelper().analyzeSQLException(e)) {
				case 1:
					audit.logAdminEvent(AdminActionKey.CREATE_REPORT_QUERY, Result.FAIL,
							ReasonKey.DUPLICATE_ENTRY_EXISTS, prepareLogParams(query), null);
					throw new DuplicateDataException(query.getName(), "DUPLICATE_ENTRY",
							new String[] { query.getName() });
				case 4:
					Util.logUnexpectedSQLException(e, "Error in adding a report query:" + query.getName());
					throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");
				default:
					Util.logUnexpectedSQLException(e, "Error in adding a report query:" + query.getName());
					throw new UnexpectedDataStoreException(e);
			}
		} finally{
			Util.close(null, stmt, connection, "adding a report query: " + query.getName());
		}
		
		// add paramter values
		addQueryParameterValues(query);
		
		// Reached only after the parameter values were written, on a separate connection, once the
		// query row's connection was released.
		return query.getGuid();
	}

	/**
	 * Runs each SQL string in order on one Statement. A connection is obtained when none is passed
	 * in, and in both cases the connection is handed to Util.close at the end. Failures are not
	 * thrown to the caller.
	 */
	public void executeScript(String[] sqls, Connection connection)
		throws UnexpectedDataStoreException{
		
		Statement stmt = null;
		String sql = null;
		
		try {
			
			if (connection == null){
				//we need to get the connection
				connection = Util.getIMSSQLConnection();
			}
				
			stmt = connection.createStatement();
			// The first statement that throws ends the loop, so the statements after it are not
			// run.
			for(int i=0; i < sqls.length; i ++){
				sql = sqls[i];
				stmt.executeUpdate(sql);
			}
		} catch (SQLException e){
			// Categories 1 and 3 are ignored without logging; any other category is only logged,
			// and the method still returns normally.
			switch (Util.getIMSErrorHelper().analyzeSQLException(e)) {
			case 1:
			case 3:
				// ignore
				break;
			default:
				Util.logUnexpectedSQLException(e, "Error in preparing table/template for dropped report" + sql);
			}
		} finally{
			Util.close(null, stmt, connection, "Error in inserting report template boostrat data:" + sql);
		}
		
		
	}
	
	/**
	 * Writes one IMS_REPORT_QUERY_PARAM_VALUE row per value item, linked to the query's GUID, in a
	 * single JDBC batch on its own connection.
	 */
	private void addQueryParameterValues(ReportQuery query)
		throws DuplicateDataException, InvalidArgumentException, UnexpectedDataStoreException {
		String sql = "INSERT INTO IMS_REPORT_QUERY_PARAM_VALUE (ID, PARAMETER_ID, QUERY_ID, VALUE_STRING) VALUES(?,?,?,?)";
	
		Connection connection = null;
		PreparedStatement stmt = null;
		String queryID = query.getGuid().getId();
		
		ParameterValue[] values = query.getParameterValues();
		// A null array writes nothing; an empty array reaches the batch with no rows added.
		if (values == null){
			//no parameters to add, just return
			return;
		}	
		
		try {
			connection = Util.getIMSSQLConnection();
	
			
			stmt = connection.prepareStatement(sql);
	
			for (int i = 0; i < values.length; i ++) {
				Object value = values[i].getValue();
				Object[] items = null;
				// An array value is split into one row per element. For example, a value {"a","b"}
				// for parameter P adds two rows, both with PARAMETER_ID P. An empty array adds no
				// rows, and any other value becomes one row.
				if (value instanceof Object[]) {
					items = (Object[])value;
				}
				else {
					items = new Object[] { value };
				}
				for (int j = 0; j < items.length; j ++) {
					int k = 1;
					// Each row gets a new GUID, so the same item stored twice still gets two
					// distinct IDs.
					stmt.setString(k ++, (new IMSGUID()).getId());
					stmt.setString(k ++, values[i].getParameterID().getId());
					stmt.setString(k ++, queryID);
					stmt.setString(k ++, serialize(items[j]));
					
					stmt.addBatch();
				}
			}

			// All rows go to the database in this one executeBatch call, after the loops have
			// finished.
			stmt.executeBatch();			
		} catch (SQLException e){
			Util.logUnexpectedSQLException(e, "Error in adding parameters for report query id:" + queryID);
			
			// The exception is logged before the switch, and the default branch logs it again
			// before raising UnexpectedDataStoreException.
			switch (Util.getIMSErrorHelper().analyzeSQLException(e)) {
				case 1:
					throw new DuplicateDataException(queryID, "DUPLICATE_ENTRY",
							new String[] { queryID });
				case 4:
					throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");
				default:
					Util.logUnexpectedSQLException(e, "Error in adding parameters for report query id:" + queryID);
					throw new UnexpectedDataStoreException(e);
			}
		} finally{
			Util.close(null, stmt, connection, "adding paramters for report query id = " + queryID);
		}
	}
	
	/**
	 * Removes every parameter value row for the query ID; deleting zero rows is not treated as an
	 * error.
	 */
	private void deleteQueryParamterValues(String queryID)
		throws UnexpectedDataStoreException {
		
		String sql = "DELETE FROM IMS_REPORT_QUERY_PARAM_VALUE WHERE QUERY_ID = ?";
	
		Connection connection = null;
		PreparedStatement stmt = null;
		
		try {
			connection = Util.getIMSSQLConnection();
	
			stmt = connection.prepareStatement(sql);
	
			stmt.setString(1, queryID);
			
			// The affected row count is not checked, so a query with no stored values passes
			// through without error.
			stmt.executeUpdate();			
		} catch (SQLException e){
			switch (Util.getIMSErrorHelper().analyzeSQLException(e)) {
			default:
				Util.logUnexpectedSQLException(e, "Error in adding parameters for report query id:" + queryID);
				throw new UnexpectedDataStoreException(e);
			}	
		} finally{
			Util.close(null, stmt, connection, "deleting paramters for report query id = " + queryID);
		}
	}
	
	/*
	 * This method is used when a report query data is modified. It furstly increase the row
	 * version and use the original row version as the filter to ensure the row hasn't been updated.
	 * It would prevent the problem if the same query is modified by 2 admin at the same time.    
	 */
	private void lockAndUpdateQueryRowVersion(ReportQueryBase query, Connection connection)
		throws UnexpectedDataStoreException, ConcurrentUpdateException, DataNotFoundException{
		
		PreparedStatement stmt = null;
		PreparedStatement stmt_1 = null;
		
		// Matching on both ID and the row version the caller read means only one of two edits
		// based on the same read can update the row. For example, with version 3 read, the first
		// update moves the row to 4 and a second update with 3 then matches no row.
		String sql_updateVersion = "UPDATE IMS_REPORT_QUERY SET ROW_VERSION = ROW_VERSION + 1 WHERE ID = ? AND ROW_VERSION = ?";
		String queryID = query.getGuid().getId();
		
		try{
			
			stmt = connection.prepareStatement(sql_updateVersion);
			stmt.setString(1, queryID);
			stmt.setInt(2, query.getRowVersion());
			
			// Runs on the caller's connection, which this method never closes; only its own
			// statements are closed in the finally block.
			int rows = stmt.executeUpdate();
			if(rows == 0){
				stmt_1 = connection.prepareStatement("SELECT ROW_VERSION FROM IMS_REPORT_QUERY WHERE ID = ?");
				stmt_1.setString(1, queryID);
				ResultSet resultSet = stmt_1.executeQuery();
				// No updated row but the ID still exists means the version has moved on since the
				// read, so the failure is reported as a concurrent update. When the ID is gone, it
				// is reported as not found instead.
				if(resultSet.next()){
					//exist
					String msg = "Query's row version doen't match, name = " + query.getName();
					throw new ConcurrentUpdateException(msg, "CONCURRENT_UPDATE_FKEY", null);
				}else{
					//doesn't exist, someone delete this query!
					String msg = "Query with name = " + query.getName() + " doesn't exist!";
					throw new DataNotFoundException(msg, "DATA_NOT_FOUND_1", new Object[] { queryID });
				}
				
			}else if(rows != 1){
				String msg = "executeUpdate for " + sql_updateVersion + " doesn't return 1.";
				throw new UnexpectedDataStoreException(msg);
			}
			
		}catch (SQLException e){
			// Only SQLException is caught here, so the ConcurrentUpdateException and
			// DataNotFoundException thrown above reach the caller unchanged.
			throw new UnexpectedDataStoreException(e);
		}finally{
			//close resouce
			Util.close(null, stmt, null, "locking and update row version query: " + query.getName());
			// The SELECT statement is null when the UPDATE matched a row, and it is still passed
			// to Util.close here.
			Util.close(null, stmt_1, null, "locking and update row version query: " + query.getName());
		}
		
	}
	

	/**
	 * Bumps the row version, overwrites the editable columns, optionally renames the linked report
	 * batch jobs, and then replaces all parameter values. The version bump must come first so that
	 * a stale edit fails before any column is changed. The in-memory row version of the query is
	 * not incremented here.
	 */
	public void updateReportQuery(ReportQuery query, boolean renameReportJob) 
		throws DuplicateDataException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException{
		String sql =  "UPDATE IMS_REPORT_QUERY SET " +
						"PRINCIPAL = ?, " +
						"LAST_UPDATED_BY = ?, " +
						"LAST_UPDATED_ON = ?, " +
						"NAME = ?, " +
						"OWNER = ?, " +
						"RUN_AS = ?, " +
						"TEMPLATE_ID = ?, " +
						"TEMPLATE_NAME = ?, " +
						"COLUMN_INDEXES = ?, " +
						"DESCRIPTION = ? " +
						"WHERE ID = ?";
		
		// Report batch jobs refer to the query by its GUID in KEY1 and hold the query name in
		// KEY2, so a rename is copied into KEY2 only when renameReportJob is set.
		String sql_updateReprotJob = "UPDATE IMS_BATCH_JOB SET KEY2 = ? WHERE KEY1 = ? AND CATEGORY = 'REPORT'";
		
		Connection connection = null;
		PreparedStatement stmt = null;
		PreparedStatement stmt_updateReportJob = null;
	
		try {
			int i = 1;
			connection = Util.getIMSSQLConnection();
			
			// Throws ConcurrentUpdateException or DataNotFoundException before the main UPDATE is
			// prepared.
			lockAndUpdateQueryRowVersion(query, connection);
			
			stmt = connection.prepareStatement(sql);
	
			stmt.setString(i ++, query.getPrincipal().getId());
			stmt.setString(i ++, query.getLastUpdatedBy());
			stmt.setTimestamp(i ++, TimestampHelper.normalize(query.getLastUpdatedOn()));
			stmt.setString(i ++, query.getName());
			stmt.setString(i ++, query.getOwner().getId());
			stmt.setBoolean(i ++, query.isRunAs());
			stmt.setString(i ++, query.getTemplateID().getId());
			stmt.setString(i ++, query.getTemplateName());
			stmt.setString(i ++, query.retrieveColumnIndexAsString());
			stmt.setString(i ++, query.getDescription());
			
			stmt.setString(i ++, query.getGuid().getId());
	
			
			// One row is expected, because the version check above has just confirmed that the row
			// exists.
			int rows = stmt.executeUpdate();
			
			if (rows != 1) {
				String msg = "execute update for " + sql + " didn't reutrn 1.";
				Util.logUnexpectedSQLError(msg);
				throw new UnexpectedDataStoreException(msg);
			}
			
			// The number of batch job rows changed is not checked; a query with no jobs is renamed
			// without error.
			if(renameReportJob){
				stmt_updateReportJob = connection.prepareStatement(sql_updateReprotJob);
				stmt_updateReportJob.setString(1, query.getName());
				stmt_updateReportJob.setString(2, query.getGuid().getId());
				stmt_updateReportJob.executeUpdate();
			}
		} catch (SQLException e){
			Util.logUnexpectedSQLException(e, "Error in updating report query:" + query.getName());
			switch (Util.getIMSErrorHelper().analyzeSQLException(e)) {
				case 1:
					throw new DuplicateDataException(query.getName(), "DUPLICATE_ENTRY",
							new String[] { query.getName() });
				case 4:
					throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");
				default:
					throw new UnexpectedDataStoreException(e);
			}
		} finally{
			Util.close(null, stmt_updateReportJob, null , "change query names.");
			// After the connection is released, the old parameter values are deleted and the
			// current ones are inserted, each step on its own connection, so the stored values end
			// up matching query.getParameterValues exactly.
			Util.close(null, stmt, connection, "updating query: " + query.getName());
		}
		
		// delete parameters first, and then add all in the current query instance
		deleteQueryParamterValues(query.getGuid().getId());
		// add paramter values
		addQueryParameterValues(query);
	}

	/**
	 * Deletes a query only when no report batch job refers to it: first the reference count is
	 * checked, then the parameter values are deleted, and then the query row itself.
	 */
	public void deleteReportQuery(GUID guid)
		throws DataNotFoundException, UnexpectedDataStoreException, ObjectInUseException {
		String sql = "DELETE FROM IMS_REPORT_QUERY WHERE ID = ?";
		
		Connection connection = null;
		PreparedStatement stmt = null;
		PreparedStatement stmt_1 = null;
		ResultSet resultSet = null;
		
		try {
			connection = Util.getIMSSQLConnection();

			// Jobs link to a query through KEY1 with CATEGORY 'REPORT', the same link that
			// updateReportQuery uses for renames.
			String sql2= "SELECT COUNT(*) FROM IMS_BATCH_JOB WHERE CATEGORY = 'REPORT' AND KEY1 = ?";
			stmt_1 = connection.prepareStatement(sql2);
			stmt_1.setString(1, guid.getId());
			
			resultSet = stmt_1.executeQuery();
			if(resultSet.next()){
				// Any referencing job, whether scheduled or completed, blocks the deletion before
				// anything is removed.
				if(resultSet.getInt(1) > 0){
					String msg = "The report can not be deleted because it is referenced by some scheduled report jobs and/or completed report outputs. Please delete the scheduled report jobs and/or completed report outputs that are referencing it and try again. If necessary, you can save the completed report outputs to files before deleting them.";
					throw new ObjectInUseException(msg, "QUERY_IN_USE");
				}
			}
			
			// delete query parameter values
			deleteQueryParamterValues(guid.getId());
			
			// This runs after the parameter values were deleted, so an ID that does not exist
			// still triggers the parameter delete before DataNotFoundException is raised.
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, guid.getId());
			
			int rows = stmt.executeUpdate();
			// Zero rows means no query with this GUID; the ID is passed to the exception as its
			// argument.
			if (rows != 1) {
				String msg = "Report query not found.";
				Util.logUnexpectedSQLError(msg);
				throw new DataNotFoundException(msg, "DATA_NOT_FOUND_1", new String[] { guid.getId() });
			}	
		} catch (SQLException e){
			switch (Util.getIMSErrorHelper().analyzeSQLException(e)) {
			default:
				Util.logUnexpectedSQLException(e, "Error in deleteing a report query. ");
				throw new UnexpectedDataStoreException(e);
			}
		} finally{
			Util.close(resultSet, stmt_1, null, "check where query: " + guid +" can be deleted");
			Util.close(null, stmt, connection, "deleted a report query: " + guid);
		}
	}
		

	/**
	 * Lists query summaries. A null owners array returns every query, an empty array returns none,
	 * and otherwise only queries whose OWNER is one of the given GUIDs are returned.
	 */
	public ReportQuerySummary[] getReportQueries(GUID[] owners)
		throws UnexpectedDataStoreException {
		
		Connection connection = null;
		ResultSet resultSet = null;
		PreparedStatement stmt = null;
		
		List queries = new ArrayList();
		
		String sql = "SELECT ID, ROW_VERSION, PRINCIPAL, PRINCIPAL_UID, LAST_UPDATED_BY, LAST_UPDATED_ON, NAME, OWNER, RUN_AS, TEMPLATE_ID, TEMPLATE_NAME, COLUMN_INDEXES, DESCRIPTION FROM IMS_REPORT_QUERY";
		
		if (owners != null) {
			StringBuffer buf = null;
			
			// The always-false condition 1 < 0 yields an empty result while keeping one code path
			// for running the query.
			if (owners.length == 0) {
				// no owner, empty list
				buf = new StringBuffer(" WHERE 1 < 0" );
			}
			else {
				// One placeholder is added per owner, and the final comma is then replaced by ')'.
				// For example, three owners give " WHERE OWNER IN (?,?,?)".
				String DOMAIN = " WHERE OWNER IN (";
				buf = new StringBuffer(DOMAIN.length() + owners.length * 2);
				
				buf.append(DOMAIN);
				
				for (int i = 0; i < owners.length; i ++) {
					buf.append("?,");
				}
				buf.setCharAt(buf.length() - 1, ')');
			}
			
			sql += buf;
		}
		
		try {
			connection = Util.getIMSSQLConnection();

			stmt = connection.prepareStatement(sql);

			// Binds the owner IDs in the same order as the placeholders; with an empty array no
			// binding is needed.
			if (owners != null) {
				for (int i = 0; i < owners.length; i ++) {
					stmt.setString(i + 1, owners[i].getId());
				}
			}
			
			resultSet = stmt.executeQuery();

			while (resultSet.next()) {
				ReportQuerySummary summary = new ReportQuerySummary();
				extractReportQuery(resultSet, summary);
				// Summaries also carry the typed GUID strings for the query and its template,
				// which lookupReportQuery does not set.
				summary.setGuidString(summary.getGuid().getTypedGuid());
				summary.setTemplateGuidString(summary.getTemplateID().getTypedGuid());

				queries.add(summary);
			}
			
		} catch (SQLException e) {
			Util.logUnexpectedSQLException(e, "Error in retrieving report queries");
			throw new UnexpectedDataStoreException(e);
		} finally{
			Util.close(resultSet, stmt, connection, "Getting report queries.");
		}
		
		return (ReportQuerySummary[])queries.toArray(new ReportQuerySummary[queries.size()]);
	}
	
	/**
	 * Loads one query with its parameter values and raises DataNotFoundException when the ID has
	 * no row.
	 */
	public ReportQuery lookupReportQuery(GUID guid)
		throws DataNotFoundException, UnexpectedDataStoreException {
		ReportQuery query = new ReportQuery();
		Connection connection = null;
		PreparedStatement stmt = null;		
		ResultSet resultSet = null;
		String queryID = guid.getId();
			
		String sql = "SELECT ID, ROW_VERSION, PRINCIPAL, PRINCIPAL_UID, LAST_UPDATED_BY, LAST_UPDATED_ON, NAME, OWNER, RUN_AS, TEMPLATE_ID, TEMPLATE_NAME, COLUMN_INDEXES, DESCRIPTION FROM IMS_REPORT_QUERY WHERE ID = ?";
		
		try {
			connection = Util.getIMSSQLConnection();

			stmt = connection.prepareStatement(sql);
			
			stmt.setString(1, queryID);

			resultSet = stmt.executeQuery();

			if (resultSet.next()) {
				extractReportQuery(resultSet, query);
			}
			else {
				String msg = "Report query with id = " + queryID + " doesn't exist!";
				Util.logUnexpectedSQLError(msg);
				throw new DataNotFoundException(msg, "DATA_NOT_FOUND_1", new Object[] { queryID });
			}

			// The parameter values are read on a second connection while this method's connection
			// is still open.
			query.setParameterValues(getParameterValues(queryID));
		} catch (SQLException e){
			Util.logUnexpectedSQLException(e, "looking up a report query");
			throw new UnexpectedDataStoreException(e);
		} finally{
			Util.close(resultSet, stmt, connection, "looking up a report query: " + guid);
		}
			
		return query;
	}

	/**
	 * Fills a query from the current row of a result set whose columns follow the 13-column SELECT
	 * order shared by getReportQueries, lookupReportQuery and searchReportQuery. The GUID columns
	 * are wrapped in IMSGUID, and the timestamp goes through TimestampHelper.denormalize, the
	 * reverse of the normalize used on writes.
	 */
	private void extractReportQuery(ResultSet resultSet, ReportQueryBase query)
		throws SQLException {
		
		int i = 1;
		query.setGuid(new IMSGUID(Util.trimOneSpace(resultSet.getString(i ++))));
		query.setRowVersion(resultSet.getInt(i ++));
		query.setPrincipal(new IMSGUID(Util.trimOneSpace(resultSet.getString(i ++))));
		query.setPrincipalName(Util.trimOneSpace(resultSet.getString(i ++)));
		query.setLastUpdatedBy(Util.trimOneSpace(resultSet.getString(i ++)));
		query.setLastUpdatedOn(TimestampHelper.denormalize(resultSet.getTimestamp(i ++)));
		query.setName(Util.trimOneSpace(resultSet.getString(i ++)));
		query.setOwner(new IMSGUID(Util.trimOneSpace(resultSet.getString(i ++))));
		query.setRunAs(resultSet.getBoolean(i ++));
		query.setTemplateID(new IMSGUID(Util.trimOneSpace(resultSet.getString(i ++))));
		query.setTemplateName(Util.trimOneSpace(resultSet.getString(i ++)));
		query.updateColumnIndexByString(Util.trimOneSpace(resultSet.getString(i ++)));
		query.setDescription(Util.trimOneSpace(resultSet.getString(i ++)));
	}

	/**
	 * Rebuilds the ParameterValue array that addQueryParameterValues split into rows. The stored
	 * rows for each parameter are collected into a Vector and then turned back into a single value
	 * or an Object[].
	 */
	private ParameterValue[] getParameterValues(String queryID)
		throws UnexpectedDataStoreException {
		
		Connection connection = null;
		ResultSet resultSet = null;
		PreparedStatement stmt = null;		
		
		HashMap values = new HashMap();
		// The join with the template parameter table supplies the parameter name, which the value
		// table does not store.
		String sql = "SELECT p.NAME, v.PARAMETER_ID, v.VALUE_STRING FROM IMS_REPORT_QUERY_PARAM_VALUE v, IMS_REPORT_TEMPLATE_PARAMETER p " +
						"WHERE v.PARAMETER_ID = p.ID AND QUERY_ID = ?";
	
		try {
			connection = Util.getIMSSQLConnection();

			stmt = connection.prepareStatement(sql);

			stmt.setString(1, queryID);
			
			resultSet = stmt.executeQuery();

			while (resultSet.next()) {
				IMSGUID parameterID = new IMSGUID(Util.trimOneSpace(resultSet.getString(2)));
				
				// The first row for a parameter creates its ParameterValue; later rows for the
				// same parameter add to the same value.
				ParameterValue value = (ParameterValue)values.get(parameterID);
				if (value == null) {
					value = new ParameterValue();
					values.put(parameterID, value);

					value.setName(Util.trimOneSpace(resultSet.getString(1)));
					value.setParameterID(parameterID);
				}

				String valueString = resultSet.getString(3);
				
				// While rows are being read, each value temporarily holds a Vector of the
				// deserialized items.
				Vector v = (Vector)value.getValue();
				if (v == null) {
					v = new Vector();
					value.setValue(v);
				}
				
				v.add(deserialize(valueString));
			}
			
			// The array follows HashMap iteration order, not parameter display order; a query with
			// no stored values gives an empty array.
			ParameterValue[] allValues = (ParameterValue[])values.values().toArray(new ParameterValue[values.size()]); 
			for (int i = 0; i < allValues.length; i ++) {
				Vector v = (Vector)allValues[i].getValue();
				
				// A single row is unwrapped to its item; two or more become an Object[]. For
				// example, stored rows "a" and "b" give {"a","b"}, while "a" alone gives "a". An
				// array that had only one element when it was saved therefore comes back as a
				// plain value.
				if (v.size() == 1) {
					allValues[i].setValue(v.get(0));
				}
				else {
					allValues[i].setValue(v.toArray());
				}
			}
			
			return allValues;
		} catch (SQLException e) {
			Util.logUnexpectedSQLException(e, "Error in execute SQL: " + sql);
			throw new UnexpectedDataStoreException(e);
		} finally {
			Util.close(resultSet, stmt, connection, sql);
		}
	}

	/**
	 * Returns rows rowFrom through rowTo, both inclusive, of one report's data in IDX order. Each
	 * returned row holds only the requested columns, in the order given.
	 */
	public String[][] getReportDataAsMatrix(String dataTable, GUID reportID, long rowFrom, long rowTo, int[] columnIndexes)
		throws DataNotFoundException, UnexpectedDataStoreException {

		Connection connection = null;
		ResultSet resultSet = null;
		PreparedStatement stmt = null;
		
		// dataTable is joined into the SQL text rather than bound as a parameter, because JDBC
		// placeholders cannot stand for table names.
		String sql =  "SELECT * FROM " + dataTable + " WHERE REPORT_ID = ? AND IDX >= ? AND IDX <= ? ORDER BY IDX ASC"; 	

		try {
			connection = Util.getIMSSQLConnection();
			stmt = connection.prepareStatement(sql);
			
			stmt.setString(1, reportID.getId());
			stmt.setLong(2, rowFrom);
			stmt.setLong(3, rowTo);
			
			// This is only an initial capacity. For example, rowFrom 1 and rowTo 50 give 50, and
			// fewer rows may come back.
			List rows = new ArrayList((int)(rowTo-rowFrom+1));
			
			resultSet = stmt.executeQuery();

			while (resultSet.next()) {
				String row[] = new String[columnIndexes.length]; 
			
				for (int i = 0; i < columnIndexes.length; i ++) {
					// For example, columnIndexes {0,2} read result columns 3 and 5.
					row[i] = Util.trimOneSpace(resultSet.getString(columnIndexes[i] + 3));	// there are two leading columns for report id and row index
				}			
				rows.add(row);
			}
			
			return (String[][])rows.toArray(new String[rows.size()][]); 			
		} catch (SQLException e) {
			Util.logUnexpectedSQLException(e, "Error in execute SQL: " + sql);
			throw new UnexpectedDataStoreException(e);
		} finally {
			Util.close(resultSet, stmt, connection, sql);
		}
	}

	/**
	 * Builds the report's title, subtitle and description from IMS_REPORT_TITLE, and its record
	 * count from the data table, using one connection for both queries in turn.
	 */
	public ReportMetaData getReportMetaData(String dataTable, GUID reportID)
		throws DataNotFoundException, UnexpectedDataStoreException {
		Connection connection = null;
		ResultSet resultSet = null;
		PreparedStatement stmt = null;
		
		String sql =  "SELECT TITLE, SUB_TITLE, DESCRIPTION FROM IMS_REPORT_TITLE WHERE REPORT_ID = ?";
		String sql_total = "SELECT COUNT(IDX) FROM " + dataTable + " WHERE REPORT_ID = ?";

		ReportMetaData metaData = new ReportMetaData();
		boolean titleRead = false;
		
		try {
			connection = Util.getIMSSQLConnection();

			stmt = connection.prepareStatement(sql);
			stmt.setString(1, reportID.getId());
			
			resultSet = stmt.executeQuery();

			// A report without a title row fails with DataNotFoundException before the count is
			// read.
			if (resultSet.next()) {
				metaData.setTitle(resultSet.getString(1));
				metaData.setSubTitle(resultSet.getString(2));
				metaData.setDescription(resultSet.getString(3));
			}
			else {
				String msg = "Report title for id = " + reportID + " doesn't exist!";
				Util.logUnexpectedSQLError(msg);
				throw new DataNotFoundException(msg, "DATA_NOT_FOUND_1", new Object[] { reportID });
			}
			titleRead = true;
		} catch (SQLException e) {
			Util.logUnexpectedSQLException(e, "Error in execute SQL: " + sql);
			throw new UnexpectedDataStoreException(e);
		} finally {
			// The connection is passed as null here on success, so it stays open for the count query below.
			// It is closed here only if the title lookup fails.
			Util.close(resultSet, stmt, titleRead ? null : connection, sql);
		}
		
		try {
			// Reuses the connection that the first finally block left open on success.
			stmt = connection.prepareStatement(sql_total);
			stmt.setString(1, reportID.getId());
			
			resultSet = stmt.executeQuery();

			// The count is the number of IDX values stored for the report; it is zero when the
			// report has no data rows.
			if (resultSet.next()) {
				metaData.setRecordCount(resultSet.getLong(1));
			}
			else {
				String msg = "Report data for id = " + reportID + " doesn't exist!";
				Util.logUnexpectedSQLError(msg);
				throw new DataNotFoundException(msg, "DATA_NOT_FOUND_1", new Object[] { reportID });
			}
		} catch (SQLException e) {
			Util.logUnexpectedSQLException(e, "Error in execute SQL: " + sql_total);
			throw new UnexpectedDataStoreException(e);
		} finally {
			Util.close(resultSet, stmt, connection, sql_total);
		}
		
		return metaData;
	}
	
	/**
	 * Finds query summaries matching the filter, with field names translated through searchMap.
	 * Under JDBC, a maxRow of 0 leaves the number of rows unlimited.
	 */
	public List<ReportQuerySummary> searchReportQuery(Filter filter, int maxRow)
		throws UnexpectedDataStoreException {
		
		Connection connection = null;
		PreparedStatement stmt = null;		
		ResultSet resultSet = null;
		List summarys = new ArrayList();		
		FilterSQL filterObj = new FilterSQL(filter, "IMS_REPORT_QUERY", searchMap);
		
		try {
			connection = Util.getIMSSQLConnection();
			String sql = "SELECT ID, ROW_VERSION, PRINCIPAL, PRINCIPAL_UID, LAST_UPDATED_BY, LAST_UPDATED_ON, NAME, OWNER, RUN_AS, TEMPLATE_ID, TEMPLATE_NAME, COLUMN_INDEXES, DESCRIPTION FROM IMS_REPORT_QUERY";

			// FilterSQL adds the filter conditions to the base SELECT and returns a statement
			// prepared on this connection.
			stmt = filterObj.toPreparedStatement(connection, sql);
		
			stmt.setMaxRows(maxRow);
			
			resultSet = stmt.executeQuery();
			while (resultSet.next()) {
				ReportQuerySummary summary = new ReportQuerySummary();
				extractReportQuery(resultSet, summary);
				summary.setGuidString(summary.getGuid().getTypedGuid());
				summary.setTemplateGuidString(summary.getTemplateID().getTypedGuid());
				
				summarys.add(summary);
			}

		} catch (SQLException e) {
			Util.logUnexpectedSQLException(e, "Error in searching report queries");
			throw new UnexpectedDataStoreException(e);
		} finally{
			Util.close(resultSet, stmt, connection, "Searching report queries.");
		}
		
		return summarys;
	}
	
	/**
	 * Returns a map from IMSGUID to fully qualified name for security domains recorded in
	 * IMS_LOG_DELETED_SD.
	 */
	public Map getDeletedSecurityDomainNames() throws UnexpectedDataStoreException {
		String sql = "SELECT ID, FQN FROM IMS_LOG_DELETED_SD";
		
		return getIdNames(sql);
		
	}
	
	/**
	 * Runs a two-column query and maps the first column, wrapped in IMSGUID without trimOneSpace,
	 * to the string in the second column. A duplicate ID keeps the last name read.
	 */
	private Map getIdNames(String sql) {
		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;

		try {
			connection = Util.getIMSSQLConnection();
	
			stmt = connection.prepareStatement(sql);
	
			resultSet = stmt.executeQuery();
			// getRow returns 0 before the first next call, so the map starts with its smallest
			// capacity and grows as rows are added.
			Map idNames = new HashMap(resultSet.getRow());
			while (resultSet.next()) {
				IMSGUID id = new IMSGUID(resultSet.getString(1));
				String name = resultSet.getString(2);
				idNames.put(id, name);
			}
			
			return idNames;
		} catch (SQLException e) {
			Util.logUnexpectedSQLException(e, "Error in execute SQL: " + sql);
			throw new UnexpectedDataStoreException(e);
		} finally {
			Util.close(resultSet, stmt, connection, sql);
		}
	}
	
	/**
	 * Same lookup as for security domains, over IMS_LOG_DELETED_IS, mapping each ID to its NAME.
	 */
	public Map getDeletedIdentitySourceNames() throws UnexpectedDataStoreException {
		String sql = "SELECT ID, NAME FROM IMS_LOG_DELETED_IS";
		
		return getIdNames(sql);
	}
	
	/**
	 * Wraps a query as the audit DomainObjectDetails. Each getter reads the query when it is
	 * called, so later changes to the query show up in the details.
	 */
	private DomainObjectDetails prepareLogParams(final ReportQueryBase query) {
		return new DomainObjectDetails() {
			public String getName() {
				return (query.getName());
			}

			public DomainObjectType getType() {
				return (DomainObjectType.REPORT_QUERY);
			}

			public String getId() {
				// Null-safe, so the details can still be built for a query whose GUID was never
				// set.
				return (query.getGuid() == null ? null : query.getGuid().getId());
			}

			public String getIdentitySourceId() {
				/* not applicable */
				return (null);
			}

			public String getSecurityDomainId() {
				// The query's owner ID is reported as the security domain ID; the identity source
				// ID above is always null.
				return (query.getOwner() == null ? null : query.getOwner().getId());
			}
		};
	}
}
