/*
 * Builds the system log report from the union of IMS_LOG_SYSTEM and IMS_LOG_SYSTEM_CLU, filtered
 * only by the optional time period and ordered by UTC time. It counts the matching rows to set the
 * total, then streams rows through SystemLogReportHelper into 25-slot string arrays. The message
 * and result keys in each array are translated and trimmed before the row is written to
 * IMS_REPORT_SYSTEMLOG, with progress refreshed along the way. It returns 2 when all rows are
 * written, or 6 when the job is cancelled.
 */
package com.rsa.ims.report;

import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.reportframework.Util;
import com.rsa.reportframework.common.ReportDTO;
import com.rsa.reportframework.common.ReportKey;
import com.rsa.reportframework.common.TimePeriod;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SystemLogReport extends AbstractLogReport {

	private static final String TABLE_NAME="IMS_REPORT_SYSTEMLOG";


	@Override
	public String getReportTableName() {
		return TABLE_NAME;
	}


	@Override
	public byte generateReport() throws Exception {
		SystemLogReportHelper helper = new SystemLogReportHelper();
		ReportDTO reportDTO = this.getReportDTO();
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


			ts1 = TimestampHelper.normalize(date1);
			ts2 = TimestampHelper.normalize(date2);
		}


		// write report title and description
		String reportTitle = reportDTO.getName();
		// The dated subtitle key receives date1 and date2 as arguments; the undated key takes
		// none.
		String reportSubTitle = isTimeRange?getI18NString(ReportKey.SYSTEMLOG_REPORT_SUBTITLE.getName(),date1,date2):getI18NString(ReportKey.SYSTEMLOG_REPORT_NO_DATE_SUBTITLE.getName());

		// The default subtitle goes in the subtitle position, and the computed period text is
		// passed as the description.
		writeTitleSubTitleDescription(reportTitle, this.getDefaultReportSubtitle(), reportSubTitle);


		String conditionForTime = "";
		if (isTimeRange) {
			conditionForTime = "WHERE (UTC_LOG_TIME BETWEEN ? AND ?) ";
		}

		String SelectColumns = "UTC_LOG_TIME,LOCAL_LOG_TIME,LOG_LEVEL,ACTION_RESULT"
			+ ",ADMIN_LOGIN_UID,ADMIN_FNAME,ADMIN_LNAME,ADMIN_SECDOM_ID,ADMIN_IDSRC_ID,ACTION_KEY"
			+ ",RESULT_KEY,INSTANCE_ID,CLIENT_IP,SERVER_NODE_IP,COMPONENT_KEY,ARG1"
			+ ",ARG2,ARG3,ARG4,ARG5,ARG6,CAUSE,SESSION_ID,ACTION_ID";

		// conditionForTime appears in both inner selects, so a time-restricted query has exactly
		// four placeholders and an unrestricted one has none.
		String queryStatment="SELECT " + SelectColumns +" FROM ("
			+ "SELECT " + SelectColumns + " FROM IMS_LOG_SYSTEM " + conditionForTime
			+ " UNION ALL "
			+ "SELECT " + SelectColumns + " FROM IMS_LOG_SYSTEM_CLU " + conditionForTime
			+ ") ";

		queryStatment += "ORDER BY UTC_LOG_TIME";

		SimpleDateFormat dateFmtLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Connection connReport = Util.getReportSQLConnection();
		PreparedStatement queryStmt = null;
		ResultSet retQuery = null;

		try{
			// Retrieve the total number of qualified logs.
			PreparedStatement stmtCount = connReport.prepareStatement(createSelectCountString(queryStatment));
			try {
				if (isTimeRange)
				{
					// The order ts1, ts2, ts1, ts2 fills the BETWEEN of the first inner select,
					// then the second.
					stmtCount.setTimestamp(1, ts1);
					stmtCount.setTimestamp(2, ts2);
					stmtCount.setTimestamp(3, ts1);
					stmtCount.setTimestamp(4, ts2);
				}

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

			queryStmt = connReport.prepareStatement(queryStatment);
			if (isTimeRange){
				// The main query repeats the count query's bindings, because both come from the
				// same SQL text.
				queryStmt.setTimestamp(1, ts1);
				queryStmt.setTimestamp(2, ts2);
				queryStmt.setTimestamp(3, ts1);
				queryStmt.setTimestamp(4, ts2);
			}
			queryStmt.setFetchSize(500);

			retQuery = queryStmt.executeQuery();
			int numSuccess = 0;
			// The default is 2; it becomes 6 only when cancellation stops the loop early.
			int rtResultID = 2;
			while(retQuery.next()){
				if(isJobCanceled()){
					rtResultID = 6;
					break;
				}

				String[] valueArray = helper.processResultSet(dateFmtLocal, retQuery);

				// Index 12 holds the raw INSTANCE_ID and is replaced by the resolved instance
				// name.
				valueArray[12] = helper.getInstanceName(valueArray[12]);

				// The key is the raw ACTION_KEY at index 10 plus ".message", with admin login,
				// domain name, identity source name and ARG1 to ARG6 as arguments. It must run
				// before index 10 is overwritten two lines below.
				valueArray[2]  = trimBasedOnBytes(getI18NString(valueArray[10] + ".message", valueArray[5], valueArray[8], valueArray[9], valueArray[16], valueArray[17], valueArray[18], valueArray[19], valueArray[20], valueArray[21]),512);
				// Index 11 is the raw RESULT_KEY, translated with the same arguments into the
				// empty slot at index 4.
				valueArray[4] = trimBasedOnBytes(getI18NString(valueArray[11], valueArray[5], valueArray[8], valueArray[9], valueArray[16], valueArray[17], valueArray[18], valueArray[19], valueArray[20], valueArray[21]),512);
				valueArray[10] = trimBasedOnBytes(getI18NString(valueArray[10]),512); 
				// Index 3 holds the action result text, limited to 50 bytes.
				valueArray[3] = trimBasedOnBytes(getI18NString(valueArray[3]),50); 

				writeToDB(valueArray);

				numSuccess += 1;
				reportDTO.setFinishedNumber(numSuccess);
				if (numSuccess % 100 == 0) {
					// flush every 100
					refreshProgress();
				}

			} //end while
			refreshProgress();
			finishWriteDB(false);
			return (byte) rtResultID;
		} finally {
			closeConnections("Closing connections");

			//close the resultset
			com.rsa.ims.reportframework.Util.close(retQuery, queryStmt, connReport, "write title and sub-title.");
			}
	}
}
