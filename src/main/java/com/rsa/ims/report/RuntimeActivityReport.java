/*
 * Builds the runtime activity audit report by turning the report parameters into one parameterized
 * SQL query over the union of IMS_LOG_AUDIT_RT and IMS_LOG_AUDIT_RT_CLU, restricted to the query
 * owner's root realm. generateReport first writes the title and description, then runs a count
 * query to set the total. It then streams the matching rows, and for each one
 * RuntimeAuditReportHelper builds a string array. The message and result keys in that array are
 * translated and trimmed, and the row goes to IMS_REPORT_RT_ACTIVITY through writeToDB. The params
 * and types lists are filled in the same order that placeholders are appended to the SQL, and
 * substParams binds them by that position.
 */
package com.rsa.ims.report;

import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.reportframework.Util;
import com.rsa.reportframework.common.ReportDTO;
import com.rsa.reportframework.common.ReportKey;
import com.rsa.reportframework.common.TimePeriod;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RuntimeActivityReport extends AbstractLogReport {

	private static final String TABLE_NAME="IMS_REPORT_RT_ACTIVITY";

	private static final String ACTOR_SECDOM_ID = "DOMAIN_ID";

	private static final String ACTOR_IDSRC_ID = "IDENTITYSRC_ID";

	private static final String ACTOR_LOGIN_UID = "USER_ID";

	private static final String ACTION_KEY = "ACTION_KEY";

	private static final String RESULT_SUCCESS = "RESULT_SUCCESS";

	private static final String RESULT_FAILED = "RESULT_FAILED";

	private static final String RESULT_WARN = "RT_ACTIVITY_RESULT_WARN";

	private static final String AUTHENTICATOR_NAME = "AUTHENTICATOR_NAME";

	private static final String AUTHN_AGENT_NAME = "AUTHN_AGENT_NAME";



	@Override
	public String getReportTableName() {
		return TABLE_NAME;
	}

	@Override
	public void checkAddJobPermission() throws InsufficientPrivilegeException {
		super.checkAddJobPermission();

		// Besides the base check, the owner of the report's query must hold EXECUTE on
		// AUDIT_QUERY, or the job is rejected.
		GUID queryOwner = Util.getReportQueryOwner(this.getReportDTO().getQueryID());
		if (!checkPermission(queryOwner,"EXECUTE", "AUDIT_QUERY"))
		{
			throw new InsufficientPrivilegeException("Audit Report Manager permission missing");
		}

	}


	@Override
	public byte generateReport() throws Exception {
		RuntimeAuditReportHelper helper = new RuntimeAuditReportHelper();
		ReportDTO reportDTO = this.getReportDTO();
		// TIME_PERIOD is required here, because its type is read on the next line without a null
		// check.
		TimePeriod timePeriod = (TimePeriod)getParameterValue("TIME_PERIOD");

		// period type 11 means no time restriction
		boolean isTimeRange = timePeriod.getType() == 11 ? false : true;


		Date date1 = null;
		Date date2 = null;
		Timestamp ts1 = null;
		Timestamp ts2 = null;

		if(isTimeRange) {
			// type 9 keeps the dates as entered, other types calculate them from the period
			if(timePeriod.getType() != 9){
				timePeriod.calculateRange(reportDTO.retrieveLocale());
			}
			date1 = timePeriod.getDate1();
			date2 = timePeriod.getDate2();


			// These normalized timestamps are the values bound to the BETWEEN placeholders; date1
			// and date2 are only used for the description text.
			ts1 = TimestampHelper.normalize(date1);
			ts2 = TimestampHelper.normalize(date2);
		}

		GUID domID       = (GUID)getParameterValue(ACTOR_SECDOM_ID);
		GUID idsrcID     = (GUID)getParameterValue( ACTOR_IDSRC_ID );
		String userID    = (String)getParameterValue( ACTOR_LOGIN_UID );
		String actionID  = (String)getParameterValue( ACTION_KEY );
		Boolean success  = (Boolean) getParameterValue( RESULT_SUCCESS );
		Boolean failed   = (Boolean) getParameterValue( RESULT_FAILED );
		Boolean warning  = (Boolean) getParameterValue( RESULT_WARN );
		String authn  = (String) getParameterValue( AUTHENTICATOR_NAME );
		String authnAgent  = (String) getParameterValue( AUTHN_AGENT_NAME );


		GUID queryOwner = Util.getReportQueryOwner(reportDTO.getQueryID());

		SecurityDomainAdministration bean = (SecurityDomainAdministration)ComponentUtils.getBean("SecurityDomainAdministration");
		// Rows are later limited to this root realm id or the literal 'SYSTEM', so each query
		// owner only sees activity from their own realm tree plus system entries.
		GUID systemRealmID = bean.getSecurityDomainRootId(queryOwner);

		// write report title and description
		String reportTitle = reportDTO.getName();
		// Uses date1 and date2 only when isTimeRange is true; otherwise both stay null and the
		// no-date description key is chosen.
		String reportDescription = getReportDescription(isTimeRange, date1, date2);
		String reportSubTitle = this.getDefaultReportSubtitle();
		writeTitleSubTitleDescription(reportTitle, reportSubTitle, reportDescription);

		ArrayList params = new ArrayList();
		ArrayList types = new ArrayList();


		String timeRange = "";
		if (isTimeRange) {
			timeRange = "WHERE (UTC_LOG_TIME BETWEEN ? AND ?) ";
		}

		String selectColumns = "UTC_LOG_TIME,LOCAL_LOG_TIME,LOG_LEVEL,ACTION_KEY,ACTION_RESULT,RESULT_KEY"
			+ ",ACTOR_LOGIN_UID,ACTOR_FNAME,ACTOR_LNAME,ACTOR_SECDOM_ID,ACTOR_IDSRC_ID"
			+ ",AGENT_TYPE,AGENT_NAME,AGENT_IP,AGENT_SECDOM_ID,AUTHMETHOD_NAME,POLICY_EXPR"
			+ ",ARG1,ARG2,ARG3,ARG4,ARG5,ARG6,ARG7,ARG8,ARG9,ARG10,INSTANCE_ID"
			+ ",CLIENT_IP,SERVER_NODE_IP,MORE_ARGS,ACTOR_ID,SESSION_ID,AGENT_ID,ACTION_ID";

		// Each inner select carries ACTOR_REALM_ID so the outer WHERE can filter on it, while the
		// outer list drops it. Because each inner select repeats timeRange, a time-restricted
		// query has four time placeholders before any others.
		String selectStatment = "SELECT " + selectColumns
		+ " FROM (SELECT " + selectColumns + ",ACTOR_REALM_ID FROM IMS_LOG_AUDIT_RT " + timeRange
		+ " UNION ALL SELECT " + selectColumns + ",ACTOR_REALM_ID FROM IMS_LOG_AUDIT_RT_CLU " + timeRange
		+ " ) ";

		// add params for time range
		if (isTimeRange)
		{
		// the time range is bound once for each of the two audit tables
			for(int i=1; i<3; i++){
				// The loop runs twice (i = 1, 2), adding ts1, ts2, ts1, ts2 to match the BETWEEN
				// in each inner select.
				params.add(ts1);
				types.add(new Integer(Types.TIMESTAMP));
				params.add(ts2);
				types.add(new Integer(Types.TIMESTAMP));
			}
		}

		// The realm placeholder always follows the time placeholders, so it is parameter 5 with a
		// time range and parameter 1 without one.
		String queryCondition = " WHERE (ACTOR_REALM_ID = ? OR ACTOR_REALM_ID = 'SYSTEM') ";
		params.add(systemRealmID.getId());
		types.add(new Integer(Types.VARCHAR));

		// each optional filter adds a placeholder and its bound value
		String selections = null;
		// The domain filter also keeps 'SYSTEM' rows, so system entries survive a domain
		// restriction.
		if( null != domID){
			selections =  "(ACTOR_SECDOM_ID = ? OR ACTOR_SECDOM_ID = 'SYSTEM')";
			params.add(domID.getId());
			types.add(new Integer(Types.VARCHAR));
		}


		if(null != idsrcID) {
			if(null != selections){
				selections += " AND ACTOR_IDSRC_ID = ? ";
			}else{
				selections = "ACTOR_IDSRC_ID = ? ";
			}
			params.add(idsrcID.getId());
			types.add(new Integer(Types.VARCHAR));
		}

		if(null != userID) {
			if(null != selections){
				selections += " AND ACTOR_LOGIN_UID = ? ";
			}else{
				selections = "ACTOR_LOGIN_UID = ? ";
			}
			params.add(userID);
			types.add(new Integer(Types.VARCHAR));
		}

		// Only actionID treats an empty string as absent; userID, authnAgent and authn add a
		// filter whenever they are non-null, even if empty.
		if( (null != actionID) && !(actionID.equals("")) ){
			if(null != selections) {
				selections += " AND (ACTION_KEY = ?) ";
			} else {
				selections = " ACTION_KEY = ? ";
			}
			params.add(actionID);
			types.add(new Integer(Types.VARCHAR));
		}

		Boolean[] valuesParams = new Boolean[]{success, failed, warning};
		// The value compared against ACTION_RESULT is the ordinal of the Result constant at the
		// same index as its flag in valuesParams.
		int[] posParams = new int[]{Result.SUCCESS.ordinal(), Result.FAIL.ordinal(), Result.WARN.ordinal()};

		// A result flag set to false excludes that outcome. For example, success=TRUE,
		// failed=FALSE and warning=null add a single "ACTION_RESULT <> ?" bound to
		// Result.FAIL.ordinal().
		for(int i=0;i<valuesParams.length;i++) {
			if( null == valuesParams[i] || valuesParams[i].booleanValue() == true ) {
				// do not append to WHERE if not explicitly set, or explicitly set to "true"
				continue;
			}

			if( null != selections ) {
				selections += " AND (ACTION_RESULT <> ?) ";
			} else {
				selections = " ACTION_RESULT <> ? ";
			}

			params.add(new Integer(posParams[i]));
			types.add(new Integer(Types.INTEGER));
		}

		if(null != authnAgent) {
			if(null != selections) {
				selections += " AND AGENT_NAME LIKE ? ";
			} else {
				selections = "AGENT_NAME LIKE ? ";
			}

			// Wrapping the value in % makes LIKE a substring match, and any % or _ inside the
			// entered name also acts as a wildcard.
			params.add("%"+authnAgent+"%");
			types.add(new Integer(Types.VARCHAR));
		}

		if(null != authn) {
			if(null != selections) {
				selections += " AND AUTHMETHOD_NAME LIKE ? ";
			} else {
				selections = "AUTHMETHOD_NAME LIKE ? ";
			}

			params.add("%"+authn+"%");
			types.add(new Integer(Types.VARCHAR));
		}

		if( null != selections ) {
			queryCondition += " AND " + selections;
		}

		// With a time range, domID set and warning=FALSE, the placeholders are ts1, ts2, ts1, ts2,
		// realm, domain and the WARN ordinal: seven in total, matching params in order.
		String sqlString = selectStatment + queryCondition;


		sqlString += "ORDER BY UTC_LOG_TIME";

		//format the timestamp to String
		SimpleDateFormat dateFmtLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Connection connReport = Util.getReportSQLConnection();
		PreparedStatement queryStmt = null;
		ResultSet retQuery = null;
		try{
			// Retrieve the total number of qualified logs.
			PreparedStatement stmtCount = connReport.prepareStatement(createSelectCountString(sqlString));

			try {

				// The count statement is built from the same sqlString, so it takes exactly the
				// same params and types as the main query.
				stmtCount = substParams(stmtCount, params, types);

				retQuery = stmtCount.executeQuery();

				try {
					if( retQuery.next() ){
						reportDTO.setTotalNumber(retQuery.getInt(1));
						refreshProgress();
					}
				} finally {
					retQuery.close();
					retQuery = null;
				}

			} finally {
				stmtCount.close();
				stmtCount = null;
			}

			queryStmt = connReport.prepareStatement(sqlString);
			queryStmt = substParams(queryStmt,params,types);
			// A fetch size of 500 lets the driver pull rows in batches instead of loading the
			// whole result at once.
			queryStmt.setFetchSize(500);

			retQuery = queryStmt.executeQuery();
			int numSuccess = 0;
			// The job returns 2 after all rows are written, or 6 if it is cancelled. A cancelled
			// run still reaches refreshProgress and finishWriteDB for the rows already written.
			int rtResultID = 2;
			while( retQuery.next() ) {
				if(isJobCanceled()){
					rtResultID = 6;
					break;
				}

				String[] valueArray = helper.processResultSet(dateFmtLocal, retQuery);

				// Index 28 holds the raw INSTANCE_ID read by the helper; it is replaced here by
				// the name that getInstanceName returns.
				valueArray[28] = helper.getInstanceName(valueArray[28]);

				// The message key is the raw ACTION_KEY at index 2 plus ".message", filled with
				// user id, domain, identity source, agent fields and ARG1 to ARG10. This must run
				// before the line that overwrites index 2 with translated text, or the key would
				// be lost.
				valueArray[3] = trimBasedOnBytes(getI18NString(valueArray[2] + ".message",valueArray[7], valueArray[10],valueArray[11],valueArray[13],valueArray[14],valueArray[15],valueArray[16],valueArray[17],valueArray[18],valueArray[19],valueArray[20],valueArray[21],valueArray[22],valueArray[23],valueArray[24],valueArray[25],valueArray[26],valueArray[27]),512);
				// Index 5 holds the raw RESULT_KEY and gets the same arguments; the translated
				// result text goes into the empty slot at index 6.
				valueArray[6]= trimBasedOnBytes(getI18NString(valueArray[5],valueArray[7], valueArray[10],valueArray[11],valueArray[13],valueArray[14],valueArray[15],valueArray[16],valueArray[17],valueArray[18],valueArray[19],valueArray[20],valueArray[21],valueArray[22],valueArray[23],valueArray[24],valueArray[25],valueArray[26],valueArray[27]),512);
				valueArray[2] = trimBasedOnBytes(getI18NString(valueArray[2]),512);
				// Index 4 is the action result text, limited to 50 bytes rather than the 512 used
				// for the message columns.
				valueArray[4] = trimBasedOnBytes(getI18NString(valueArray[4]),50); 

				writeToDB(valueArray);

				numSuccess += 1;
				reportDTO.setFinishedNumber(numSuccess);
				// Progress is pushed every 100 rows, at 100, 200 and so on; the call after the
				// loop covers any remainder, such as the last 50 of 250 rows.
				if (numSuccess % 100 == 0) {
					// flush every 100
					refreshProgress();
				}

			} //end while
			refreshProgress();
			finishWriteDB(false);
			return (byte) rtResultID;
		} finally {
			// Runs on success, cancel and exception alike, so the report connection and the
			// statements are released in every case.
			closeConnections("Closing connections");

			//close the resultset
			com.rsa.ims.reportframework.Util.close(retQuery, queryStmt, connReport, "write title and sub-title.");
			}
	}
	/*****
     *  get the report description.
     */
	private String getReportDescription(boolean isTimeRange, Date date1, Date date2) {
    	// Picks the subtitle key from isTimeRange, so subclasses overriding getReportSubtitle also
    	// change the description key.
    	String rangeSubTitle = getReportSubtitle(isTimeRange).getName();
    	Object[] parameters = null;

		if (isTimeRange) {
			parameters = new Object[] {date1, date2};
		}

		return getI18NString(rangeSubTitle, parameters);
    }


	/**
	 * Protected so subclasses can supply other subtitle keys for the dated and undated cases.
	 */
	protected ReportKey getReportSubtitle(boolean isTimeRange) {
    	return isTimeRange?ReportKey.RUNTIME_REPORT_SUBTITLE:ReportKey.RUNTIME_REPORT_NO_DATE_SUBTITLE;
	}

	private PreparedStatement substParams(PreparedStatement stmt, ArrayList params, ArrayList types)
		throws SQLException
	{

		// Placeholders are 1-based, so list index i binds parameter i+1. This means params and
		// types must have the same length and the same order as the ? marks in the SQL.
		for(int i=0;i<params.size();i++) {
			if( ((Integer)(types.get(i))).intValue() == Types.TIMESTAMP ) {
				stmt.setTimestamp(i+1,(Timestamp)(params.get(i)));
			} else {
				// bind the original value so that quotes in it cannot break the query
				stmt.setObject(i+1,params.get(i),((Integer)(types.get(i))).intValue());
			}
		} //end for

		// Returns the same statement it was given, now with all parameters bound.
		return stmt;
	}
}
