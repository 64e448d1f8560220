/*
 * Builds a lifecycle report from the admin audit log for one principal or group, identified by
 * object type, identity source and name. `validate` checks those inputs, and `generateReport`
 * writes the title block and builds one SQL text. It first runs a count form of that SQL to set
 * the progress total, then streams the matching rows, localizes their message columns and writes
 * each one out. `substParams` binds the same values to both statements, so its parameter positions
 * must stay in step with the placeholders assembled in `generateReport`. One connection is shared
 * by the count and the main query.
 */
package com.rsa.ims.report;

import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.reportframework.Util;
import com.rsa.reportframework.common.ReportDTO;
import com.rsa.reportframework.common.ReportHelper;
import com.rsa.reportframework.common.ReportKey;
import com.rsa.reportframework.common.TimePeriod;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PrincipalGroupLifeCycleReport extends AbstractLogReport
{
    private static final String TABLE_NAME = "IMS_REPORT_ADM_LIFECYCLE";

    /* Report Inputs */
    private static final String OBJ_TYPE = "OBJ_TYPE";

    private static final String OBJ_IDSRC_ID = "OBJ_IDENTITYSRC_ID";

    private static final String OBJ_NAME = "OBJ_NAME";

    /**
     * Optional: when absent, the time check in `validate` and the time filter in `generateReport`
     * are both skipped.
     */
    private static final String TIME_PERIOD = "TIME_PERIOD";

    public String getReportTableName()
    {
        return TABLE_NAME;
    }

    /**
     * Adds to the base check a required EXECUTE permission on AUDIT_QUERY, checked against the
     * owner of this report's query; without it the job cannot be added.
     */
    public void checkAddJobPermission() throws InsufficientPrivilegeException
    {
        super.checkAddJobPermission();

        if (!checkPermission(Util.getReportQueryOwner(getReportDTO().getQueryID()), "EXECUTE", "AUDIT_QUERY"))
        {
            throw new InsufficientPrivilegeException("Audit Report Manager permission missing");
        }
    }

    public void validate() throws InvalidArgumentException, InsufficientPrivilegeException
    {
        Integer type;
        GUID idsrcGuid;
        String name;
        try
        {
            // A parameter of the wrong class surfaces as a ClassCastException and is reported as
            // INVALID_ARGUMENT rather than escaping.
            type = (Integer) getParameterValue(OBJ_TYPE);
            idsrcGuid = (GUID) getParameterValue(OBJ_IDSRC_ID);
            name = (String) getParameterValue(OBJ_NAME);
        }
        catch (ClassCastException e)
        {
            throw new InvalidArgumentException("Invalid argument(s)", "INVALID_ARGUMENT");
        }

        // All three inputs are required, but the error argument names only the first missing one,
        // checked in the order type, name, identity source.
        if (null == type || null == name || null == idsrcGuid)
        {
            throw new InvalidArgumentException("Insufficient Parameters for this report", "INSUFFICIENT_DATA",
                    new String[] { (type == null) ? "TYPE" : ((name == null) ? "NAME" : "IDENTITY SORUCE") });
        }

        // The time period may be null and still pass; only type 10 is rejected here.
        TimePeriod timePeriod = (TimePeriod) getParameterValue(TIME_PERIOD);
        if (null != timePeriod && 10 == timePeriod.getType())
        {
            /* Never is not allowed for this report. */
            throw new InvalidArgumentException("'Never' is not a valid duration for this report.",
                    "REPORT_NEVER_NOT_ALLOWED");
        }
    }

    public byte generateReport() throws Exception
    {
        AdminAuditReportHelper helper = new AdminAuditReportHelper();
        ReportHelper reportHelper = new ReportHelper();
        ReportDTO reportInfo = getReportDTO();
        String objName = (String) getParameterValue(OBJ_NAME);
        GUID idsrcGuid = (GUID) getParameterValue(OBJ_IDSRC_ID);
        TimePeriod timePeriod = (TimePeriod) getParameterValue(TIME_PERIOD);

        // The identity source name is resolved only to fill the description text below.
        String idsrcName = reportHelper.getIdentitySourceNameByGUID(idsrcGuid);
        String tileStr = reportInfo.getName();
        String subTilte = getDefaultReportSubtitle();
        String descStr;

        descStr = getI18NString(ReportKey.LIFECYCLE_REPORT_PG_SUBTITLE.getName(), idsrcName, objName);

        writeTitleSubTitleDescription(tileStr, subTilte, descStr);

        String selectWithoutOrderBy = "SELECT LOCAL_LOG_TIME,LOG_LEVEL,ACTION_KEY,ACTION_RESULT,RESULT_KEY,ADMIN_LOGIN_UID,ADMIN_FNAME,ADMIN_LNAME,ADMIN_SECDOM_ID,ADMIN_IDSRC_ID,OBJ1_TYPE,OBJ1_NAME,OBJ1_SECDOM_ID,OBJ1_IDSRC_ID,OBJ2_TYPE,OBJ2_NAME,OBJ2_SECDOM_ID,OBJ2_IDSRC_ID,REALM_ID,INSTANCE_ID,CLIENT_IP,SERVER_NODE_IP,MORE_ARGS,ADMIN_ID,BATCH_ID,OBJ1_ID,OBJ2_ID,ID,SESSION_ID,ACTION_ID FROM IMS_LOG_AUDIT_ADM ";

        // The object can appear in either the OBJ1 or the OBJ2 slot of a log row, so the same
        // type, source and name are bound twice, at positions 1-3 and 4-6.
        String whereClause = "WHERE ((OBJ1_TYPE = ? AND OBJ1_IDSRC_ID = ? AND OBJ1_NAME = ? ) OR "
                + "(OBJ2_TYPE = ? AND OBJ2_IDSRC_ID = ? AND OBJ2_NAME = ? )) ";

        String caponAndRealmClause;
        // Position 7 is the realm; when `Util.checkSA()` holds, rows logged under the 'SYSTEM'
        // realm are included as well.
        if (Util.checkSA())
        {
            caponAndRealmClause = "AND (REALM_ID = ? OR REALM_ID = 'SYSTEM') ";
        }
        else
        {
            caponAndRealmClause = "AND REALM_ID = ? ";
        }
        whereClause = whereClause + caponAndRealmClause;

        /* type 11 puts no restriction on the log time */
        String timePeriodClause = null;
        // Positions 8 and 9 exist only when this clause is appended, and `substParams` binds them
        // only when `timePeriodClause` is non-null, so both must use this same test.
        if (null != timePeriod && 11 != timePeriod.getType())
        {
            timePeriodClause = "(LOCAL_LOG_TIME BETWEEN ?  AND  ?) ";
        }
        if (null != timePeriodClause)
        {
            whereClause = whereClause + " AND " + timePeriodClause;
        }

        String orderByClause = "ORDER BY LOCAL_LOG_TIME";
        String sqlString = selectWithoutOrderBy + whereClause + orderByClause;

        Connection eventConn = Util.getReportSQLConnection();
        PreparedStatement countStatement = null;
        PreparedStatement stat = null;
        ResultSet rs = null;
        SimpleDateFormat datefmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The count query is derived from the full SQL and keeps the same placeholders, which is
        // why `substParams` can bind it too.
        String selectCountStatement = createSelectCountString(sqlString);
        boolean counted = false;

        try
        {
            countStatement = eventConn.prepareStatement(selectCountStatement);
            countStatement = substParams(countStatement, timePeriod, reportInfo, timePeriodClause);
            rs = countStatement.executeQuery();
            try
            {
                if (rs.next())
                {
                    int totalNumbers = rs.getInt(1);
                    // The total drives the progress shown while rows are written; with no result
                    // row the total is left unset.
                    reportInfo.setTotalNumber(totalNumbers);
                    refreshProgress();
                }
            }
            finally
            {
                rs.close();
            }
            // Set only after the count succeeds, so the finally block below keeps the connection
            // open for the main query only in that case.
            counted = true;
        }
        finally
        {
            // The connection is reused for the main query and closed in the last finally block, or
            // here if the count fails.
            Util.close(null, countStatement, counted ? null : eventConn, "write title and sub-title.");
        }

        int loop = 0;
        // Stays 2 unless cancellation is seen, which sets 6.
        byte status = 2;

        try
        {
            stat = eventConn.prepareStatement(sqlString);
            stat = substParams(stat, timePeriod, reportInfo, timePeriodClause);
            // Asks the driver to fetch 500 rows per round trip instead of its default.
            stat.setFetchSize(500);
            rs = stat.executeQuery();
            String[] row;
            while (rs.next())
            {
                // Cancellation is checked before each row; rows already written stay, and the code
                // after the loop still runs.
                if (isJobCanceled())
                {
                    status = 6;
                    break;
                }
                // The indexes used below refer to the string array built by `processResultSet`,
                // not to the SELECT column order.
                row = helper.processResultSet(datefmt, rs);
                row[21] = helper.getInstanceName(row[21]);
                // Built before `row[2]` is overwritten, because `row[2]` still holds the action
                // key here; `row[7]` and `row[10]` through `row[19]` fill the message arguments.
                String localetxt = getI18NString(row[2] + ".message", row[7], row[10], row[11], row[12], row[13], row[14],
                        row[15], row[16], row[17], row[18], row[19]);
                // Trimmed by encoded byte length, not character count, to fit 512 bytes.
                localetxt = trimBasedOnBytes(localetxt, 512);

                // to get attribyte name via its name key in bundle file
                String action = row[5];

                action = getI18NString(action, row[7], row[10], row[11], row[12], row[13], row[14], row[15], row[16],
                        row[17], row[18], row[19]);
                action = trimBasedOnBytes(action, 512);

                row[3] = localetxt;
                row[6] = action;

                // Only now is the raw action key replaced by its localized text, since the two
                // lookups above needed the key itself.
                row[2] = getI18NString(row[2]);
                row[2] = trimBasedOnBytes(row[2], 512);

                row[4] = getI18NString(row[4]);
                // The result text is held to a 50-byte limit, shorter than the other localized
                // columns.
                row[4] = trimBasedOnBytes(row[4], 50);

                writeToDB(row);
                loop++;
                reportInfo.setFinishedNumber(loop);
                // For example, 250 rows refresh progress at 100 and 200, and the final refresh
                // after the loop reports 250.
                if (loop % 100 == 0)
                {
                    refreshProgress();
                }
            }
            refreshProgress();
            // Also reached after a cancel break, so the rows written so far are finished off.
            finishWriteDB(false);

        }
        finally
        {
            closeConnections("Closing connections");
            // Closes the result set, the main statement and the shared connection, whether the
            // loop ended normally or threw.
            Util.close(rs, stat, eventConn, "write title and sub-title.");
        }

        return status;
    }

    /**
     * Re-reads the report inputs and binds them in the placeholder order built by
     * `generateReport`. The realm bound at position 7 is the root of the security domain that owns
     * the report's query. Both the count and main statements go through here.
     */
    private PreparedStatement substParams(PreparedStatement stat, TimePeriod timePeriod, ReportDTO reportInfo,
            String timePeriodClause) throws Exception
    {
        int type = ((Integer) getParameterValue(OBJ_TYPE)).intValue();
        String name = (String) getParameterValue(OBJ_NAME);
        GUID idsrcGuid = (GUID) getParameterValue(OBJ_IDSRC_ID);
        GUID queryRoot = Util.getReportQueryOwner(reportInfo.getQueryID());
        SecurityDomainAdministration secdomAdmin = (SecurityDomainAdministration) ComponentUtils
                .getBean("SecurityDomainAdministration");
        GUID realmID = secdomAdmin.getSecurityDomainRootId(queryRoot);

        Date fromDate = null;
        Date toDate = null;
        Timestamp fromt = null;
        Timestamp toTime = null;
        // Same condition that decided whether the time clause was appended, so dates are computed
        // exactly when positions 8 and 9 exist.
        if (null != timePeriod && 11 != timePeriod.getType())
        {
            /* for type 9 the range is taken as it is */
            if (9 != timePeriod.getType())
            {
                // Other types are resolved into concrete dates for the report's locale; type 9
                // keeps the dates already stored.
                timePeriod.calculateRange(reportInfo.retrieveLocale());
            }

            fromDate = timePeriod.getDate1();
            toDate = timePeriod.getDate2();

            // The two dates become the inclusive bounds of the BETWEEN clause.
            fromt = new Timestamp(fromDate.getTime());
            toTime = new Timestamp(toDate.getTime());
        }

        stat.setInt(1, type);
        stat.setString(2, idsrcGuid.getId());
        stat.setString(3, name);

        stat.setInt(4, type);
        stat.setString(5, idsrcGuid.getId());
        stat.setString(6, name);

        stat.setString(7, realmID.getId());
        // When non-null, `fromt` and `toTime` were set above, since both follow the same time
        // period test.
        if (null != timePeriodClause)
        {
            stat.setTimestamp(8, fromt);
            stat.setTimestamp(9, toTime);
        }
        return stat;
    }
}
