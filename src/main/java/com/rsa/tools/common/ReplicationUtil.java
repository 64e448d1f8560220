/*
 * Answers questions about the Oracle replication sites recorded in IMS_REPLICATION_SITES, and
 * pauses or resumes Oracle Streams replication and propagation. Most public methods build a
 * ConnectionManager4CLI from a ServerAccessInfo, either as the local schema user, the replication
 * admin or the root user. They run their queries through a Spring JdbcTemplate or a raw
 * CallableStatement and wrap every failure in SystemException. Many checks first decide whether
 * the local database is the primary and, when it is not, use getPrimaryConnectionInfo to repeat
 * the check or the action on the primary's host, port and name. The changeReplicationStatus and
 * changePropagationStatus overloads share the same actionType codes: 0 stops and 1 starts.
 */
package com.rsa.tools.common;

import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.tools.common.replication.metadata.RemoteStreamsProcessInfo;
import com.rsa.tools.common.replication.metadata.SiteStreamsProcessInfo;
import com.rsa.tools.common.replication.metadata.StreamsApplyInfo;
import com.rsa.tools.common.replication.metadata.StreamsCaptureInfo;
import com.rsa.tools.common.replication.metadata.StreamsProcessInfo;
import com.rsa.tools.common.replication.metadata.StreamsPropagationInfo;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.CallableStatementCreator;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;

/**
 * Utility to get replication site status.
 *
 */
public class ReplicationUtil {

    /**
     * Read once, when the class loads, from the ims.replication.disabled system property;
     * Boolean.getBoolean is true only when the property's text equals "true", ignoring case. Only
     * isPreinstalledReplicaInstance consults it, and returns false without touching the database
     * when it is set.
     */
    private static final boolean REPLICATION_DISABLED = Boolean.getBoolean("ims.replication.disabled");

    /**
     * All tracing goes through traceLog, which writes ordinary messages at traceLevel and stack
     * traces at ERROR.
     */
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ReplicationUtil.class);
    private static final Level traceLevel = Level.SYSTEM;
    
    /**
     * Account name used whenever a connection is built from an explicit host, port and instance
     * rather than from a ServerAccessInfo; the caller supplies only the password.
     */
    private static final String REPLICATION_ADMIN_NAME = "RSA_STREAMS_ADMIN";

    /**
     * Return codes of getReplicationSiteType; the changeReplicationStatus and
     * changePropagationStatus overloads compare against siteTypePrimaryWithoutReplicas to skip
     * work when no replica is attached.
     */
    public final static int siteTypeStandalone = 0;
    public final static int siteTypePrimaryWithReplicas = 1;
    public final static int siteTypePrimaryWithoutReplicas = 2;
    public final static int siteTypeReplica = 3;

    /**
     * Name of the table whose presence in the RSA_NOREP schema marks a preinstalled replica; see
     * isPreinstalledReplicaInstance.
     */
    public static final String FLAG_IS_PREINSTALLED_REPLICA = "IMS_PREINSTALLED_REPLICA";
    /**
     * Table in the replication admin schema that holds the cleanup scripts. It is dropped by
     * dropTempReplicaScriptTable and read as TEMP_IMS_REPLICA_SCRIPTS by
     * executeReplicaCleanupScript.
     */
    private static final String FLAG_REPLICA_CLEANUP_SCRIPT = "TEMP_IMS_REPLICA_SCRIPTS";

    /**
     * One OUT parameter, registered as VARCHAR by StreamsStatusCallableStatementCreator and read
     * back under the name pvs_status.
     */
    private static final String SQL_GET_STREAMS_STATUS 
        = "call ims_monitor_pkg.is_stream_enabled(?)";

    /**
     * Parameter 1 is the replica database name (IN) and parameter 2 a NUMERIC result (OUT); both
     * are bound by ReplicaStatusCallableStatementCreator and the result is read back as
     * pvs_result.
     */
    private static final String SQL_IS_REPLICA_OFFLINE 
        = "call ims_utils_pkg.is_remote_site_offline(?, ?)";

    /**
     * Same two-parameter shape as SQL_IS_REPLICA_OFFLINE, so both are driven through
     * ReplicaStatusCallableStatementCreator.
     */
    private static final String SQL_IS_REPLICA_SCN_LOST 
        = "call ims_utils_pkg.is_required_scn_lost(?, ?)";
    
    /**
     * Both parameters are cursors. The first returns local capture data and the second returns one
     * row per remote site; getStreamsProcessInfo registers them with the Oracle cursor type code.
     */
    private static final String SQL_GET_STREAMS_PROCESS_INFO
            = "begin  ims_monitor_pkg.get_stream_status_list(?, ?); end;";

    /**
     * Keys of the maps returned by getPrimaryConnectionInfo, getSiteConnectionInfo and
     * getReplicaConnectionInfo; callers read host, port and name back with these same keys.
     */
    private static final String DATABASE_HOST 
        = "DATABASE_HOST";
    private static final String DATABASE_PORT  
        = "DATABASE_PORT";
    private static final String DATABASE_NAME 
        = "DATABASE_NAME";
    
    /**
     * Executed after DROP_JOB by executeReplicaCleanupScript; unlike DROP_JOB it has no existence
     * check, so it raises an error when the procedure is absent, and that error is caught and
     * traced there.
     */
    public static final String DROP_PROCEDURE = "DROP PROCEDURE SITE_STATUS";
    /**
     * The block counts the scheduler job first and drops it only when the count is positive, so it
     * can run on a database where the job was never created without raising an error; force =>
     * TRUE drops it even while it is running.
     */
    public static final String DROP_JOB = "DECLARE\n" +
                         "  job_count PLS_INTEGER;\n" +
                         "BEGIN\n" +
                         "  SELECT COUNT(*) INTO job_count FROM USER_SCHEDULER_JOBS WHERE JOB_NAME = 'SITE_STATUS_SCHEDULE';\n" +
                         "  IF (job_count > 0) THEN\n" +
                         "    SYS.DBMS_SCHEDULER.DROP_JOB (\n" +
                         "      job_name => 'SITE_STATUS_SCHEDULE',\n" +
                         "      force    => TRUE);\n" +
                         "  END IF;\n" +
                         "END;";        
    /**
     * The message is logged only when SYSTEM tracing is on. The exception, when given, is logged
     * separately at ERROR as the text returned by stack2string, so callers pass null for plain
     * progress messages.
     */
    private static void traceLog(String message, Throwable ex) {
        if (TRACE_LOG.isEnabled(traceLevel)) {
            TRACE_LOG.log(traceLevel, message);
        }
        if ((ex != null) && TRACE_LOG.isEnabled(Level.ERROR)) {
            TRACE_LOG.log(Level.ERROR, CLUAuditLogFactory.stack2string(ex));
        }
    }
    
    /**
     * Test whether current database in primary replication site
     * @param serverAccessInfo
     * @return
     */
    public static boolean isPrimary(ServerAccessInfo serverAccessInfo) {
        // Non-Oracle databases count as primary, so callers treat them like a primary site; every
        // other failure is wrapped in SystemException.
        ConnectionManager4CLI connectionManager = null;
        try {

            // make sure not oracle then just continue the installation
            String dbType = serverAccessInfo.getStringValue("com.rsa.db.type");
            if(!"ORACLE".equalsIgnoreCase(dbType)) {
                return true;
            }

            // The ServerAccessInfo overload of ConnectionManager4CLI is used with only the boolean
            // argument here, so it connects with whatever default account that constructor
            // selects.
            connectionManager = new ConnectionManager4CLI(serverAccessInfo, false);

            return isPrimary(connectionManager, 
                    serverAccessInfo.getStringValue("com.rsa.db.instance"));
            
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }
    
    /**
     * Test whether current database in primary replication site
     * @param connectionManager
     * @param currentDatabaseName
     * @return
     */
    private static boolean isPrimary(ConnectionManager4CLI connectionManager, String currentDatabaseName) {
        // Decides from the site table as seen through the given connection. If exactly one row is
        // marked primary, the result is whether its name matches currentDatabaseName, ignoring
        // case. Otherwise the rows marked non-primary are appended to the same list, so the result
        // is true only when neither query returned any row. For example, two primary rows give
        // false, and an empty table gives true. Rows whose IS_PRIMARY is NULL match neither query.
        try {
            JdbcTemplate jt = connectionManager.getJdbcTemplate();       
            List<Map> dbNames = new ArrayList<Map>();
            convert(Map.class, jt.queryForList("SELECT DATABASE_NAME FROM IMS_REPLICATION_SITES WHERE IS_PRIMARY = '1'"), dbNames); 
            if (dbNames.size() == 1) {
                return ((String) dbNames.get(0).get("DATABASE_NAME")).equalsIgnoreCase(currentDatabaseName);
            }
            // dbNames is not cleared, so any rows from the first query still count toward the size
            // test below.
            convert(Map.class, jt.queryForList("SELECT DATABASE_NAME FROM IMS_REPLICATION_SITES WHERE IS_PRIMARY != '1'"), dbNames);
            return dbNames.size() == 0;
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }

    /**
     * Get the primary database connection information 
     * 
     * @param serverAccessInfo
     * @return
     */
    public static Map<String, String> getPrimaryConnectionInfo(ServerAccessInfo serverAccessInfo) {
        // Returns host, port and name of the single row marked IS_PRIMARY = '1', under the
        // DATABASE_* keys. Zero or several primary rows fail with SystemException, and the three
        // columns are cast to String, so a non-string column also fails through the wrapping
        // catch.
        Map<String, String> databaseAccessInfo = new HashMap<String, String>();
        ConnectionManager4CLI connectionManager = null;
        try {
            connectionManager = new ConnectionManager4CLI(serverAccessInfo, false);       
            JdbcTemplate jt = connectionManager.getJdbcTemplate();      

            List<Map> dbNames = new ArrayList<Map>();
            convert(Map.class, jt.queryForList("SELECT HOST_NAME, PORT_NUMBER, DATABASE_NAME FROM IMS_REPLICATION_SITES WHERE IS_PRIMARY = '1'"), dbNames); 
            if (dbNames.size() != 1) {
                throw new SystemException("Cannot obtain the primary connection info");
            }
            databaseAccessInfo.put(DATABASE_HOST, (String)(dbNames.get(0).get("HOST_NAME")));
            databaseAccessInfo.put(DATABASE_PORT, (String)(dbNames.get(0).get("PORT_NUMBER")));
            databaseAccessInfo.put(DATABASE_NAME, (String)(dbNames.get(0).get("DATABASE_NAME")));
            return databaseAccessInfo;
        } catch (Exception e) {
            throw new SystemException(e);
        }

    }

    /**
     * Get the given database connection information
     * 
     * @param serverAccessInfo
     * @param databaseName
     * @return
     */
    public static Map<String, String> getSiteConnectionInfo(ServerAccessInfo serverAccessInfo, String databaseName) {
        // Looks up any site, primary or not, by name with a case-insensitive match by upper-casing
        // both sides; exactly one match is required, otherwise SystemException is thrown. A null
        // databaseName fails at toUpperCase and is wrapped the same way.
        Map<String, String> databaseAccessInfo = new HashMap<String, String>();
        ConnectionManager4CLI connectionManager = null;
        try {
            connectionManager = new ConnectionManager4CLI(serverAccessInfo, false);       
            JdbcTemplate jt = connectionManager.getJdbcTemplate();      

            List<Map> dbNames = new ArrayList<Map>();
            convert(Map.class, jt.queryForList("SELECT HOST_NAME, PORT_NUMBER, DATABASE_NAME FROM IMS_REPLICATION_SITES "
                    +"WHERE UPPER(DATABASE_NAME) = ?", new Object[] {databaseName.toUpperCase()}), dbNames); 
            if (dbNames.size() != 1) {
                throw new SystemException("Cannot obtain the primary connection info");
            }
            databaseAccessInfo.put(DATABASE_HOST, (String)(dbNames.get(0).get("HOST_NAME")));
            databaseAccessInfo.put(DATABASE_PORT, (String)(dbNames.get(0).get("PORT_NUMBER")));
            databaseAccessInfo.put(DATABASE_NAME, (String)(dbNames.get(0).get("DATABASE_NAME")));
            return databaseAccessInfo;
        } catch (Exception e) {
            throw new SystemException(e);
        }

    }
    
    /**
     * Get the replica database connection information
     * 
     * @param serverAccessInfo
     * @param replicaDbName
     * @return
     */
    public static Map<String, String> getReplicaConnectionInfo(ServerAccessInfo serverAccessInfo, String replicaDbName) {
        // Like getSiteConnectionInfo but restricted to rows not marked primary, so asking for the
        // primary's own name fails with SystemException.
        Map<String, String> databaseAccessInfo = new HashMap<String, String>();
        ConnectionManager4CLI connectionManager = null;
        try {
            connectionManager = new ConnectionManager4CLI(serverAccessInfo, false);       
            JdbcTemplate jt = connectionManager.getJdbcTemplate();      

            List<Map> dbNames = new ArrayList<Map>();
            convert(Map.class, jt.queryForList("SELECT HOST_NAME, PORT_NUMBER, DATABASE_NAME FROM IMS_REPLICATION_SITES WHERE IS_PRIMARY <> '1' and upper(DATABASE_NAME) = ?", new Object[] {replicaDbName.toUpperCase()}), dbNames); 
            if (dbNames.size() != 1) {
                throw new SystemException("Cannot obtain the replica connection info");
            }
            databaseAccessInfo.put(DATABASE_HOST, (String)(dbNames.get(0).get("HOST_NAME")));
            databaseAccessInfo.put(DATABASE_PORT, (String)(dbNames.get(0).get("PORT_NUMBER")));
            databaseAccessInfo.put(DATABASE_NAME, (String)(dbNames.get(0).get("DATABASE_NAME")));
            return databaseAccessInfo;
        } catch (Exception e) {
            throw new SystemException(e);
        }

    }
    
    /**
     * it is a offline replica site or not.
     * 
     * @param serverAccessInfo
     * @return
     */
    public static boolean isOfflineReplicaSite(ServerAccessInfo serverAccessInfo) {
        // Returns true only when the local Oracle database is a replica that the primary does not
        // yet know about. Non-Oracle, an empty site table or no primary row all give false. A
        // local database missing from its own site table gives true. The primary itself gives
        // false. Otherwise the primary's site table is queried for the local name and the result
        // is true when it has no row.
        ConnectionManager4CLI connectionManager = null;
        ConnectionManager4CLI connectionManagerPrimary = null;
        try {

            // make sure not oracle then just continue the installation
            String dbType = serverAccessInfo.getStringValue("com.rsa.db.type");
            if(!"ORACLE".equalsIgnoreCase(dbType)) {
                return false;
            }

            connectionManager = new ConnectionManager4CLI(serverAccessInfo, false);       
            JdbcTemplate jt = connectionManager.getJdbcTemplate();      

            // An empty site table means replication was never configured on this database.
            int countSite = jt.queryForInt("SELECT COUNT(*) FROM IMS_REPLICATION_SITES");
            // replication is disabled
            if(countSite == 0) {
                return false;
            }
            
            int countPrimarySite = jt.queryForInt("SELECT count(*) FROM IMS_REPLICATION_SITES WHERE IS_PRIMARY = '1'",
                    new Object[0]);
            // if no primary replication site, treated as a new replica is installed
            if(countPrimarySite == 0) {
                return false;
            }

            String currentDatabaseName = serverAccessInfo.getStringValue("com.rsa.db.instance");
            currentDatabaseName = currentDatabaseName.toUpperCase();
            // The local name is upper-cased once and reused in the query against the primary
            // below.
            int countCurrentSite = jt.queryForInt("SELECT COUNT(*) FROM IMS_REPLICATION_SITES WHERE upper(database_name) = ?", 
                    new Object[] {currentDatabaseName});
            // if current database not exist in the list, treated as a new replica is installed
            if(countCurrentSite == 0) {
                return true;
            }
            
            // if current database is primary, treat as primary installation, otherwise, treat as replica installation
            if(isPrimary(serverAccessInfo)) {
                // primary replica
                return false;
            } else {
                // Connects to the primary using the local schema user and password from
                // serverAccessInfo, so that account must also exist on the primary.
                Map<String, String> databaseConnectionInfo = getPrimaryConnectionInfo(serverAccessInfo);
                connectionManagerPrimary = new ConnectionManager4CLI("ORACLE", databaseConnectionInfo.get(DATABASE_HOST),
                        databaseConnectionInfo.get(DATABASE_PORT), 
                        databaseConnectionInfo.get(DATABASE_NAME), 
                        serverAccessInfo.getStringValue("com.rsa.db.user"), 
                        serverAccessInfo.getStringValue("com.rsa.db.user.password"));      
                JdbcTemplate jtPrimary = connectionManagerPrimary.getJdbcTemplate();      
                int countCurrentSiteAtPrimary = jtPrimary.queryForInt("SELECT COUNT(*) FROM IMS_REPLICATION_SITES WHERE upper(database_name) = ?", 
                        new Object[] {currentDatabaseName});
                // replica
                return countCurrentSiteAtPrimary == 0;
            } 
            
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }

    /**
     * it is a promoted primary replication site or not.
     * 
     * @param serverAccessInfo
     * @return
     */
    public static boolean isPromotedPrimary(ServerAccessInfo serverAccessInfo) {
        // True only when exactly one row matches the local name, its IS_PRIMARY is "1" and its
        // ATTACHMENT_MODE is anything but "1". No matching row gives false and several give
        // SystemException. A NULL in either column makes toString throw, which is wrapped as
        // SystemException.
        ConnectionManager4CLI connectionManager = null;
        try {
            connectionManager = new ConnectionManager4CLI(serverAccessInfo, false);       
            JdbcTemplate jt = connectionManager.getJdbcTemplate();      

            List<Map> dbNames = new ArrayList<Map>();
            String currentDatabaseName = serverAccessInfo.getStringValue("com.rsa.db.instance");
            currentDatabaseName = currentDatabaseName.toUpperCase();
            // Both columns are compared through toString, so numeric and character column types
            // give the same result.
            convert(Map.class, jt.queryForList("SELECT IS_PRIMARY, ATTACHMENT_MODE FROM IMS_REPLICATION_SITES WHERE UPPER(DATABASE_NAME) = ?", new Object[] {currentDatabaseName}), dbNames); 
            if (dbNames.size() == 1) {
                if (dbNames.get(0).get("IS_PRIMARY").toString().equals("1")) {               
                    if (dbNames.get(0).get("ATTACHMENT_MODE").toString().equals("1")) {               
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            } else if (dbNames.size() == 0) {
                return false;
            } else {
                throw new SystemException("Cannot obtain the replication site type");
            }
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }

    /**
     * it is a detached replica for promotion
     * 
     * @param serverAccessInfo
     * @return
     */
    public static boolean isDetachedReplicaForPromotion(ServerAccessInfo serverAccessInfo) {
        // True when the local site is recorded as a non-primary (IS_PRIMARY "0") and some other
        // site, which considers itself primary, lists the local site with ATTACHMENT_MODE "2". Any
        // other local state, including no row or several rows, returns false. This method connects
        // to each other site in turn, so its cost grows with the number of sites.
        ConnectionManager4CLI connectionManager = null;
        try {
            connectionManager = new ConnectionManager4CLI(serverAccessInfo, false);       
            JdbcTemplate jt = connectionManager.getJdbcTemplate();      

            // check site itself is primary = 0 and attachment mode = detach
            List<Map> dbNames = new ArrayList<Map>();
            String currentDatabaseName = serverAccessInfo.getStringValue("com.rsa.db.instance");
            currentDatabaseName = currentDatabaseName.toUpperCase();
            convert(Map.class, jt.queryForList("SELECT IS_PRIMARY, ATTACHMENT_MODE FROM IMS_REPLICATION_SITES WHERE UPPER(DATABASE_NAME) = ?", new Object[] {currentDatabaseName}), dbNames); 
            if (dbNames.size() == 1) {
                if (dbNames.get(0).get("IS_PRIMARY").toString().equals("0")) {
                        
                    // check whether site is attached with primary 
                    List<Map>otherDatabaseNames = new ArrayList<Map>();
                    // Rows for every site other than the local one; with none there is no primary
                    // to ask, so the answer is false.
                    convert(Map.class, jt.queryForList("SELECT DATABASE_NAME FROM IMS_REPLICATION_SITES WHERE UPPER(DATABASE_NAME) != ?", new Object[] {currentDatabaseName}), otherDatabaseNames);
                    if (otherDatabaseNames.size() == 0) {
                        return false;
                    }
                    for (Map row : otherDatabaseNames) {
                        String otherDatabaseName = (String)row.get("DATABASE_NAME");
                        // The address of each other site comes from the local site table, using a
                        // fresh local connection for each lookup.
                        Map<String, String> databaseConnectionInfo = getSiteConnectionInfo(serverAccessInfo, otherDatabaseName);
                        ConnectionManager4CLI connectionManagerOther = new ConnectionManager4CLI("ORACLE", databaseConnectionInfo.get(DATABASE_HOST),
                                databaseConnectionInfo.get(DATABASE_PORT), 
                                databaseConnectionInfo.get(DATABASE_NAME), 
                                serverAccessInfo.getStringValue("com.rsa.db.user"), 
                                serverAccessInfo.getStringValue("com.rsa.db.user.password"));      
                        
                        // Uses the private overload, so the other site judges itself primary by
                        // its own site table and its own name; non-primary sites are skipped.
                        if (ReplicationUtil.isPrimary(connectionManagerOther, otherDatabaseName)) {
                            JdbcTemplate jtPrimary = connectionManagerOther.getJdbcTemplate(); 
                            List<Map>dbNamesAtPrimary = new ArrayList<Map>();
                            convert(Map.class, jtPrimary.queryForList("SELECT  ATTACHMENT_MODE FROM IMS_REPLICATION_SITES WHERE UPPER(DATABASE_NAME) = ?", new Object[] {currentDatabaseName}), dbNamesAtPrimary); 
                            // The first primary found decides the answer: if it lists the local
                            // site zero or several times, the loop stops with false instead of
                            // asking later sites.
                            if (dbNamesAtPrimary.size() != 1) {
                                return false;
                            }
                            
                            if (dbNamesAtPrimary.get(0).get("ATTACHMENT_MODE").toString().equals("2")) {               
                                return true;
                            }
                        }
                    }
                    return false;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }

    /**
     * Get the replication site type.
     * 
     * 0: Stand Alone Site
     * 1: Primary Replication Site With Slave Site
     * 2: Primary Replication Site Without Slave Site
     * 3: Slave Replication Site
     * 
     * @param serverAccessInfo
     * @return
     */
    public static int getReplicationSiteType(ServerAccessInfo serverAccessInfo) {
        // Maps the local site to the siteType* codes. Non-Oracle and no row for the local name
        // give siteTypeStandalone. A non-primary row gives siteTypeReplica. A primary row gives
        // siteTypePrimaryWithReplicas when the table has more than one row in total, else
        // siteTypePrimaryWithoutReplicas. For example, a primary plus two replicas gives count 3,
        // which returns 1. Several rows for the local name raise SystemException.
        ConnectionManager4CLI connectionManager = null;
        try {

            // make sure not oracle then just continue the installation
            String dbType = serverAccessInfo.getStringValue("com.rsa.db.type");
            if(!"ORACLE".equalsIgnoreCase(dbType)) {
                return siteTypeStandalone;
            }

            connectionManager = new ConnectionManager4CLI(serverAccessInfo, false);       
            JdbcTemplate jt = connectionManager.getJdbcTemplate();      

            List<Map> dbNames = new ArrayList<Map>();
            String currentDatabaseName = serverAccessInfo.getStringValue("com.rsa.db.instance");
            currentDatabaseName = currentDatabaseName.toUpperCase();
            convert(Map.class, jt.queryForList("SELECT IS_PRIMARY FROM IMS_REPLICATION_SITES WHERE UPPER(DATABASE_NAME) = ?", new Object[] {currentDatabaseName}), dbNames); 
            if (dbNames.size() == 1) {
                if (dbNames.get(0).get("IS_PRIMARY").toString().equals("1")) {               
                    // Counts all rows, including the primary's own, so a count above 1 means at
                    // least one other site is recorded.
                    long siteCount = jt.queryForLong("SELECT Count(*) FROM IMS_REPLICATION_SITES");
                    if(siteCount > 1) {
                        return siteTypePrimaryWithReplicas;
                    } else {
                        return siteTypePrimaryWithoutReplicas;
                    }
                } else {
                    return siteTypeReplica;
                }
            } else if (dbNames.size() == 0) {
                return siteTypeStandalone;
            } else {
                throw new SystemException("Cannot obtain the replication site type");
            }
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }

    /**
     * check the replica site is LOST or not??
     * 
     * @param serverAccessInfo
     * @param replicaDatabaseName
     * @return
     */
    public static boolean isReplicaScnLost(ServerAccessInfo serverAccessInfo, String replicaDatabaseName) {
        // Asks the stored procedure whether the replica's required SCN is lost, connecting with
        // the replication admin account; a result of 1 means true and any other number means
        // false.
        ConnectionManager4CLI connectionManager = null;
        try {
            connectionManager = new ConnectionManager4CLI(serverAccessInfo, "com.rsa.replication.admin");
            try {
                JdbcTemplate jt = connectionManager.getJdbcTemplate();
                List<SqlParameter> params = new ArrayList<SqlParameter>();
                // Spring matches these declarations to the statement's positions in order: the IN
                // name at position 1 and the NUMERIC OUT value, returned under the key pvs_result,
                // at position 2.
                params.add(new SqlParameter("pvs_database_name", Types.VARCHAR));
                params.add(new SqlOutParameter ("pvs_result", Types.NUMERIC));

                Map results = jt.call(
                        new ReplicaStatusCallableStatementCreator(SQL_IS_REPLICA_SCN_LOST, replicaDatabaseName), params);
                // The NUMERIC value is converted through its text, so a value such as 1.0 would
                // make Integer.valueOf throw; that error is wrapped by the catch below.
                return  Integer.valueOf(results.get("pvs_result").toString()).intValue() == 1;                         
            } catch (Exception e) {
                throw new SystemException(e);
            }

        } catch (Exception e) {
            throw new SystemException(e);
        }

    }
    
    /**
     * Test whether there is any invalid synonym
     * @param serverAccessInfo
     * @return
     */
    public static boolean isCorruptSchema(ServerAccessInfo serverAccessInfo) {
        // Counts invalid synonyms owned by any schema whose name starts with RSA_USER, using
        // dba_objects through the root account; any positive count means true.
        ConnectionManager4CLI connectionManager = null;
        try {
            // need the root connection
            connectionManager = new ConnectionManager4CLI(serverAccessInfo, "com.rsa.db.root");       
            JdbcTemplate jt = connectionManager.getJdbcTemplate();      
            long invalidSynonymCount = jt.queryForLong("SELECT COUNT(*)  FROM dba_objects WHERE object_type = 'SYNONYM' AND owner LIKE 'RSA_USER%' AND STATUS = 'INVALID'");
            return invalidSynonymCount > 0 ;
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }


    /**
     * check the replica site is offline or not
     * 
     * @param serverAccessInfo
     * @param replicaDatabaseName
     * @return
     */
    public static boolean isReplicaDisconnected(ServerAccessInfo serverAccessInfo, String replicaDatabaseName) {
        // Same call pattern as isReplicaScnLost, but against the remote-offline procedure; a
        // result of 1 means the replica is disconnected.
        ConnectionManager4CLI connectionManager = null;
        try {
            connectionManager = new ConnectionManager4CLI(serverAccessInfo, "com.rsa.replication.admin");
            try {
                JdbcTemplate jt = connectionManager.getJdbcTemplate();
                List<SqlParameter> params = new ArrayList<SqlParameter>();
                params.add(new SqlParameter("pvs_database_name", Types.VARCHAR));
                params.add(new SqlOutParameter ("pvs_result", Types.NUMERIC));

                Map results = jt.call(
                        new ReplicaStatusCallableStatementCreator(SQL_IS_REPLICA_OFFLINE, replicaDatabaseName), params);
                return  Integer.valueOf(results.get("pvs_result").toString()).intValue() == 1;         
            } catch (Exception e) {
                throw new SystemException(e);
            }

        } catch (Exception e) {
            throw new SystemException(e);
        }

    }
    
    /**
     * To check if a capture is enabled.
     * 
     * @param serverAccessInfo
     * @return
     */
	public static boolean isCaptureEnabled(ServerAccessInfo serverAccessInfo) {
		// Reads dba_capture through the root account. An empty view gives false. Otherwise a CASE
		// expression maps ENABLED to 1 and any other status to 0. queryForInt expects a single row
		// here, so more than one capture process makes the second query fail with SystemException.
		ConnectionManager4CLI connectionManager = null;
        try {
            connectionManager = new ConnectionManager4CLI(serverAccessInfo, "com.rsa.db.root", false);       
            JdbcTemplate jt = connectionManager.getJdbcTemplate();   
            
            int count = jt.queryForInt("SELECT COUNT(*) FROM dba_capture ");  
            if(count == 0) {
            	return false;
            }
            // 1 means status is enabled
            int status = jt.queryForInt("select case when status = 'ENABLED' then 1 else 0 end FROM dba_capture");
            return (status == 1);
        } catch (Exception e) {
            throw new SystemException(e);
        }
	}
	
	/**
	 * Test if the archived log is scanned in 4 hours.
	 * 
	 * @param serverAccessInfo
	 * @return
	 */
	public static boolean isCaptureScanCurrentLogs(ServerAccessInfo serverAccessInfo) {
		// Returns true when the newest capture message in v$streams_capture was created less than
		// 4 hours ago, and false when the view is empty.
		ConnectionManager4CLI connectionManager = null;
        try {
            connectionManager = new ConnectionManager4CLI(serverAccessInfo, "com.rsa.db.root", false);       
            JdbcTemplate jt = connectionManager.getJdbcTemplate();   
            int count = jt.queryForInt("SELECT COUNT(*) FROM v$streams_capture ");  
            if(count == 0) {
            	return false;
            }
            
            // Whole hours since the newest capture message: days × 24 plus the hour part of the
            // interval. For example, 1 day 3 hours gives 27, so the check fails; 2 hours 50
            // minutes gives 2, so it passes. With no message time, NVL substitutes SYSDATE − 100,
            // about 2400 hours, so the result is false.
            int hoursLogScaned = jt.queryForInt("select extract(DAY FROM systimestamp -  nvl(MAX(capture_message_create_time), SYSDATE - 100)) * 24 +  extract(hour FROM systimestamp - nvl(MAX(capture_message_create_time), SYSDATE - 100)) FROM v$streams_capture");
            return (hoursLogScaned < 4);
        } catch (Exception e) {
            throw new SystemException(e);
        }
        
	}
    
    /**
     * To check if a capture queue is empty.
     * 
     * @param serverAccessInfo
     * @return
     */
	public static boolean isCaptureQueueEmpty(ServerAccessInfo serverAccessInfo) {
		// Looks only at BUFFERED schedules of the capture queue. No schedule rows give false, and
		// otherwise the queue counts as empty when the largest total_number is 0.
		ConnectionManager4CLI connectionManager = null;
        try {
            connectionManager = new ConnectionManager4CLI(serverAccessInfo, "com.rsa.db.root", false);       
            JdbcTemplate jt = connectionManager.getJdbcTemplate();   
            
            int count = jt.queryForInt("SELECT COUNT(*) FROM dba_queue_schedules WHERE message_delivery_mode = ? AND qname = ?", 
            		new Object[] {"BUFFERED", "RSA_STREAMS_CAPTURE_Q"});  
            if(count == 0) {
            	return false;
            }
            int totalNumber = jt.queryForInt("SELECT max(total_number) FROM dba_queue_schedules WHERE message_delivery_mode = ? AND qname = ?", 
            		new Object[] {"BUFFERED", "RSA_STREAMS_CAPTURE_Q"});
            return totalNumber == 0;
        } catch (Exception e) {
            throw new SystemException(e);
        }
	}
    
    /**
     * To check if a capture queue is stuck.
     * 
     * @param serverAccessInfo
     * @return
     */
	public static boolean isCaptureQueueStuck(ServerAccessInfo serverAccessInfo) {
		// Compares, for the capture queue in v$buffered_queues, the largest num_msgs with the
		// largest cnum_msgs. The CASE yields 0 when they are equal, and this method returns true
		// in exactly that case. When either maximum is NULL, the comparison is not true, the CASE
		// yields 1 and the result is false. No queue row gives false.
		ConnectionManager4CLI connectionManager = null;
        try {
            connectionManager = new ConnectionManager4CLI(serverAccessInfo, "com.rsa.db.root", false);       
            JdbcTemplate jt = connectionManager.getJdbcTemplate();   
            
            int count = jt.queryForInt("SELECT COUNT(*) FROM v$buffered_queues WHERE queue_name = ?",
            		new Object[] {"RSA_STREAMS_CAPTURE_Q"});  
            if(count == 0) {
            	return false;
            } 
            
            int numberEquals = jt.queryForInt("SELECT CASE WHEN max(num_msgs) = max(cnum_msgs) THEN  0  ELSE  1  END FROM v$buffered_queues WHERE queue_name = ?", 
            		new Object[] {"RSA_STREAMS_CAPTURE_Q"});
            return numberEquals == 0;
        } catch (Exception e) {
            throw new SystemException(e);
        }
	}

    /**
     * Check the replication status
     * Use the primary replication site connection information
     * 
     * @param host
     * @param instance
     * @param replicationAdminPassword
     * @return
     */
    public static boolean isReplicationEnabled(String host, String port, String instance, String replicationAdminPassword) {
        // Connects directly to the given host, port and instance as REPLICATION_ADMIN_NAME and
        // returns whether the Streams status procedure reports exactly "ENABLED".
        ConnectionManager4CLI connectionManager = null;
        try {
            // use the replication admin information
            String replicationAdminName = REPLICATION_ADMIN_NAME;

            // check from primary since the preferred server is the source site
            connectionManager = new ConnectionManager4CLI("ORACLE",
                    host, 
                    port, 
                    instance, 
                    replicationAdminName, 
                    replicationAdminPassword);       
            return isStreamsEnabled(connectionManager);
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }   
    
    /**
     * Check the replication status
     * 
     * @param serverAccessInfo
     * @return
     */
    public static boolean isReplicationEnabled(ServerAccessInfo serverAccessInfo) {
        // Non-Oracle gives false. On the primary the status is read locally through the
        // replication admin account. On a replica it is read from the primary, whose address comes
        // from the local site table and whose admin password comes from
        // com.rsa.replication.admin.password.
        ConnectionManager4CLI connectionManager = null;
        try {

            // make sure not oracle then just continue the installation
            String dbType = serverAccessInfo.getStringValue("com.rsa.db.type");
            if(!"ORACLE".equalsIgnoreCase(dbType)) {
                return false;
            }

            if(isPrimary(serverAccessInfo)) {
                connectionManager = new ConnectionManager4CLI(serverAccessInfo, "com.rsa.replication.admin");       
                return isStreamsEnabled(connectionManager);
            }

            // check from primary since the preferred server is the source site
            Map<String, String> databaseConnectionInfo = getPrimaryConnectionInfo(serverAccessInfo);        
            
            return isReplicationEnabled(databaseConnectionInfo.get(DATABASE_HOST),
                    databaseConnectionInfo.get(DATABASE_PORT), 
                    databaseConnectionInfo.get(DATABASE_NAME), 
                    serverAccessInfo.getStringValue("com.rsa.replication.admin.password"));        
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }   
    
    /**
     * Runs SQL_GET_STREAMS_STATUS through StreamsStatusCallableStatementCreator; the OUT value
     * comes back under pvs_status, matching the declared SqlOutParameter. A NULL status makes
     * equals throw, which is wrapped as SystemException.
     */
    private static boolean isStreamsEnabled(ConnectionManager4CLI connectionManager) {
        try {
            JdbcTemplate jt = connectionManager.getJdbcTemplate();
            List<SqlParameter> params = new ArrayList<SqlParameter>();
            params.add(new SqlOutParameter ("pvs_status", Types.VARCHAR));

            Map results = jt.call(new StreamsStatusCallableStatementCreator(), params);
            return results.get("pvs_status").equals("ENABLED");                          
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }

    /**
     * Check the replication status
     * Use the primary replication site connection information
     * 
     * @param host
     * @param instance
     * @param replicationAdminPassword
     * @return
     */
    public static String getReplicationStatus(String host, String port, String instance, String replicationAdminPassword) {
        // Same connection path as the host-based isReplicationEnabled, but returns the raw status
        // text instead of testing it.
        ConnectionManager4CLI connectionManager = null;
        try {
            // use the replication admin information
            String replicationAdminName = REPLICATION_ADMIN_NAME;

            // check from primary since the preferred server is the source site
            connectionManager = new ConnectionManager4CLI("ORACLE",
                    host, 
                    port, 
                    instance, 
                    replicationAdminName, 
                    replicationAdminPassword);        
            return getStreamsStatus(connectionManager);
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }

    /**
     * get Utc System Time.
     * 
     * @param host
     * @param port
     * @param instance
     * @param replicationAdminPassword
     * @return
     */
    public static String getUtcSystemTime(String host, String port, String instance, String replicationAdminPassword) {
        // Returns the database's current UTC time, truncated to the hour and formatted as
        // year-month-day digits, a dash and the 24-hour hour, from a connection as
        // REPLICATION_ADMIN_NAME to the given site.
        ConnectionManager4CLI connectionManager = null;
        try {
            // use the replication admin information
            String replicationAdminName = REPLICATION_ADMIN_NAME;

            // check from primary since the preferred server is the source site
            connectionManager = new ConnectionManager4CLI("ORACLE",
                    host, 
                    port, 
                    instance, 
                    replicationAdminName, 
                    replicationAdminPassword);        
            JdbcTemplate jt = connectionManager.getJdbcTemplate();    
            return jt.queryForObject("SELECT to_char(sys_extract_utc(systimestamp), 'YYYYMMDD-HH24') FROM DUAL", String.class);  
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }

    
    
    /**
     * Check the replication status
     * 
     * @param serverAccessInfo
     * @return
     */
    public static String getReplicationStatus(ServerAccessInfo serverAccessInfo) {
        // Follows the same primary-or-forward path as isReplicationEnabled(ServerAccessInfo). A
        // non-Oracle database returns the fixed text REPLICATION_STANDALONE_SITE instead of
        // querying.
        ConnectionManager4CLI connectionManager = null;
        try {

            // make sure not oracle then just continue the installation
            String dbType = serverAccessInfo.getStringValue("com.rsa.db.type");
            if(!"ORACLE".equalsIgnoreCase(dbType)) {
                return "REPLICATION_STANDALONE_SITE";
            }

            if(isPrimary(serverAccessInfo)) {
                connectionManager = new ConnectionManager4CLI(serverAccessInfo, "com.rsa.replication.admin");       
                return getStreamsStatus(connectionManager);
            }

            // check from primary since the preferred server is the source site
            Map<String, String> databaseConnectionInfo = getPrimaryConnectionInfo(serverAccessInfo);        
            return getReplicationStatus(databaseConnectionInfo.get(DATABASE_HOST),
                    databaseConnectionInfo.get(DATABASE_PORT), 
                    databaseConnectionInfo.get(DATABASE_NAME), 
                    serverAccessInfo.getStringValue("com.rsa.replication.admin.password"));        
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }

    /**
     * Shares its call with isStreamsEnabled but returns pvs_status as text; a NULL status makes
     * toString throw, which is wrapped as SystemException.
     */
    private static String getStreamsStatus(ConnectionManager4CLI connectionManager) {
        try {
            JdbcTemplate jt = connectionManager.getJdbcTemplate();
            List<SqlParameter> params = new ArrayList<SqlParameter>();
            params.add(new SqlOutParameter ("pvs_status", Types.VARCHAR));

            Map results = jt.call(new StreamsStatusCallableStatementCreator(), params);
            return results.get("pvs_status").toString();                   
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }
    
    /**
     * Get the streams process info
     */
    public static SiteStreamsProcessInfo getReplicationProcessInfo(ServerAccessInfo serverAccessInfo) {
        // Collects the local capture state and the per-remote-site process state with the
        // replication admin account; see getStreamsProcessInfo for how the two cursors are read.
        ConnectionManager4CLI connectionManager = null;
        try {
            connectionManager = new ConnectionManager4CLI(serverAccessInfo, 
                    "com.rsa.replication.admin");       
            return getStreamsProcessInfo(connectionManager);                            
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }
    
    /**
     * Works on a raw JDBC connection instead of JdbcTemplate because the procedure returns two
     * cursors. The statement, both cursors and the connection are opened here and closed in the
     * finally block, in the order cursors, statement, connection.
     */
    private static SiteStreamsProcessInfo getStreamsProcessInfo(ConnectionManager4CLI connectionManager) {
        
        Connection connection = null;
        CallableStatement cstmt = null;
        ResultSet captureCursor = null;   
        ResultSet remoteProcessCursor = null;
        
        try {

            // Prepare streams remote process call and register parameter (-10 is the Oracle cursor type). 
            connection = connectionManager.getDataSource().getConnection();
            cstmt = connection.prepareCall(SQL_GET_STREAMS_PROCESS_INFO);         
            // Both OUT parameters must be registered as cursors before execute; getObject then
            // returns each one as a ResultSet.
            cstmt.registerOutParameter(1, -10);   
            cstmt.registerOutParameter(2, -10);
            cstmt.execute();

            // Get the local capture information.
            captureCursor = (ResultSet)cstmt.getObject(1);
            Timestamp utcLocalSystemTime = null;
            String localTimeZone = null;
            boolean isStandalone = false;
            StreamsCaptureInfo captureInfo = new StreamsCaptureInfo();
            // Only the first capture row is read. An empty cursor leaves captureInfo blank,
            // isStandalone false and the local UTC time and zone null, and the remote cursor is
            // still read.
            if (captureCursor.next()) {
                captureInfo.setStatus(captureCursor.getString("status"));
                // A standalone status keeps only the status; error, times, sizes and the local
                // clock values are left unset and the remote cursor is never read.
                if(captureCursor.getString("status").equalsIgnoreCase("standalone")) {
                    isStandalone = true;
                } else {
                    captureInfo.setError(captureCursor.getString("error")); 
                    captureInfo.setCaptureTime(captureCursor.getTimestamp("capture_time")); 
                    captureInfo.setCaptureState(captureCursor.getString("state"));
                    captureInfo.setUsedArchivedLogSize(captureCursor.getLong("used_arc_log_size"));
                    captureInfo.setMaxArchivedLogSize(captureCursor.getLong("max_arc_log_size"));
                    captureInfo.setEarliestArchivedLogTime(captureCursor.getTimestamp("min_arc_log_time"));
                    // Local UTC time and time zone come from the capture row and are copied below
                    // into every local apply record.
                    utcLocalSystemTime = captureCursor.getTimestamp("local_utc_time");
                    localTimeZone = captureCursor.getString("local_timezone");
                }  
            }

            // Prepare an object for the return value.
            SiteStreamsProcessInfo siteStreamsProcessInfo = new SiteStreamsProcessInfo();                
            siteStreamsProcessInfo.setCaptureInfo(captureInfo);

            if(isStandalone) {
                return siteStreamsProcessInfo; 
            }

            // Get the remote stream process information.
            remoteProcessCursor = (ResultSet)cstmt.getObject(2);          
            // Each remote row yields one RemoteStreamsProcessInfo holding the network link, the
            // remote capture, the apply and the propagation state, for both local and remote ends.
            while (remoteProcessCursor.next()) {

                // If the remote site is standalone, no more information.
                String remoteSiteName = remoteProcessCursor.getString("remote_site_name");
                // A row named standalone ends the loop, so any rows after it are ignored. A NULL
                // remote_site_name makes equalsIgnoreCase throw, which this method's catch for
                // SQLException does not handle.
                if(remoteSiteName.equalsIgnoreCase("standalone")) {
                    break;
                }

                // initial all fields.
                StreamsProcessInfo networkLinkInfo = new StreamsProcessInfo();
                StreamsCaptureInfo remoteCaptureInfo = new StreamsCaptureInfo();
                StreamsApplyInfo localApplyInfo = new StreamsApplyInfo();
                StreamsApplyInfo remoteApplyInfo = new StreamsApplyInfo();
                StreamsPropagationInfo localPropagationInfo = new StreamsPropagationInfo();
                StreamsPropagationInfo remotePropagationInfo = new StreamsPropagationInfo();                
                RemoteStreamsProcessInfo remoteStreamsProcessInfo = new RemoteStreamsProcessInfo();  

                // Set remote site name.
                remoteStreamsProcessInfo.setRemoteSiteName(remoteSiteName);

                // Set network link information.
                networkLinkInfo.setStatus(remoteProcessCursor.getString("link_status")); 
                networkLinkInfo.setError(remoteProcessCursor.getString("link_error")); 
                remoteStreamsProcessInfo.setNetworkLinkInfo(networkLinkInfo);

                // Set remote capture information.
                remoteCaptureInfo.setStatus(remoteProcessCursor.getString("remote_capture_status"));
                remoteCaptureInfo.setCaptureState(remoteProcessCursor.getString("remote_capture_state"));
                remoteCaptureInfo.setError(remoteProcessCursor.getString("remote_capture_error")); 
                remoteCaptureInfo.setCaptureTime(remoteProcessCursor.getTimestamp("remote_capture_time")); 
                remoteCaptureInfo.setUsedArchivedLogSize(remoteProcessCursor.getLong("remote_used_log_size")); 
                remoteCaptureInfo.setMaxArchivedLogSize(remoteProcessCursor.getLong("remote_max_log_size"));
                remoteCaptureInfo.setEarliestArchivedLogTime(remoteProcessCursor.getTimestamp("remote_min_log_time")); 

                remoteStreamsProcessInfo.setRemoteCaptureInfo(remoteCaptureInfo);

                // Set local apply information.
                localApplyInfo.setStatus(remoteProcessCursor.getString("local_apply_status"));
                localApplyInfo.setError(remoteProcessCursor.getString("local_apply_error")); 
                localApplyInfo.setApplyTime(remoteProcessCursor.getTimestamp("local_apply_time")); 
                // The local apply record takes its clock values from the capture row read above,
                // while the remote apply record below takes them from the remote row itself.
                localApplyInfo.setUtcSystemTime(utcLocalSystemTime); 
                localApplyInfo.setTimeZone(localTimeZone); 
                localApplyInfo.setUtcLastHeartbeatReceivedTime(remoteProcessCursor.getTimestamp("local_heartbeat_received_time")); 

                remoteStreamsProcessInfo.setLocalApplyInfo(localApplyInfo);

                // Set remote apply information.
                remoteApplyInfo.setStatus(remoteProcessCursor.getString("remote_apply_status"));
                remoteApplyInfo.setError(remoteProcessCursor.getString("remote_apply_error")); 
                remoteApplyInfo.setApplyTime(remoteProcessCursor.getTimestamp("remote_apply_time")); 
                remoteApplyInfo.setUtcSystemTime(remoteProcessCursor.getTimestamp("remote_utc_time")); 
                remoteApplyInfo.setTimeZone(remoteProcessCursor.getString("remote_timezone")); 
                remoteApplyInfo.setUtcLastHeartbeatReceivedTime(remoteProcessCursor.getTimestamp("remote_heartbeat_received_time")); 

                remoteStreamsProcessInfo.setRemoteApplyInfo(remoteApplyInfo);

                // Set local propagation information.
                localPropagationInfo.setStatus(remoteProcessCursor.getString("local_propagation_status")); 
                localPropagationInfo.setError(remoteProcessCursor.getString("local_propagation_error")); 
                localPropagationInfo.setPropagationNumOfMsgs(remoteProcessCursor.getLong("local_propagation_num_msgs")); 
                remoteStreamsProcessInfo.setLocalPropagationInfo(localPropagationInfo);

                // Set remote propagation information.
                remotePropagationInfo.setStatus(remoteProcessCursor.getString("remote_propagation_status")); 
                remotePropagationInfo.setError(remoteProcessCursor.getString("remote_propagation_error")); 
                remotePropagationInfo.setPropagationNumOfMsgs(remoteProcessCursor.getLong("remote_propagation_num_msgs")); 
                remoteStreamsProcessInfo.setRemotePropagationInfo(remotePropagationInfo);

                siteStreamsProcessInfo.addRemoteStreamsProcessInfo(remoteStreamsProcessInfo);

            }

            return siteStreamsProcessInfo;

        } catch (SQLException e) {
            // Only SQLException is traced and wrapped here; runtime exceptions pass through
            // unwrapped after the finally block has run.
            traceLog("Error when getting the stremas process information ", e);
            throw new SystemException(e); 
        } finally {
            // A failure while closing throws a new SystemException from the finally block, which
            // replaces any exception already on its way out.
            try {
                if (captureCursor != null) {
                    captureCursor.close();
                }
                if(remoteProcessCursor != null) {
                    remoteProcessCursor.close();
                }
                if (cstmt != null) {
                    cstmt.close();
                }

                if (connection != null) {
                    connection.close();
                }

            } catch ( Exception e) {
                traceLog("Error when release the database resource", e);
                throw new SystemException(e);
            }
        }
    }
    
    /**
     * Get sum of rsa_data tablespace data file size.
     * @param serverAccessInfo
     * @return
     */
    public static int getRsaDataSize(ServerAccessInfo serverAccessInfo) {
        // Used tablespace size for RSA_DATA, read locally through the replication admin account.
        ConnectionManager4CLI connectionManager = null;
        try {
            connectionManager = 
                new ConnectionManager4CLI(serverAccessInfo, "com.rsa.replication.admin");       
            return getRsaDataSize(connectionManager);  
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }
    
    /**
     * Get sum of rsa_data tablespace data file size.
     * Use the primary replication site connection information
     * 
     * @param host
     * @param instance
     * @param replicationAdminPassword
     * @return
     */
    public static int getRsaDataSize(String host, String port, String instance, 
            String replicationAdminPassword) {
        // The same figure read from an explicit site, connecting as REPLICATION_ADMIN_NAME with
        // the given password.
        ConnectionManager4CLI connectionManager = null;
        try {
            // use the replication admin information
            String replicationAdminName = REPLICATION_ADMIN_NAME;
            connectionManager = new ConnectionManager4CLI("ORACLE",
                    host, 
                    port, 
                    instance, 
                    replicationAdminName, 
                    replicationAdminPassword);       
            return getRsaDataSize(connectionManager);  
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }
    
    /**
     * Sums the truncated USED_SPACE of every RSA_DATA row, matched ignoring case. No matching rows
     * make SUM return NULL, which JdbcTemplate.queryForInt turns into 0.
     */
    private static int getRsaDataSize(ConnectionManager4CLI connectionManager) {
        try {
            JdbcTemplate jt = connectionManager.getJdbcTemplate();      
            return jt.queryForInt("SELECT SUM(TRUNC(USED_SPACE)) FROM RSA_NOREP.IMS_DATA_FILE_USAGES WHERE UPPER(TABLESPACE_NAME) = 'RSA_DATA'");                   
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }
    
    /**
     * check whether it is pre-installed replica instance or not?
     * 
     *  removeFlag = true, the preinstalled replica flag table and the
     *  temporary replica script table are dropped when the flag exists
     * @param serverAccessInfo
     * @param removeFlag
     * @return
     */
    public static boolean isPreinstalledReplicaInstance(ServerAccessInfo serverAccessInfo, boolean removeFlag) {
        
        // The system property short-circuits before any connection is made.
        if (REPLICATION_DISABLED) {
            return false;
        }

        ConnectionManager4CLI connectionManager = null;
        try {
            // The trailing false is passed to the same three-argument ConnectionManager4CLI
            // constructor that the capture checks use.
            connectionManager = new ConnectionManager4CLI(serverAccessInfo, 
                    "com.rsa.replication.admin", false);       
            JdbcTemplate jt = connectionManager.getJdbcTemplate();    
            // The flag is the presence of the FLAG_IS_PREINSTALLED_REPLICA table in RSA_NOREP,
            // seen through DBA_TABLES; its contents are never read.
            int count = jt.queryForInt("SELECT COUNT(*) FROM DBA_TABLES WHERE TABLE_NAME = ? AND OWNER= ?", 
                    new Object[] {FLAG_IS_PREINSTALLED_REPLICA, "RSA_NOREP"});              
            if(count > 0) {
                if(removeFlag) {
                    // The flag table is dropped before the script table; if the second drop fails,
                    // the flag is already gone and the caller gets SystemException, so a later
                    // call reports false.
                    jt.update("BEGIN execute immediate 'DROP TABLE RSA_NOREP.IMS_PREINSTALLED_REPLICA CASCADE CONSTRAINTS PURGE'; END;");    
                    dropTempReplicaScriptTable(serverAccessInfo);
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }

    /**
     * Drop the temporary replica cleanup script table if it exists.
     * 
     * @param serverAccessInfo
     */
    private static void dropTempReplicaScriptTable(ServerAccessInfo serverAccessInfo) {

        // Uses its own connection manager rather than the caller's and drops the script table only
        // when DBA_TABLES shows it in the replication admin schema, so calling it when the table
        // is absent does nothing.
        ConnectionManager4CLI connectionManager = null;
        try {
            connectionManager = new ConnectionManager4CLI(serverAccessInfo, 
                    "com.rsa.replication.admin", false);       
            JdbcTemplate jt = connectionManager.getJdbcTemplate();    
            int count = jt.queryForInt("SELECT COUNT(*) FROM DBA_TABLES WHERE TABLE_NAME = ? AND OWNER= ?", 
                    new Object[] {FLAG_REPLICA_CLEANUP_SCRIPT, "RSA_STREAMS_ADMIN"});    
            if(count > 0) {
                jt.update("BEGIN execute immediate 'DROP TABLE RSA_STREAMS_ADMIN.TEMP_IMS_REPLICA_SCRIPTS CASCADE CONSTRAINTS PURGE'; END;");    
            }
            return;
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }
    
    
    /**
     * Get sum of rsa_data and rsa_log tablespace data file size.
     * @param serverAccessInfo
     * @return
     */
    public static int getRsaDataAndLogSize(ServerAccessInfo serverAccessInfo) {
        // Used size of the RSA_DATA and RSA_LOG tablespaces together, read locally through the
        // replication admin account.
        ConnectionManager4CLI connectionManager = null;
        try {
            connectionManager = 
                new ConnectionManager4CLI(serverAccessInfo, "com.rsa.replication.admin");       
            return getRsaDataAndLogSize(connectionManager);  
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }
    
    /**
     * Get sum of rsa_data and rsa_log tablespace data file size.
     * Use the primary replication site connection information
     * 
     * @param host
     * @param instance
     * @param replicationAdminPassword
     * @return
     */
    public static int getRsaDataAndLogSize(String host, String port, String instance, 
            String replicationAdminPassword) {
        // The same figure read from an explicit site, connecting as REPLICATION_ADMIN_NAME with
        // the given password.
        ConnectionManager4CLI connectionManager = null;
        try {
            // use the replication admin information
            String replicationAdminName = REPLICATION_ADMIN_NAME;
            connectionManager = new ConnectionManager4CLI("ORACLE",
                    host, 
                    port, 
                    instance, 
                    replicationAdminName, 
                    replicationAdminPassword);       
            return getRsaDataAndLogSize(connectionManager);  
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }
    
    /**
     * Unlike getRsaDataSize, this filter compares tablespace_name exactly, without upper-casing.
     * As there, no matching rows make the sum NULL, and JdbcTemplate.queryForInt returns 0.
     */
    private static int getRsaDataAndLogSize(ConnectionManager4CLI connectionManager) {
        try {
            JdbcTemplate jt = connectionManager.getJdbcTemplate();      
            return jt.queryForInt("SELECT SUM(TRUNC(USED_SPACE)) FROM RSA_NOREP.IMS_DATA_FILE_USAGES WHERE tablespace_name = 'RSA_LOG' OR tablespace_name = 'RSA_DATA'");                   
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }

    
 /**
  * Removes every '/' from the text, not only a trailing SQL*Plus terminator. For example, "BEGIN
  * p; END;\n/" becomes "BEGIN p; END;\n", and a slash inside an expression or literal is also
  * removed. A null script makes contains throw.
  */
 private static String stripForwardSlash(String scripts) {
        
        if(scripts.contains("/")) {
            scripts = scripts.replace("/", "");
        }
        return scripts;
    }
    
    /**
     * Execute the temporary scripts
     * 
     * @param serverAccessInfo
     */
    public static void executeReplicaCleanupScript(ServerAccessInfo serverAccessInfo) {
        // Runs each stored cleanup script, then removes the site status scheduler job and
        // procedure. The table is looked up in user_tables, so it must belong to the account the
        // replication admin connection logs in as; when it is absent, the method returns without
        // doing anything.
        ConnectionManager4CLI connectionManager = null;
        try {
            connectionManager = new ConnectionManager4CLI(serverAccessInfo, 
                    "com.rsa.replication.admin");       
            JdbcTemplate jt = connectionManager.getJdbcTemplate(); 
            
            long countTable = jt.queryForLong("SELECT COUNT(*)  FROM user_tables WHERE table_name = 'TEMP_IMS_REPLICA_SCRIPTS'");
            if(countTable ==0 ) {
                return;
            }
            String sql = null;
            sql = "SELECT script FROM TEMP_IMS_REPLICA_SCRIPTS";        
            List list = jt.queryForList(sql);
            Iterator it = list.iterator();
            // Scripts run in the order the query returns them; no ORDER BY is given, so the
            // database chooses the order.
            while(it.hasNext()) {
                Map row = (Map)it.next();
                String script = (String)row.get("script");
                // A failing script is traced and skipped, so later scripts and the job removal
                // still run.
                try {
                    jt.update(stripForwardSlash(script));
                } catch (Exception e) {
                    traceLog("Error when executing the cleanup script", e);
                }

            }
            
            // The job is dropped before the procedure. Both are in one try, so if dropping the job
            // fails, the procedure drop is skipped and only a trace message records it.
            try {
                jt.update(DROP_JOB);
                jt.update(DROP_PROCEDURE);
            } catch (Exception e) {
                traceLog("Error when drop the site status scheduler", e);
            }
            
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }

    
    /**
     * actionType 0 runs the stop-propagation scheduler job and 1 runs the start job; any other
     * value does nothing. The second RUN_JOB argument, TRUE, runs the job in the current session,
     * so execute returns after the job has finished.
     */
    private static void changeReplicationStatus(Connection cn, int actionType) throws SQLException {
        PreparedStatement pstm = null;
        try {
            switch (actionType) {
            case 0:
                pstm = cn.prepareCall("{call dbms_scheduler.RUN_job('RSA_STREAMS_ADMIN.STOP_PROPAGATION_JOB', TRUE)}");
                pstm.execute(); 
                break;
            case 1:
                pstm = cn.prepareCall("{call dbms_scheduler.RUN_job('RSA_STREAMS_ADMIN.START_PROPAGATION_JOB', TRUE)}");
                pstm.execute(); 
                break;
            default:
                break;
            }
        } finally {
            // Only a RuntimeException from close is wrapped; an SQLException from close propagates
            // as declared.
            try {
                if(pstm != null) {
                    pstm.close();
                }
            } catch (RuntimeException e) {
                traceLog("Error when releasing the database resource", e);
                throw new SystemException(e);
            }
        }
    }

    /**
     * pause or resume the replication
     * 
     * @param actionType
     * @throws SystemException
     */
    public static void changeReplicationStatus(ServerAccessInfo serverAccessInfo, int actionType) throws SystemException {

        // On the primary the job runs locally; on a replica it runs on the primary, found through
        // the local site table. actionType follows the private overload: 0 pauses, 1 resumes.
        traceLog("pause or resume the replication", null);

        Connection cn = null;

        // check whether site is primary or replica
        if(isPrimary(serverAccessInfo)) {
            
            try {
                // A primary with no other site rows has nothing to pause or resume, so the call
                // returns early.
                if(getReplicationSiteType(serverAccessInfo) == siteTypePrimaryWithoutReplicas) {
                    traceLog("Do nothing since there are no any replicas attached.", null);
                    return;
                }

                // primary, execute the script on primary database
                traceLog("Executing locally.", null);
                // The finally block closes the raw connection from the data source; the connection
                // manager itself is only dropped.
                ConnectionManager4CLI connectionManager = new ConnectionManager4CLI(serverAccessInfo, 
                        "com.rsa.replication.admin");       
                cn = connectionManager.getDataSource().getConnection();

                changeReplicationStatus(cn, actionType);

                return;
            } catch (Exception e) {
                traceLog("Error when pause or resume the replication", e);
                throw new SystemException(e);
            } finally {
                try {
                    if (cn != null) {
                        cn.close();
                    }
                } catch ( Exception e) {
                    traceLog("Error when release the database resource", e);
                    throw new SystemException(e);
                }

            }
        }
        traceLog("Executing remotely.", null);
        // replica, execute the script on primary
        // replica, find the primary information first
        Map<String, String> databaseConnectionInfo = getPrimaryConnectionInfo(serverAccessInfo);
        // getPrimaryConnectionInfo is called outside this try, so a failure to find the primary
        // reaches the caller as its own SystemException without the trace message.
        try {
            changeReplicationStatus(databaseConnectionInfo.get(DATABASE_HOST),
                    databaseConnectionInfo.get(DATABASE_PORT),
                    databaseConnectionInfo.get(DATABASE_NAME),
                    serverAccessInfo.getStringValue("com.rsa.replication.admin.password"),
                    actionType);
            return;
        } catch (Exception e) {
            traceLog("Error when pause or resume the replication", e);
            throw new SystemException(e);
        }
    }

    /**
     * pause or resume the replication
     * 
     * @param actionType
     * @throws SystemException
     */
    public static void changeReplicationStatus(String serverName, String portNumber, String sid, String replicationAdminPassword, int actionType) throws SystemException {

        // Connects as REPLICATION_ADMIN_NAME to the named site and runs the scheduler job chosen
        // by actionType there, closing the connection in the finally block.
        traceLog("pause or resume the replication", null);
        
        Connection cn = null;

        // we create the db user with name - RSA_STREAMS_ADMIN
        String replicationAdminName = REPLICATION_ADMIN_NAME;

        try {
            ConnectionManager4CLI connectionManager = new ConnectionManager4CLI("ORACLE", serverName, portNumber, sid, 
                    replicationAdminName, replicationAdminPassword);
            cn = connectionManager.getDataSource().getConnection();

            changeReplicationStatus(cn, actionType);

            return;

        } catch (Exception e) {
            traceLog("Error when pause or resume the replication", e);
            throw new SystemException(e);
        } finally {
            try {
                if (cn != null) {
                    cn.close();
                }
            } catch ( Exception e) {
                traceLog("Error when release the database resource", e);
                throw new SystemException(e);
            }
        }

    }

    /**
     * Pause or resume the propagation between primary and replica
     * 
     * @param replicaDatabaseName
     * @param actionType
     * @throws SystemException
     */
    public static void changePropagationStatus(ServerAccessInfo serverAccessInfo, String replicaDatabaseName, int actionType) throws SystemException {

        // Pauses or resumes propagation in both directions between this site and one peer. From
        // the primary, the peer is the named replica. From a replica, the peer is the primary and
        // replicaDatabaseName is not used. Each side's propagation is addressed by the other
        // side's database name followed by "." and com.rsa.db.domain. For example, replica REP1
        // with domain corp gives "REP1.corp" on the primary, while the second call passes the
        // local instance name plus the domain to the peer.
        traceLog("pause or resume the Propagation", null);

        Connection cn = null;

        ConnectionManager4CLI connectionManager = null;

        // check whether site is primary or replica
        if(isPrimary(serverAccessInfo)) {
            try {
                // A primary with no other site rows returns without touching propagation.
                if(getReplicationSiteType(serverAccessInfo) == siteTypePrimaryWithoutReplicas) {
                    traceLog("Do nothing since there are no any replicas attached.", null);
                    return;
                }

                // primary, execute the script on primary database, from primary to replica.
                Map<String, String> replicaDatabaseConnectionInfo = getReplicaConnectionInfo(serverAccessInfo, replicaDatabaseName);

                // First the local propagation toward the replica is changed, then the replica's
                // propagation back to this primary.
                traceLog("Change the propagation from primary to replica.", null);
                connectionManager = new ConnectionManager4CLI(serverAccessInfo, 
                        "com.rsa.replication.admin");       
                cn = connectionManager.getDataSource().getConnection();               
                changePropagationStatus(cn, replicaDatabaseConnectionInfo.get(DATABASE_NAME)+"."+serverAccessInfo.getStringValue("com.rsa.db.domain"), actionType);

                // replica, execute the script on replica, from replica to primary.
                traceLog("Change the propagation from replica to primary.", null);
                try {
                    // Runs on the replica through its own admin connection, using the local
                    // replication admin password, so both sites must share that password.
                    changePropagationStatus(replicaDatabaseConnectionInfo.get(DATABASE_HOST),
                            replicaDatabaseConnectionInfo.get(DATABASE_PORT),
                            replicaDatabaseConnectionInfo.get(DATABASE_NAME),
                            serverAccessInfo.getStringValue("com.rsa.replication.admin.password"),
                            serverAccessInfo.getStringValue("com.rsa.db.instance") + "." + serverAccessInfo.getStringValue("com.rsa.db.domain"),
                            actionType);
                } catch (Exception e) {
                    traceLog("Error when pause or resume the Propagation", e); 
                    throw new SystemException(e);
                }
            } catch (Exception e) {
                traceLog("Error when pause or resume the Propagation", e);
                throw new SystemException(e);
            } finally {
                try {
                    if (cn != null) {
                        cn.close();
                    }
                } catch ( Exception e) {
                    traceLog("Error when release the database resource", e);
                    throw new SystemException(e);
                }
            }
            return;
        }

        // replica, execute the script on primary
        // replica, find the primary information first
        Map<String, String> databaseConnectionInfo = getPrimaryConnectionInfo(serverAccessInfo);

        try {

            // replica, execute the script on replica, from replica to primary.
            traceLog("Change the propagation from replica to primary.", null);

            connectionManager = new ConnectionManager4CLI(serverAccessInfo, 
                    "com.rsa.replication.admin");       
            cn = connectionManager.getDataSource().getConnection();               
            // On a replica, the same two steps run in mirror order: first the local propagation
            // toward the primary, then the primary's propagation back to this replica.
            changePropagationStatus(cn, databaseConnectionInfo.get(DATABASE_NAME)+"."+serverAccessInfo.getStringValue("com.rsa.db.domain"), actionType);

            // primary, execute the script on primary database, from primary to replica.
            traceLog("Change the propagation from primary to replica.", null); 

            changePropagationStatus(databaseConnectionInfo.get(DATABASE_HOST),
                    databaseConnectionInfo.get(DATABASE_PORT),
                    databaseConnectionInfo.get(DATABASE_NAME),
                    serverAccessInfo.getStringValue("com.rsa.replication.admin.password"),
                    serverAccessInfo.getStringValue("com.rsa.db.instance") + "." + serverAccessInfo.getStringValue("com.rsa.db.domain"),
                    actionType);

        } catch (Exception e) {
            traceLog("Error when pause or resume the Propagation", e);
            throw new SystemException(e);
        } finally {
            try {
                if (cn != null) {
                    cn.close();
                }
            } catch ( Exception e) {
                traceLog("Error when release the database resource", e);
                throw new SystemException(e);
            }
        }
    }

    /**
     * actionType 0 stops the reschedule job before disabling propagation to remoteDatabaseName.
     * actionType 1 enables propagation before starting the reschedule job, so the job never runs
     * against a disabled propagation. Other values do nothing.
     */
    private static void changePropagationStatus(Connection cn, String remoteDatabaseName, int actionType) throws SQLException {
        PreparedStatement pstm = null;
        try {
            switch (actionType) {
            case 0:
                pstm = cn.prepareCall("{call RSA_STREAMS_ADMIN.ims_utils_pkg.stop_resched_propagation_job}");
                pstm.execute();
                // The second prepareCall reuses pstm, so only this later statement is closed in
                // the finally block.
                pstm = cn.prepareCall("{call RSA_STREAMS_ADMIN.ims_utils_pkg.change_streams_propagation(?, ?)}");
                pstm.setString(1, "DISABLE");
                pstm.setString(2, remoteDatabaseName); 
                pstm.execute();
                break;
            case 1:
                pstm = cn.prepareCall("{call RSA_STREAMS_ADMIN.ims_utils_pkg.change_streams_propagation(?, ?)}");
                pstm.setString(1, "ENABLE");
                pstm.setString(2, remoteDatabaseName);
                pstm.execute(); 
                pstm = cn.prepareCall("{call RSA_STREAMS_ADMIN.ims_utils_pkg.start_resched_propagation_job}");
                pstm.execute();
                break;
            default:
                break;
            }
        } finally {
            try {
                if(pstm != null) {
                    pstm.close();
                }
            } catch (RuntimeException e) {
                traceLog("Error when releasing the database resource", e);
                throw new SystemException(e);
            }
        }
    }

    /**
     * Pause or resume the propagation between primary and replica
     * 
     * @param serverName
     * @param portNumber
     * @param sid
     * @param replicationAdminPassword
     * @param remoteDatabaseName
     * @param actionType
     * @throws SystemException
     */
    public static void changePropagationStatus(String serverName, String portNumber, String sid, String replicationAdminPassword, String remoteDatabaseName, int actionType) throws SystemException {

        // Connects as REPLICATION_ADMIN_NAME to the named site and changes that site's propagation
        // toward remoteDatabaseName, closing the connection in the finally block.
        traceLog("pause or resume the Propagation", null);

        Connection cn = null;

        // we create the db user with name - RSA_STREAMS_ADMIN
        String replicationAdminName = REPLICATION_ADMIN_NAME;

        try {
            ConnectionManager4CLI connectionManager = new ConnectionManager4CLI("ORACLE", serverName, portNumber, sid, 
                    replicationAdminName, replicationAdminPassword);
            cn = connectionManager.getDataSource().getConnection();
            changePropagationStatus(cn, remoteDatabaseName, actionType);

        } catch (Exception e) {
            traceLog("Error when pause or resume the Propagation", e);
            throw new SystemException(e);
        } finally {
            try {
                if (cn != null) {
                    cn.close();
                }
            } catch ( Exception e) {
                traceLog("Error when release the database resource", e);
                throw new SystemException(e);
            }
        }

    }

    /**
     * Cast each element of the raw collection to the given type and add it to the typed collection.
     */
    private static <T> void convert(Class<T> type, Collection raw, Collection<T> typed) {
        // Casts each element with Class.cast, so an element of another type throws
        // ClassCastException, while null elements pass through. Elements are appended to typed
        // without clearing it first.
        for (Object obj : raw) {
            typed.add(type.cast(obj));
        }
    }
    
    /**
     * Supplies the statement for isStreamsEnabled and getStreamsStatus; the VARCHAR OUT parameter
     * registered here corresponds to the pvs_status SqlOutParameter that JdbcTemplate.call uses to
     * name the result.
     */
    private static class StreamsStatusCallableStatementCreator implements CallableStatementCreator  
    {  
        public CallableStatement createCallableStatement(Connection conn) throws SQLException {  

            CallableStatement cs = conn.prepareCall(SQL_GET_STREAMS_STATUS);          
            cs.registerOutParameter(1, Types.VARCHAR);         
            return cs;  
        }

    }  


    /**
     * Binds the database name to position 1 and registers a NUMERIC OUT at position 2, so it fits
     * any statement with that shape, such as SQL_IS_REPLICA_OFFLINE and SQL_IS_REPLICA_SCN_LOST.
     */
    private static class ReplicaStatusCallableStatementCreator implements CallableStatementCreator  
    {  
        private String sqlStatement = null;
        private String databaseName = null;

        public ReplicaStatusCallableStatementCreator(String sqlStatement, String databaseName) {
            this.sqlStatement = sqlStatement;
            this.databaseName = databaseName;
        }

        public CallableStatement createCallableStatement(Connection conn) throws SQLException {  
            CallableStatement cs = conn.prepareCall(sqlStatement);
            cs.setString(1, this.databaseName);         
            cs.registerOutParameter(2, Types.NUMERIC);             
            return cs;  
        }
    }

    
    /**
     * Builds a ServerAccessInfo with no values set and prints the result of isPrimary; any
     * exception is printed instead of rethrown.
     */
    public static void main(String[] args) {
        try {
            ServerAccessInfo sa = new ServerAccessInfo();
            System.out.println(isPrimary(sa));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
