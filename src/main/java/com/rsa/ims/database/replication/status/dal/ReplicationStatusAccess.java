package com.rsa.ims.database.replication.status.dal;

import com.rsa.common.SystemException;
import com.rsa.ims.database.replication.status.data.LinkStreams;
import com.rsa.ims.database.replication.status.data.SiteStreams;
import com.rsa.ims.database.replication.status.data.StreamsApply;
import com.rsa.ims.database.replication.status.data.StreamsCapture;
import com.rsa.ims.database.replication.status.data.StreamsProcess;
import com.rsa.ims.database.replication.status.data.StreamsPropagation;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.keymanager.sys.FieldException;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.ims.security.keymanager.sys.ValueNotFoundException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The replication status data access class. It provides the the replication status information
 * of the local site running this IMS application appliance. It includes the local streams capture,
 * apply, and propagation process information as well as the local network link to the local
 * streams process to the remote site.
 */
public final class ReplicationStatusAccess
{
    // trace log
    private static TraceLog TRACE = TraceLog.getTraceLogger(ReplicationStatusAccess.class);

    // SQl query to get the replication status
    private static final String SQL_GET_STREAMS_PROCESS_INFO =
        "begin ims_monitor_pkg.get_stream_status_list(?, ?); end;";

    // types cursor for Oracle database
    private static final int ORACLE_TYPES_CURSOR = -10;

    // ims site access info
    private ServerAccessInfo accessInfo;

    /**
     * set the ims site access information
     * 
     * @param accessInfo The ims server access information
     */
    public void setServerAccessInfo(ServerAccessInfo accessInfo)
    {
        // Must be set before any other method is called, because every key lookup goes through
        // this object.
        this.accessInfo = accessInfo;
    }

    /**
     * returns whether the IMS application is running on a primary site.
     * 
     * @return whether the IMS application is running on a primary site
     */
    public boolean isPrimary()
    {
        DataSource dataSource = this.newDataSourceAsUser("com.rsa.db.user",
            "com.rsa.db.user.password");
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        String dbName = this.getAccessInfo("com.rsa.db.instance");
        // True when this database is the only row flagged primary, or when no row has IS_PRIMARY
        // other than '1' (including an empty table). The second query runs only when the first
        // check is false.
        return (isThisSiteAPrimary(dbName, jdbcTemplate) || isNoSiteAPrimary(dbName, jdbcTemplate));
    }

    /*
     * gets a ims access info with the access info key
     * 
     * @return the access info value for the key
     */
    private String getAccessInfo(String accessInfoKey)
    {
        try
        {
            // Both lookup failures become an unchecked SystemException, so callers never deal with
            // checked exceptions.
            return accessInfo.getStringValue(accessInfoKey);
        }
        catch (ValueNotFoundException e)
        {
            throw new SystemException(e);
        }
        catch (FieldException e)
        {
            throw new SystemException(e);
        }
    }

    /* creates a new DataSource instance as a user with password */
    private DataSource newDataSourceAsUser(String userIdKey, String passwordKey)
    {
        // Only Oracle is accepted because the thin URL, the driver class and the stored procedure
        // call below are Oracle-specific. The check ignores case, so "oracle" also passes.
        if (!getAccessInfo("com.rsa.db.type").equalsIgnoreCase("ORACLE"))
        {
            throw new SystemException(
                "database type must be oracle to get replication information");
        }
        String userName = getAccessInfo(userIdKey);
        String password = getAccessInfo(passwordKey);
        String hostname = getAccessInfo("com.rsa.db.hostname");
        String port = getAccessInfo("com.rsa.db.port");
        String dbName = getAccessInfo("com.rsa.db.instance");
        // For example, host "dbhost", port "1521" and instance "IMS" give
        // "jdbc:oracle:thin:@dbhost:1521:IMS".
        String url = "jdbc:oracle:thin:@" + hostname + ":" + port + ":" + dbName;
        String className = "oracle.jdbc.OracleDriver";
        // DriverManagerDataSource opens a new physical connection on each getConnection call, with
        // no pooling.
        DriverManagerDataSource dataSource = new DriverManagerDataSource();
        dataSource.setDriverClassName(className);
        dataSource.setUrl(url);
        dataSource.setUsername(userName);
        dataSource.setPassword(password);
        if (TRACE.isEnabled(Level.INFO))
        {
            // Only the URL and user name are logged, not the password.
            TRACE.log(Level.INFO, "Connecting to [" + url + "] as user [" + userName + "]");
        }
        return dataSource;
    }

    /* database is running on a primary site */
    private static boolean isThisSiteAPrimary(String dbName, JdbcTemplate jdbcTemplate)
    {

        // Needs exactly one primary row. Zero rows or several rows make this false. Names are
        // compared ignoring case.
        List<Map<String, Object>> rows = jdbcTemplate
            .queryForList("SELECT DATABASE_NAME FROM IMS_REPLICATION_SITES WHERE IS_PRIMARY = '1'");
        if ((rows.size() == 1)
            && ((String) rows.get(0).get("DATABASE_NAME")).equalsIgnoreCase(dbName))
        {
            return true;
        }
        return false;
    }

    /* database is running on a site that does not have a primary site */
    private static boolean isNoSiteAPrimary(String dbName, JdbcTemplate jdbcTemplate)
    {
        // SQL != never matches a NULL, so rows whose IS_PRIMARY is NULL do not count here.
        List<Map<String, Object>> rows = jdbcTemplate
            .queryForList("SELECT DATABASE_NAME FROM IMS_REPLICATION_SITES WHERE IS_PRIMARY != '1'");
        return (rows.isEmpty());
    }

    /**
     * gets the ims replication status consisting of local site's the streams capture, apply, and
     * propagation as well as the local network link to the local streams process to the remote site
     * 
     * @return SiteStreams the replication status consisting of the local site's the streams
     *         capture, apply, and propagation as well as the local network link to the local
     *         streams process to the remote site
     */
    public SiteStreams getSiteStreams()
    {
        try
        {
            // Runs as the replication admin account, unlike isPrimary, which uses the regular
            // database user.
            DataSource dataSource = this.newDataSourceAsUser("com.rsa.replication.admin",
                "com.rsa.replication.admin.password");
            // The connection is handed off here, and getStreamsProcessInfo closes it in its
            // finally block. The local site name comes from the app server host name, not the
            // database instance.
            return getStreamsProcessInfo(dataSource.getConnection(),
                getAccessInfo("com.rsa.appserver.hostname"));
        }
        catch (Exception e)
        {
            // Every failure is wrapped, so a SystemException from the helpers arrives nested
            // inside another one.
            throw new SystemException(e);
        }
    }

    /*
     * gets the replication status consisting of local site's the streams capture, apply, and
     * propagation as well as the local network link to the local streams process to the remote site
     */
    private static SiteStreams getStreamsProcessInfo(Connection con, String localSiteName)
    {
        // Declared outside the try so the finally block can close whatever was opened.
        CallableStatement callableStatement = null;
        ResultSet result1 = null;
        ResultSet result2 = null;
        try
        {
            long usedArchivedLogSize;
            long maxArchivedLogSize;
            String remoteSiteName;
            Timestamp captureTime;
            String captureState;
            Timestamp localDatabaseTime = null;
            String localTimeZone = null;
            Timestamp earliestArchivedLogTime;

            // The procedure returns two ref cursors. Only the first row of the first cursor is
            // read, as the local capture. The second cursor gives one row per remote site.
            callableStatement = con.prepareCall(SQL_GET_STREAMS_PROCESS_INFO);
            // Both out parameters must be registered as cursors before execute so that getObject
            // returns ResultSets.
            callableStatement.registerOutParameter(1, ORACLE_TYPES_CURSOR);
            callableStatement.registerOutParameter(2, ORACLE_TYPES_CURSOR);
            callableStatement.execute();
            result1 = (ResultSet) callableStatement.getObject(1);
            boolean standAloneSite = false;
            StreamsCapture localCapture = new StreamsCapture();
            // If the first cursor is empty, the capture keeps default fields and the site is not
            // treated as standalone, so the second cursor is still read.
            if (result1.next())
            {
                localCapture.setStatus(result1.getString("status"));
                // stand along site do not have other site or link information
                if (result1.getString("status").equalsIgnoreCase("standalone"))
                {
                    // A standalone site keeps only its status, and every other capture field stays
                    // unset.
                    standAloneSite = true;
                }
                else
                {
                    localCapture.setError(result1.getString("error"));
                    captureTime = result1.getTimestamp("capture_time");
                    localCapture.setCaptureTime(captureTime);
                    captureState = result1.getString("state");
                    localCapture.setCaptureState(captureState);
                    // getLong maps SQL NULL to 0, so a missing size reads as zero.
                    usedArchivedLogSize = result1.getLong("used_arc_log_size");
                    localCapture.setUsedArchivedLogSize(usedArchivedLogSize);
                    maxArchivedLogSize = result1.getLong("max_arc_log_size");
                    localCapture.setMaxArchivedLogSize(maxArchivedLogSize);
                    earliestArchivedLogTime = result1.getTimestamp("min_arc_log_time");
                    localCapture.setEarliestArchivedLogTime(earliestArchivedLogTime);
                    // The local time and zone are not stored on the capture. They are copied into
                    // every link's local apply below. They stay null when the first cursor is
                    // empty or the site is standalone.
                    localDatabaseTime = result1.getTimestamp("local_utc_time");
                    localTimeZone = result1.getString("local_timezone");
                }
            }
            SiteStreams siteStreams = new SiteStreams();
            siteStreams.setLocalSiteName(localSiteName);
            siteStreams.setLocalCapture(localCapture);

            // stand along site do not have other site or link information
            if (standAloneSite)
            {
                return siteStreams;
            }

            // This is fetched only for non-standalone sites. On the standalone path it stays null
            // and the finally block skips it.
            result2 = (ResultSet) callableStatement.getObject(2);

            while (result2.next())
            {
                remoteSiteName = result2.getString("remote_site_name");
                // A remote row named standalone ends the loop. Links added before it are kept, and
                // rows after it are ignored.
                if (remoteSiteName.equalsIgnoreCase("standalone"))
                {
                    break;
                }
                // New objects are made for every row, so links never share state.
                StreamsProcess network = new StreamsProcess();
                StreamsCapture remoteCapture = new StreamsCapture();
                StreamsApply localApply = new StreamsApply();
                StreamsApply remoteApply = new StreamsApply();
                StreamsPropagation localPropagation = new StreamsPropagation();
                StreamsPropagation remotePropagation = new StreamsPropagation();
                LinkStreams linkInfo = new LinkStreams();
                linkInfo.setRemoteSiteName(remoteSiteName);

                // network link from the local streams capture to the remote streams capture
                network.setStatus(result2.getString("link_status"));
                network.setError(result2.getString("link_error"));
                linkInfo.setNetwork(network);

                // remote streams site capture process status
                remoteCapture.setStatus(result2.getString("remote_capture_status"));
                remoteCapture.setCaptureState(result2.getString("remote_capture_state"));
                remoteCapture.setError(result2.getString("remote_capture_error"));
                remoteCapture.setCaptureTime(result2.getTimestamp("remote_capture_time"));
                remoteCapture.setUsedArchivedLogSize(result2.getLong("remote_used_log_size"));
                remoteCapture.setMaxArchivedLogSize(result2.getLong("remote_max_log_size"));
                remoteCapture.setEarliestArchivedLogTime(result2.getTimestamp("remote_min_log_time"));
                linkInfo.setRemoteCapture(remoteCapture);

                // local streams site apply process status
                localApply.setStatus(result2.getString("local_apply_status"));
                localApply.setError(result2.getString("local_apply_error"));
                localApply.setApplyTime(result2.getTimestamp("local_apply_time"));
                // Every link's local apply gets the same local time and zone, read once from the
                // first cursor.
                localApply.setUtcSystemTime(localDatabaseTime);
                localApply.setTimeZone(localTimeZone);
                localApply.setUtcLastHeartbeatReceivedTime(result2
                    .getTimestamp("local_heartbeat_received_time"));
                linkInfo.setLocalApply(localApply);

                // remote streams site apply process status
                remoteApply.setStatus(result2.getString("remote_apply_status"));
                remoteApply.setError(result2.getString("remote_apply_error"));
                remoteApply.setApplyTime(result2.getTimestamp("remote_apply_time"));
                remoteApply.setUtcSystemTime(result2.getTimestamp("remote_utc_time"));
                remoteApply.setTimeZone(result2.getString("remote_timezone"));
                remoteApply.setUtcLastHeartbeatReceivedTime(result2
                    .getTimestamp("remote_heartbeat_received_time"));
                linkInfo.setRemoteApply(remoteApply);

                // local site propagation process status
                localPropagation.setStatus(result2.getString("local_propagation_status"));
                localPropagation.setError(result2.getString("local_propagation_error"));
                localPropagation.setPropagationNumOfMsgs(result2
                    .getLong("local_propagation_num_msgs"));
                linkInfo.setLocalPropagation(localPropagation);

                // remote site propagation process status
                remotePropagation.setStatus(result2.getString("remote_propagation_status"));
                remotePropagation.setError(result2.getString("remote_propagation_error"));
                remotePropagation.setPropagationNumOfMsgs(result2
                    .getLong("remote_propagation_num_msgs"));
                linkInfo.setRemotePropagationInfo(remotePropagation);

                siteStreams.addLink(linkInfo);
            }
            // An empty second cursor gives a site with an empty link list.
            return siteStreams;
        }
        catch (SQLException e)
        {
            TRACE.log(Level.ERROR, "Error getting the streams process information", e);
            throw new SystemException(e);
        }
        finally
        {
            try
            {
                // Closes the cursors, then the statement, then the connection, which this method
                // owns once it is passed in.
                if (result1 != null)
                {
                    result1.close();
                }
                if (result2 != null)
                {
                    result2.close();
                }
                if (callableStatement != null)
                {
                    callableStatement.close();
                }
                if (con != null)
                {
                    con.close();
                }
            }
            catch (Exception e)
            {
                TRACE.log(Level.ERROR, "Error releasing the database resource", e);
                throw new SystemException(e);
            }
        }
    }

}
