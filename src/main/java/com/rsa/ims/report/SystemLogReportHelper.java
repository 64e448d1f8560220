/*
 * Maps the current row of the system log query to a fixed 25-slot string array whose positions
 * SystemLogReport depends on. The admin security domain and identity source ids are turned into
 * display names through a ReportHelper, which is created on the first call and reused for later
 * rows. Slots 2 and 4 start empty for the report's translated text, and every null slot ends up as
 * "".
 */
package com.rsa.ims.report;

import com.rsa.ims.common.IMSGUID;
import com.rsa.reportframework.common.ReportHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;

public class SystemLogReportHelper extends AbstractLogReportHelper {

	private ReportHelper reportHelper = null;
	
	public SystemLogReportHelper()
	{
		super();
	}
	public String[] processResultSet(DateFormat dateFmtLocal, ResultSet resultSet) throws SQLException
	{
		  if (reportHelper == null) {
				reportHelper = new ReportHelper();
			}
		  String resource = null;
		// One slot per column except UTC_LOG_TIME; reordering these breaks the indexes used by
		// SystemLogReport.
		String[] ret = new String[25];
		// get the following information from the system log tables.
		ret[0] = dateFmtLocal.format(resultSet.getTimestamp("LOCAL_LOG_TIME"));
		ret[1] = readLogLevel(resultSet);
		// Filled later by the report with the translated action message.
		ret[2] = "";
		ret[3] = readActionResult(resultSet);
		// Filled later by the report with the translated result text.
		ret[4] = "";
		ret[5] = resultSet.getString("ADMIN_LOGIN_UID");
		ret[6] = resultSet.getString("ADMIN_FNAME");
		ret[7] = resultSet.getString("ADMIN_LNAME");
		String sdid = resultSet.getString("ADMIN_SECDOM_ID");
		// Stores the resolved full domain name rather than the raw id, and the report passes it
		// straight into the message arguments.
		ret[8] = reportHelper.getFullSecurityDomainNameByGUID(new IMSGUID(sdid));
		String idsrcID = resultSet.getString("ADMIN_IDSRC_ID");     
		ret[9] = reportHelper.getIdentitySourceNameByGUID(new IMSGUID(idsrcID));                
		ret[10] = resultSet.getString("ACTION_KEY");
		ret[11] = readResultKey(resultSet);
		ret[12] = resultSet.getString("INSTANCE_ID");
		ret[13] = getField(resultSet,"CLIENT_IP");
		ret[14] = getField(resultSet,"SERVER_NODE_IP");
		resource = resultSet.getString("COMPONENT_KEY");
		ret[15] = resource;
		ret[16] = getField(resultSet,"ARG1");
		ret[17] = getField(resultSet,"ARG2");
		ret[18] = getField(resultSet,"ARG3");
		ret[19] = getField(resultSet,"ARG4");
		ret[20] = getField(resultSet,"ARG5");
		ret[21] = getField(resultSet,"ARG6");
		ret[22] = getField(resultSet,"CAUSE");
		ret[23] = resultSet.getString("SESSION_ID");
		ret[24] = resultSet.getString("ACTION_ID");          
		
		//prevent from null pointer exception
		for(int i=0;i<ret.length;i++)
		{
			// Any null, including unresolved names or missing columns, becomes "" so the report
			// can build keys and arguments safely.
			if(ret[i] == null)
				ret[i] = "";
		} //end for

		return ret;
	} //end method
}
