/*
 * Reads the current row of the runtime audit query into a fixed 36-slot string array whose
 * positions RuntimeActivityReport relies on. Slots 3 and 6 start empty and are filled by the
 * report with translated text, and slot 28 holds the raw instance id for the report to resolve.
 * Any null left in a slot is replaced with "", so callers can concatenate and translate without
 * null checks.
 */
package com.rsa.ims.report;

import com.rsa.reportframework.common.ReportHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;

public class RuntimeAuditReportHelper extends AbstractLogReportHelper{
	
	/**
	 * Created on the first processResultSet call and reused for later rows of the same helper.
	 */
	private ReportHelper reportHelper = null;
	
	public RuntimeAuditReportHelper(){	
		
	}
	
	public String[] processResultSet(DateFormat dateFmtLocal, ResultSet resultSet) throws SQLException{
		if (reportHelper == null) {
			reportHelper = new ReportHelper();
		}
		
		// One slot per selected column except UTC_LOG_TIME, plus the two text slots. Changing this
		// order would break the fixed indexes used in RuntimeActivityReport.
		String[] ret = new String[36];
		// get the following information from log_audit_rt table.
			
			ret[0] = dateFmtLocal.format(resultSet.getTimestamp("LOCAL_LOG_TIME"));
			
			ret[1] = readLogLevel(resultSet);

			ret[2] = resultSet.getString("ACTION_KEY");
			// Left empty here; the report writes the translated action message into this slot.
			ret[3] = "";
			ret[4] = readActionResult(resultSet);
			readActionResult(resultSet); 
			ret[5] = readResultKey(resultSet);
			// Left empty here; the report writes the translated result text into this slot.
			ret[6] = "";
			ret[7] = getField(resultSet,"ACTOR_LOGIN_UID");
			ret[8] = getField(resultSet,"ACTOR_FNAME");
			ret[9] = getField(resultSet,"ACTOR_LNAME");
			ret[10]= getField(resultSet,"ACTOR_SECDOM_ID");
			ret[11]= getField(resultSet,"ACTOR_IDSRC_ID");
			ret[12]= getField(resultSet,"AGENT_TYPE");
			ret[13]= getField(resultSet,"AGENT_NAME");
			ret[14]= getField(resultSet,"AGENT_IP");
			ret[15]= getField(resultSet,"AGENT_SECDOM_ID");
			ret[16]= getField(resultSet,"AUTHMETHOD_NAME");
			ret[17]= getField(resultSet,"POLICY_EXPR");
			ret[18]= getField(resultSet,"ARG1");
			ret[19]= getField(resultSet,"ARG2");
			ret[20]= getField(resultSet,"ARG3");
			ret[21]= getField(resultSet,"ARG4");
			ret[22]= getField(resultSet,"ARG5");
			ret[23]= getField(resultSet,"ARG6");
			ret[24]= getField(resultSet,"ARG7");
			ret[25]= getField(resultSet,"ARG8");
			ret[26]= getField(resultSet,"ARG9");
			ret[27]= getField(resultSet,"ARG10");
			// Read raw rather than through getField because the report converts it to an instance
			// name.
			ret[28] = resultSet.getString("INSTANCE_ID");
			ret[29] = getField(resultSet,"CLIENT_IP");
			ret[30] = getField(resultSet,"SERVER_NODE_IP");
			ret[31] = getField(resultSet,"MORE_ARGS");
			ret[32] = getField(resultSet,"ACTOR_ID");
			ret[33] = getField(resultSet,"SESSION_ID");
			ret[34] = getField(resultSet,"AGENT_ID");
			ret[35] = getField(resultSet,"ACTION_ID");
			


		//prevent from null pointer exception
		for(int i=0;i<ret.length;i++) {
			// Nulls become "", so index 2 + ".message" and the translation arguments in the report
			// never see null.
			if(ret[i] == null) {
				ret[i] = "";
			}
		} //end for

		return ret;
	}		

}
