/*
 * Converts one row of the admin audit log query into a fixed array of 32 display strings for
 * AdminActivityReport, which writes each row into its report table. Severity codes are turned into
 * level names, and the admin's and first object's security domain and identity source IDs are
 * turned into names through a ReportHelper that is created lazily and then kept on the instance.
 * Slot order is fixed: the report reads slot 2 for the action key, 5 for the result key, 21 for
 * the instance ID, and overwrites slots 3, 4 and 6 with localized text.
 */
package com.rsa.ims.report;

import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.logging.Level;
import com.rsa.reportframework.common.ReportHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;

public class AdminAuditReportHelper extends AbstractLogReportHelper {
    /**
     * Created on the first processResultSet call and reused for every later row handled by this
     * helper.
     */
    private ReportHelper reportHelper = null;
    
    public String[] processResultSet(final DateFormat dateFormat, final ResultSet rs)
        throws SQLException {
        final String nullStr = null;
        if(null == reportHelper) { // need to lazily create reportHelper
            reportHelper = new ReportHelper();
        }
        int i = 0;
        // Exactly 32 writes follow, filling indices 0 to 31, so adding a column means resizing the
        // array and shifting every index the report reads.
        final String[] data = new String[32];
        data[i++] = dateFormat.format(rs.getTimestamp("LOCAL_LOG_TIME"));
        
        final int level = rs.getInt("LOG_LEVEL");
        // Any level code that matches none of ERROR, WARN, INFO or FATAL is reported as VERBOSE.
        if(level == Level.ERROR.getLevel()) {
            data[i++] = Level.ERROR.getName();
        } else if (level == Level.WARN.getLevel()) {
            data[i++] = Level.WARN.getName();
        } else if (level == Level.INFO.getLevel()) {
            data[i++] = Level.INFO.getName();
        } else if (level == Level.FATAL.getLevel()) {
            data[i++] = Level.FATAL.getName();
        } else {
            data[i++] = Level.VERBOSE.getName();
        }
        
        data[i++] = rs.getString("ACTION_KEY");
        // Slots 3 and 6 stay empty here; AdminActivityReport later fills them with the localized
        // message and result text.
        data[i++] = nullStr;
        data[i++] = readActionResult(rs);
        data[i++] = readResultKey(rs);
        data[i++] = nullStr;
        data[i++] = rs.getString("ADMIN_LOGIN_UID");
        data[i++] = rs.getString("ADMIN_FNAME");
        data[i++] = rs.getString("ADMIN_LNAME");
        final String adminSecDomID = rs.getString("ADMIN_SECDOM_ID");
        data[i++] = reportHelper.getFullSecurityDomainNameByGUID(new IMSGUID(adminSecDomID));
        
        final String adminIdentityID = rs.getString("ADMIN_IDSRC_ID");
        data[i++] = reportHelper.getIdentitySourceNameByGUID(new IMSGUID(adminIdentityID));
        
        // get type, name, secDom and identitySrc of obj1
        data[i++] = Integer.toString(rs.getInt("OBJ1_TYPE"));        
        data[i++] = rs.getString("OBJ1_NAME");
        
        final String obj1SecDomID = rs.getString("OBJ1_SECDOM_ID");
        data[i++] = reportHelper.getFullSecurityDomainNameByGUID(new IMSGUID(obj1SecDomID));
        data[i++] = getField(rs, "OBJ1_IDSRC_ID");

        // get type, name, secDom and identitySrc of obj2
        data[i++] = Integer.toString(rs.getInt("OBJ2_TYPE"));     
        data[i++] = getField(rs, "OBJ2_NAME");
        data[i++] = getField(rs, "OBJ2_SECDOM_ID");
        data[i++] = getField(rs, "OBJ2_IDSRC_ID");
        data[i++] = rs.getString("REALM_ID");
        data[i++] = rs.getString("INSTANCE_ID");
        data[i++] = getField(rs, "CLIENT_IP");
        data[i++] = rs.getString("SERVER_NODE_IP");
        data[i++] = getField(rs, "MORE_ARGS");
        data[i++] = rs.getString("ADMIN_ID");
        data[i++] = getField(rs, "BATCH_ID");
        data[i++] = rs.getString("OBJ1_ID");
        data[i++] = getField(rs, "OBJ2_ID");
        data[i++] = rs.getString("ID");
        data[i++] = rs.getString("SESSION_ID");
        data[i++] = rs.getString("ACTION_ID");     
        
        // set the null fields to ""
        for(int j = 0; j < data.length; j++) {
            if (data[j] == null)
                data[j] = "";
        }
        return data;
    }
}
