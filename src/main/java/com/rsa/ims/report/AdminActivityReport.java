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

public class AdminActivityReport extends AbstractLogReport {
    /** This is the name of the table which houses the report data. */
    private static final String TABLE_NAME = "IMS_REPORT_ADM_ACTIVITY"; //$NON-NLS-1$

    //
    // These are constants for the parameter names.
    //
    
    /** This is the name of the parameter being supplied for the administrator's Security Domain. */
    private static final String ADMIN_SECDOM_ID = "ADMIN_ACTIVITY_DOMAIN_ID"; //$NON-NLS-1$
    
    /** This is the name of the parameter being supplied for the administrator's Identity Source. */
    private static final String ADMIN_IDSRC_ID = "ADMIN_ACTIVITY_IDENTITYSRC_ID"; //$NON-NLS-1$
    
    /** This is the name of the parameter being supplied for the administrator's login user ID. */
    private static final String ADMIN_LOGIN_UID = "ADMIN_ACTIVITY_USER_ID"; //$NON-NLS-1$
    
    /** This is the name of the parameter being supplied for the administrator's ID. */
    private static final String ADMIN_ID = "ADMIN_ACTIVITY_ADMIN_ID"; //$NON-NLS-1$
    
    /** This is the name of the parameter being supplied as the key for the activity. */
    private static final String ACTION_KEY = "ADMIN_ACTIVITY_ACTION_KEY"; //$NON-NLS-1$
    
    /** This is the name of the parameter being supplied for whether a result of success is desired on the report. */
    private static final String RESULT_SUCCESS = "ADMIN_ACTIVITY_RESULT_SUCCESS"; //$NON-NLS-1$
    
    /** This is the name of the parameter being supplied for whether a result of failed is desired on the report. */
    private static final String RESULT_FAILED = "ADMIN_ACTIVITY_RESULT_FAILED"; //$NON-NLS-1$

    /** This is the name of the parameter being supplied for whether a result of warned is desired on the report. */
    private static final String RESULT_WARN = "ADMIN_ACTIVITY_RESULT_WARN"; //$NON-NLS-1$    

    @Override
    public String getReportTableName() {
        return TABLE_NAME;
    }

    @Override
    public void checkAddJobPermission() throws InsufficientPrivilegeException {
        super.checkAddJobPermission();
        // Beyond the base permission, the caller must be allowed to EXECUTE AUDIT_QUERY in the
        // domain that owns the report query.
        if (!checkPermission(Util.getReportQueryOwner(getReportDTO().getQueryID()), "EXECUTE", "AUDIT_QUERY")) {
            // We're missing the permission they need to audit reports
            throw new InsufficientPrivilegeException(
                "Audit Report Manager permission missing"); //$NON-NLS-1$
        } // if (!checkPermission(...))
    } // public void checkAddJobPermission() throws InsufficientPrivilegeException
    
    @Override
    public byte generateReport() throws Exception {
        // 2 = job complete, 6 = job canceled
        int returnValue = 2;
        AdminAuditReportHelper helper = new AdminAuditReportHelper();
        ReportDTO dto = getReportDTO();
        
        // Get the time period parameter.
        TimePeriod tpVal = (TimePeriod) getParameterValue("TIME_PERIOD");

        // For all time periods except for no dates (type 11), calculate the start
        // date and end date.
        boolean dateSelected = (tpVal.getType() != 11);
        // These remain null when TIME_PERIOD is type 11, and the query then has no date clause or
        // date parameters.
        Date startDate = null;
        Date endDate = null;
        Timestamp sqlStartDate = null;
        Timestamp sqlEndDate = null;
        if(dateSelected) {
            // Only do this if they chose a specific period of time;
            // type 9 already carries its dates.
            if (tpVal.getType() != 9) {
                // calculateRange fills date1 and date2 from the period type using the report's
                // locale.
                tpVal.calculateRange(dto.retrieveLocale());
            }
            startDate = tpVal.getDate1();
            endDate = tpVal.getDate2();
            sqlStartDate = TimestampHelper.normalize(startDate);
            sqlEndDate = TimestampHelper.normalize(endDate);            
        }

        // Each of these filters is optional; a null value leaves that restriction out of the
        // query.
        GUID userDomainID = (GUID) getParameterValue(ADMIN_SECDOM_ID);
        GUID userIdentitySourceID = (GUID) getParameterValue(ADMIN_IDSRC_ID);
        String userID = (String) getParameterValue(ADMIN_LOGIN_UID);
        String userAdminID = (String) getParameterValue(ADMIN_ID);
        String actionKey = (String) getParameterValue(ACTION_KEY);
        
        Boolean isSuccess = (Boolean) getParameterValue(RESULT_SUCCESS);
        Boolean isFailed = (Boolean) getParameterValue(RESULT_FAILED);
        Boolean isWarn = (Boolean) getParameterValue(RESULT_WARN);
        
        GUID domainID = Util.getReportQueryOwner(dto.getQueryID());
        // Make sure to use the domainID to get the root ID (if appropriate)
        final SecurityDomainAdministration sdAdmin = (SecurityDomainAdministration) ComponentUtils
                .getBean(SecurityDomainAdministration.class.getSimpleName());
        final GUID userSecurityDomainID = sdAdmin.getSecurityDomainRootId(domainID);
        
        String reportName = dto.getName();
        
        // If we had no dates, only the no dates subtitle gets used.
        String reportSubTitle = getDefaultReportSubtitle();
        String selectedPeriodSubTitle;
        if(dateSelected) {
            selectedPeriodSubTitle = getI18NString(ReportKey.ACTIVITY_REPORT_SUBTITLE.getName(),
                startDate, endDate);
        } else {
            selectedPeriodSubTitle = getI18NString(ReportKey.ACTIVITY_REPORT_NO_DATE_SUBTITLE.getName());
        }
        
        // Write out titles before fetching data.
        writeTitleSubTitleDescription(reportName, reportSubTitle, selectedPeriodSubTitle);
        
        // Values to be substituted into the query, with their SQL types.
        ArrayList queryParams = new ArrayList();
        ArrayList queryParamTypes = new ArrayList();
        
        String dateSelection = ""; //$NON-NLS-1$ (initialize to empty if we don't have dates)
        if(dateSelected) {
            dateSelection = "WHERE (UTC_LOG_TIME BETWEEN ? AND ?) ";
        }
        
        // Start building the query here.
        String objSelect = "UTC_LOG_TIME,LOCAL_LOG_TIME,LOG_LEVEL,ACTION_KEY,ACTION_RESULT,RESULT_KEY,"
                + "ADMIN_LOGIN_UID,ADMIN_FNAME,ADMIN_LNAME,ADMIN_SECDOM_ID,ADMIN_IDSRC_ID,OBJ1_TYPE,"
                + "OBJ1_NAME,OBJ1_SECDOM_ID,OBJ1_IDSRC_ID,OBJ2_TYPE,OBJ2_NAME,OBJ2_SECDOM_ID,OBJ2_IDSRC_ID,"
                + "REALM_ID,INSTANCE_ID,CLIENT_IP,SERVER_NODE_IP,MORE_ARGS,ADMIN_ID,BATCH_ID,OBJ1_ID,"
                + "OBJ2_ID,ID,SESSION_ID,ACTION_ID";
        
        String objFrom = "SELECT "
            + objSelect
            + " FROM (SELECT " 
            + objSelect
            + " FROM IMS_LOG_AUDIT_ADM "
            + dateSelection
            + " UNION ALL "
            + "SELECT "
            + objSelect
            + " FROM IMS_LOG_AUDIT_ADM_CLU "
            + dateSelection 
            + ") "; //$NON-NLS-1$
        
        // The date range appears twice in the query, once per table.
        if(dateSelected) {
            // The loop runs twice (i = 1 and 2) because the date placeholders appear once in each
            // half of the UNION ALL, so the first four parameters are always start, end, start,
            // end in that order.
            for(int i = 1; i < 3; i++) {
                queryParams.add(sqlStartDate);
                queryParamTypes.add(new Integer(Types.TIMESTAMP));
                
                queryParams.add(sqlEndDate);
                queryParamTypes.add(new Integer(Types.TIMESTAMP));
            }
        }
        
        // Restrict to the owner's root security domain; super admins
        // also see the SYSTEM realm.
        String realmWhere;
            // The indentation here is cosmetic; this code still runs unconditionally as part of
            // the method body, not inside the date block.
            if(Util.checkSA()) {
                // The outer WHERE applies to the combined rows of both audit tables, so the realm
                // restriction covers the live table and the cluster table alike.
                realmWhere = objFrom + "WHERE (REALM_ID = ? OR REALM_ID = 'SYSTEM') ";
            } else {
                realmWhere = objFrom + "WHERE REALM_ID = ? ";
            }
            
            // This placeholder follows the date parameters, matching its position after the inner
            // subquery; any clause added before it must also add its parameter before this one.
            queryParams.add(userSecurityDomainID.getId());
            queryParamTypes.add(new Integer(Types.VARCHAR));

        // They can choose which admin they're after.
        // If a user admin ID is passed in, use that; otherwise, use
        // their security domain, identity source and login ID if passed in.
            String adminWhere = null;
            boolean adminWhereClause = false;
            
            // A specific admin ID takes precedence.
            if(null != userAdminID) {
                // When an admin ID is given, the domain, identity source and login ID parameters
                // are ignored entirely, and none of their values is added to the parameter list.
                adminWhere = "ADMIN_ID = ? ";
                adminWhereClause = true;
                
                queryParams.add(userAdminID);
                queryParamTypes.add(new Integer(Types.VARCHAR));
            } else {
            
                // A users' login security domain ID.
                if(null != userDomainID) {
                    adminWhere = "ADMIN_SECDOM_ID = ? ";
                    adminWhereClause = true;
                    
                    queryParams.add(userDomainID.getId());
                    queryParamTypes.add(new Integer(Types.VARCHAR));
                }
    
                // A users' login identity source ID.
                if(null != userIdentitySourceID) {
                    if(adminWhereClause) {
                        adminWhere = adminWhere + " AND ADMIN_IDSRC_ID = ? ";
                    } else {
                        // The leading space is harmless because the clause is later joined after "
                        // AND ".
                        adminWhere = " ADMIN_IDSRC_ID = ? ";
                        adminWhereClause = true;
                    }
                    
                    queryParams.add(userIdentitySourceID.getId());
                    queryParamTypes.add(new Integer(Types.VARCHAR));
                }
    
                // A users' login ID.
                if(null != userID) {
                    if(adminWhereClause) {
                        adminWhere = adminWhere + " AND ADMIN_LOGIN_UID = ? ";
                    } else {
                        adminWhere = " ADMIN_LOGIN_UID = ? ";
                        adminWhereClause = true;
                    }
    
                    queryParams.add(userID);
                    queryParamTypes.add(new Integer(Types.VARCHAR));
                }
            }

        // Only 1 action key can be selected; if one is selected, add the restriction.
            if(null != actionKey && !actionKey.equals("")) { //$NON-NLS-1$
                // An empty action key is treated the same as no action key, so no restriction is
                // added.
                if(adminWhereClause) {
                    adminWhere = adminWhere + " AND (ACTION_KEY = ?) ";
                } else {
                    adminWhere = " ACTION_KEY = ? ";
                }
                
                adminWhereClause = true;
                queryParams.add(actionKey);
                queryParamTypes.add(new Integer(Types.VARCHAR));
            }
            
            // Results whose success/fail/warn flag is unchecked are excluded.
            int[] intActionValues = new int[] {
                Result.SUCCESS.ordinal(),
                Result.FAIL.ordinal(),
                Result.WARN.ordinal()
            };
            
            // The order must match intActionValues so that each flag excludes its own result
            // value: index 0 is success, 1 is failed, 2 is warn.
            Boolean[] successFailWarnValues = new Boolean[] {
                isSuccess,
                isFailed,
                isWarn
            };
            
            for(int i = 0; i < successFailWarnValues.length; i++) {
                // Only an explicit false excludes a result; a null flag leaves that result in the
                // report. For example, success=true, failed=false and warn=null adds only
                // "ACTION_RESULT <> FAIL ordinal".
                if(null != successFailWarnValues[i] && successFailWarnValues[i] == false) {
                    if(adminWhereClause) {
                        adminWhere = adminWhere + " AND (ACTION_RESULT <> ?) ";
                    } else {
                        adminWhere = " ACTION_RESULT <> ? ";
                    }
                    
                    adminWhereClause = true;
                    // The ordinal of the Result enum is compared with the stored ACTION_RESULT, so
                    // reordering Result constants would change which rows get filtered.
                    queryParams.add(intActionValues[i]);
                    queryParamTypes.add(new Integer(Types.INTEGER));
                }
            }
            
            String theQuery;
            if(null != adminWhere) {
                // realmWhere always ends with a WHERE clause, so the admin filters are appended
                // with AND and never start a new WHERE.
                theQuery = realmWhere + " AND " + adminWhere;
            } else {
                theQuery = realmWhere;
            }
            
            String orderByClause = " ORDER BY UTC_LOG_TIME"; //$NON-NLS-1$
            theQuery = theQuery + orderByClause;
            
            Connection conn = Util.getReportSQLConnection();
            PreparedStatement pstmt = null;
            ResultSet rs = null;
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // get the count of total number of rows first.
                final String countQuery = createSelectCountString(theQuery);
                // The count query is run with the same parameter lists as the data query, so
                // createSelectCountString must keep the placeholders in the same order.
                PreparedStatement countStmt = conn.prepareStatement(countQuery);
                try {
                    countStmt = substParams(countStmt, queryParams, queryParamTypes);
                    rs = countStmt.executeQuery();
                    try {
                        if(rs.next()) {
                            // The total is set before any rows are written so that progress can be
                            // shown as a fraction of the whole.
                            dto.setTotalNumber(rs.getInt(1));
                            refreshProgress();
                        }
                    } finally {
                        rs.close();
                    }
                } finally {
                    countStmt.close();
                }
                
                // now get and save the data
                pstmt = conn.prepareStatement(theQuery);
                pstmt = substParams(pstmt, queryParams, queryParamTypes);
                pstmt.setFetchSize(500);
                rs = pstmt.executeQuery();
                // The return value is only changed to 6 if the loop below sees a cancellation; a
                // cancelled job keeps the rows already written.
                returnValue = 2;

                int itemIndex = 0;
                while(rs.next()) {
                    if(isJobCanceled()) {
                        returnValue = 6;
                        break;
                    }

                    // Process the line.
                    String[] objResultSetStr = helper.processResultSet(dateFormat, rs);
                    // Column 21 holds the raw instance ID and is replaced here by its display
                    // name.
                    objResultSetStr[21] = helper.getInstanceName(objResultSetStr[21]);
                    
                    // detect whether the detail column exceeds 512 bytes, truncate if so
                    objResultSetStr[3] = trimBasedOnBytes(getI18NString(objResultSetStr[2] + ".message",
                        objResultSetStr[7],
                        objResultSetStr[10],
                        objResultSetStr[11],
                        objResultSetStr[12],
                        objResultSetStr[13],
                        objResultSetStr[14],
                        objResultSetStr[15],
                        objResultSetStr[16],
                        objResultSetStr[17],
                        objResultSetStr[18],
                        objResultSetStr[19],
                        objResultSetStr[24]
                        ), 512);
                   
                    // detect whether the realResultKey column exceeds 512 bytes, truncate if so
                    objResultSetStr[6] = trimBasedOnBytes(
                    		getI18NString(objResultSetStr[5],
                            objResultSetStr[7],
                            objResultSetStr[10],
                            objResultSetStr[11],
                            objResultSetStr[12],
                            objResultSetStr[13],
                            objResultSetStr[14],
                            objResultSetStr[15],
                            objResultSetStr[16],
                            objResultSetStr[17],
                            objResultSetStr[18],
                            objResultSetStr[19]
                            ), 512);

                    // Column 2 is translated only after columns 3 and 6 have used the untranslated
                    // key.
                    objResultSetStr[2] = trimBasedOnBytes(
                        getI18NString(objResultSetStr[2]), 512);
                    
                    // detect whether the Result column exceeds 50 bytes, truncate if so
                    objResultSetStr[4] = trimBasedOnBytes(
                    		getI18NString(objResultSetStr[4]), 50);
                    
                    writeToDB(objResultSetStr);
                    itemIndex++;
                    dto.setFinishedNumber(itemIndex);
                    // Progress is refreshed every 100 rows to limit overhead, and once more after
                    // the loop so the final count is always reported.
                    if((itemIndex % 100) == 0) {
                        refreshProgress();
                    }
                } // while(rs.next());
                refreshProgress();

                // finishWriteDB runs whether the job completed or was cancelled.
                finishWriteDB(false);
            } finally {
                closeConnections("Closing connections"); //$NON-NLS-1$
                // rs and pstmt may still be null here if the count step or statement preparation
                // threw.
                Util.close(rs, pstmt, conn, "write title and sub-title."); //$NON-NLS-1$
            }
    
        return (byte) returnValue;
    } // public byte generateReport()

    /**
     * Substitutes the parameters into the prepared statement with their types set explicitly.
     * Timestamps are set as timestamp objects; all other values are set with their given type.
     * @param ps is the prepared statement in which to substitute the parameters into.
     * @param params is the list of values in which to substitute into the query.
     * @param types is the list of java.sql.type values for each corresponding param.
     * @return the prepared statement whose parameters have been substituted.
     * @throws SQLException in the event there is a problem substituting the values.
     */
    private PreparedStatement substParams(final PreparedStatement ps, final ArrayList params, final ArrayList types)
        throws SQLException {
        
        // JDBC parameter indexes start at 1, so list index i maps to placeholder i + 1; params and
        // types must be the same length and in placeholder order.
        for(int i = 0; i < params.size(); i++) {
            int thisType = ((Integer) types.get(i)).intValue();
            
            if(thisType == java.sql.Types.TIMESTAMP) {
                ps.setTimestamp(i + 1, (Timestamp) params.get(i));
            } else {
                ps.setObject(i + 1, params.get(i), thisType);
            }
        }
         
        return ps;
    } // private PreparedStatement substParams(...)
} // public class AdminActivityReport extends AbstractLogReport
