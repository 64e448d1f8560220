/*
 * Builds a report of the admin audit log entries for one object, chosen by object type, name and
 * security domain, and writes localized rows to the report table. validate checks the parameters
 * before the job runs. generateReport writes the title, then builds one SQL query whose WHERE
 * clause depends on Util.checkSA(). It runs a count form of that query to set the total, then runs
 * the query itself and writes a row for each result. substParams binds the values for both
 * statements, so the placeholder order in the SQL and in substParams must stay in step.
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

public class ObjectLifeCycleReport extends AbstractLogReport
{
  private static final String TABLE_NAME       = "IMS_REPORT_ADM_LIFECYCLE";
  /**
   * Parameter keys read through getParameterValue; the casts in validate and generateReport expect
   * OBJ_TYPE to hold an Integer, OBJ_DOMAIN_ID a GUID, OBJ_NAME a String and TIME_PERIOD a
   * TimePeriod.
   */
  private static final String OBJ_TYPE         = "OBJ_TYPE";
  private static final String OBJ_SECDOM_ID    = "OBJ_DOMAIN_ID";
  private static final String OBJ_NAME         = "OBJ_NAME";
  private static final String TIME_PERIOD      = "TIME_PERIOD";

  public String getReportTableName()
  {
    return TABLE_NAME;
  }


  /**
   * Runs the base check first, then also requires EXECUTE on AUDIT_QUERY for the owner that
   * Util.getReportQueryOwner returns for this job's query, throwing if that is missing.
   */
  public void checkAddJobPermission() throws InsufficientPrivilegeException {
    super.checkAddJobPermission();
    if (!checkPermission(Util.getReportQueryOwner(getReportDTO().getQueryID()),"EXECUTE","AUDIT_QUERY"))
        throw new InsufficientPrivilegeException("Audit Report Manager permission missing");
  }

  public void validate() throws InvalidArgumentException, InsufficientPrivilegeException
  {
    Integer objType;
    String objName;
    GUID objDomId;
    try {
      objType = (Integer)this.getParameterValue(ObjectLifeCycleReport.OBJ_TYPE);
      objName = (String)this.getParameterValue(ObjectLifeCycleReport.OBJ_NAME);
      objDomId = (GUID)this.getParameterValue(ObjectLifeCycleReport.OBJ_SECDOM_ID);
    } catch (ClassCastException ce) {
      throw new InvalidArgumentException("Invalid argument(s)", "INVALID_ARGUMENT");
    }

    // Only the first missing parameter is named, tested in the order type, name, domain: with a
    // type set and both name and domain null, the error argument is "NAME".
    if( null == objType || null == objName || null == objDomId)
      throw new InvalidArgumentException("Insufficient Parameters for this report", "INSUFFICIENT_DATA", new String[] { objType==null?"TYPE":(objName==null?"NAME":"DOMAINID") });

    // time period type 10 is 'Never'
    TimePeriod timePeriod = (TimePeriod) getParameterValue(ObjectLifeCycleReport.TIME_PERIOD);
    // TIME_PERIOD itself is optional: null passes here, and generateReport then adds no date
    // filter.
    if (null != timePeriod && timePeriod.getType() == 10)
      throw new InvalidArgumentException("'Never' is not a valid duration for this report.", "REPORT_NEVER_NOT_ALLOWED");
  }

  public byte generateReport() throws Exception
  {
    // initialize helper classe
    AdminAuditReportHelper auditHelper = new AdminAuditReportHelper();
    ReportHelper reportHelper = new ReportHelper();

    ReportDTO reportDTO = this.getReportDTO();

    String objName            = (String)this.getParameterValue(ObjectLifeCycleReport.OBJ_NAME);
    GUID objDomId             = (GUID)this.getParameterValue(ObjectLifeCycleReport.OBJ_SECDOM_ID);
    TimePeriod timePeriod     = (TimePeriod)this.getParameterValue(ObjectLifeCycleReport.TIME_PERIOD);
    String sMainDomName       = reportHelper.getFullSecurityDomainNameByGUID(objDomId);
    String sDomain            = reportDTO.getName();

    // Write title and subtitle
    String sDescription = this.getI18NString(ReportKey.LIFECYCLE_REPORT_SUBTITLE.getName(), sMainDomName, objName);
    this.writeTitleSubTitleDescription(sDomain, this.getDefaultReportSubtitle(), sDescription);

    // create SQL constant part
    String baseSql = "SELECT " +
      "LOCAL_LOG_TIME,LOG_LEVEL,ACTION_KEY,ACTION_RESULT,RESULT_KEY,ADMIN_LOGIN_UID,ADMIN_FNAME,ADMIN_LNAME,ADMIN_SECDOM_ID,ADMIN_IDSRC_ID,OBJ1_TYPE,OBJ1_NAME,OBJ1_SECDOM_ID,OBJ1_IDSRC_ID,OBJ2_TYPE,OBJ2_NAME,OBJ2_SECDOM_ID,OBJ2_IDSRC_ID,REALM_ID,INSTANCE_ID,CLIENT_IP,SERVER_NODE_IP,MORE_ARGS,ADMIN_ID,BATCH_ID,OBJ1_ID,OBJ2_ID,ID,SESSION_ID,ACTION_ID" +
      " FROM IMS_LOG_AUDIT_ADM ";
    String sql;

    // For SA, the query should also match objects in the 'SYSTEM' domain.
    if (Util.checkSA()) {
    // Both branches declare seven placeholders in the same order: type, domain and name pattern
    // for OBJ1, the same three for OBJ2, then realm. substParams binds either query the same way
    // because of this.
    String queryAll = baseSql +
      "WHERE ((OBJ1_TYPE = ? AND (" +
      "OBJ1_SECDOM_ID = ? OR OBJ1_SECDOM_ID = 'SYSTEM') AND OBJ1_NAME LIKE ?)" +
      " OR (OBJ2_TYPE = ? AND (OBJ2_SECDOM_ID = ? OR OBJ2_SECDOM_ID = 'SYSTEM') AND OBJ2_NAME LIKE ? )) ";

      // Besides the requested domain, the SA form also accepts rows whose domain or realm column
      // is 'SYSTEM'.
      queryAll += "AND (REALM_ID = ? OR REALM_ID = 'SYSTEM') ";
      sql = queryAll;
    } else {
    String alltypes = baseSql +
      "WHERE ((OBJ1_TYPE = ? AND " +
      "OBJ1_SECDOM_ID = ? AND OBJ1_NAME LIKE ? ) OR " +
      "(OBJ2_TYPE = ? AND OBJ2_SECDOM_ID = ? AND OBJ2_NAME LIKE ? )) ";

      alltypes += "AND REALM_ID = ? ";
        sql = alltypes;
    }

    // create time window string unless the time period type is 11
    String timeRangeString = null;
    // A null period and type 11 both leave timeRangeString null, so no date filter is added.
    // substParams tests the same condition when it decides whether to bind the two timestamps.
    if( null != timePeriod && timePeriod.getType() != 11 )
      timeRangeString = "(LOCAL_LOG_TIME BETWEEN ?  AND  ?) ";

    // append time time window string on the main query
    if( null != timeRangeString )
      sql += " AND " + timeRangeString;
    // ORDER BY stays last, after the optional time filter, and is part of the string passed to
    // createSelectCountString.
    sql += "ORDER BY LOCAL_LOG_TIME"; // order by logtime

    // Now create queries for get count and get report data
    Connection conn = Util.getReportSQLConnection();
    // Create a SQL query to get the total # of records PLUS LIST OF columns
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // The count runs on its own statement, closed before the data query, but on the same
    // connection, which is closed in the final block, or right here if the count fails.
    String cntSQL = this.createSelectCountString(sql);
    PreparedStatement ps = null;
    boolean counted = false;
    try {
      ps = conn.prepareStatement(cntSQL);
      ps = this.substParams(ps, timePeriod, reportDTO, timeRangeString);
      rs = ps.executeQuery();
      try
      {
        if (rs.next())
        {
          // The total comes from the first column of the count row; if the count returns no row,
          // the total is left unset.
          reportDTO.setTotalNumber(rs.getInt(1));
          this.refreshProgress();
        }
      }
      finally
      { rs.close(); }
      counted = true;
    }
    finally
    { Util.close(null, ps, counted ? null : conn, "write title and sub-title."); }
    try
    {
      pstmt = conn.prepareStatement(sql);
      pstmt = this.substParams(pstmt, timePeriod, reportDTO, timeRangeString);
      // 500 is a hint to the JDBC driver for how many rows to fetch per round trip.
      pstmt.setFetchSize(500);
      rs = pstmt.executeQuery();

      // done counts rows written so far and feeds setFinishedNumber.
      int done = 0;
      int runResultState;
      String[] colValues;
      String msg;
      String details;
      // write data to the report table:
      // job status 2 is success, 6 is canceled
      for (runResultState = 2 ; rs.next();)
      {
        // Cancellation is checked before each row. Breaking out still refreshes progress and calls
        // finishWriteDB, and the method then returns 6.
        if (this.isJobCanceled()) {
          runResultState = 6;
          break;
        } // if cancelled -- break

        // write the text parts of the report:

        // conversion code:
        // get column values
        colValues = auditHelper.processResultSet(format, rs);
        // now redo the instance name as that is localized
        colValues[21] = auditHelper.getInstanceName(colValues[21]);
        // add in object and domain information into default message and action key
        msg = this.trimBasedOnBytes(this.getI18NString(colValues[2] + ".message",
          colValues[7],
          colValues[10],
          colValues[11],
          colValues[12],
          colValues[13],
          colValues[14],
          colValues[15],
          colValues[16],
          colValues[17],
          colValues[18],
          colValues[19]
        ), 512);

        // append object and domain information
        details = this.trimBasedOnBytes(this.getI18NString(colValues[5],
          colValues[7],
          colValues[10],
          colValues[11],
          colValues[12],
          colValues[13],
          colValues[14],
          colValues[15],
          colValues[16],
          colValues[17],
          colValues[18],
          colValues[19]
        ), 512);

        // The message and details texts replace the raw values at indexes 3 and 6. Both are cut to
        // 512 bytes and filled with the same eleven column values as arguments.
        colValues[3] = msg;
        colValues[6] = details;
        // localize and trim the action key and result key
        colValues[2] = this.trimBasedOnBytes(this.getI18NString(colValues[2]), 512);
        // The localized result key is cut to a tighter 50-byte limit.
        colValues[4] = this.trimBasedOnBytes(this.getI18NString(colValues[4]), 50);

        this.writeToDB(colValues); // log report

        done++;
        reportDTO.setFinishedNumber(done);
        // Progress is pushed every 100 rows and once more after the loop; with 250 rows, refreshes
        // happen at 100, at 200 and at the end.
        if (done % 100 == 0)
          this.refreshProgress();
      }
      // for each
      this.refreshProgress();
      this.finishWriteDB(false);
      // runResultState is 2 unless the loop stopped on cancellation, in which case it is 6.
      return (byte)runResultState;
    }
    finally
    {
      // Runs on success, failure and cancellation, closing the report's own connections and then
      // the data statement, the last result set and the shared SQL connection.
      this.closeConnections("Closing connections");
      Util.close(rs, pstmt, conn, "write title and sub-title.");
    }
  }

  /**
   * Binds the same values to the count statement and the data statement in placeholder order, and
   * returns the statement it was given.
   */
  private PreparedStatement substParams(PreparedStatement psArg, TimePeriod timePeriod,
     ReportDTO job, String timeRangeString) throws Exception
   {
     PreparedStatement pstmt = psArg;

     Timestamp stime=null, etime=null;
     Date beginTime, finishTime;

     if( null != timePeriod && timePeriod.getType() != 11 ) {
       // For type 9 the range is not recalculated, so getDate1 and getDate2 are used as they
       // stand; other types compute the range with the job's locale first.
       if( timePeriod.getType() != 9) {
         java.util.Locale l = job.retrieveLocale();
         timePeriod.calculateRange(l);
       }
       beginTime = timePeriod.getDate1();
       finishTime = timePeriod.getDate2();
       stime = new Timestamp(beginTime.getTime());
       etime = new Timestamp(finishTime.getTime());
     }

     int ididx = 0;

     int objType = ((Integer)getParameterValue(OBJ_TYPE)).intValue();
     String objName = (String)getParameterValue(OBJ_NAME);
     GUID objSecDomId = (GUID)getParameterValue(OBJ_SECDOM_ID);
     // The realm placeholder is bound to the root security domain of the realm that
     // Util.getReportQueryOwner returns for the job's query.
     GUID sysRealm = Util.getReportQueryOwner(job.getQueryID());
     SecurityDomainAdministration secDomAdmin = (SecurityDomainAdministration)ComponentUtils.getBean("SecurityDomainAdministration");
     GUID rootSecDom = secDomAdmin.getSecurityDomainRootId(sysRealm);
     pstmt.setInt(++ididx, objType);
     pstmt.setString(++ididx, objSecDomId.getId());
     // The name is wrapped in '%' for a substring match: "adm" matches an object named "sysadmin".
     pstmt.setString(++ididx, "%" + objName + "%");
     pstmt.setInt(++ididx, objType);
     pstmt.setString(++ididx, objSecDomId.getId());
     pstmt.setString(++ididx, "%" + objName + "%");
     pstmt.setString(++ididx, rootSecDom.getId());

     // The timestamps are bound only when the query contains the BETWEEN clause, as placeholders
     // eight and nine.
     if( null != timeRangeString ) {
       pstmt.setTimestamp(++ididx, stime);
       pstmt.setTimestamp(++ididx, etime);
     }
     return pstmt;
  }
}
