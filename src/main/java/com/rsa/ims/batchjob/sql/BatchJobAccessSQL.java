/*
 * Stores batch jobs and schedule jobs in the IMS_BATCH_JOB and IMS_SCHEDULE_JOB tables over JDBC.
 * Each data method takes a fresh connection from the ConnectionManager given to
 * setConnectionManager, runs its statements, and closes result set, statement and connection in a
 * finally block; an SQLException is rethrown as UnexpectedDataStoreException. A batch job is kept
 * whole as serialized text in ENCODED_DATA, with status, progress, error, result location and
 * search keys also copied into columns. On reading, processBatchJobRs and processScheduleJobRs
 * deserialize that text and then overwrite those fields from the columns. A schedule job shares
 * its ID with a batch job row: saving and loading handle the batch row first, and deletion removes
 * the schedule row and then the batch row.
 */
package com.rsa.ims.batchjob.sql;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.Persistable;
import com.rsa.batchjob.common.Schedule;
import com.rsa.batchjob.common.ScheduleJob;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.search.FilterGeneralSQL;
import com.rsa.ims.common.search.FilterSQL;
import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * serialize and deserialize, inherited from SerializerDeserializer, turn a BatchJob into the
 * string bound to ENCODED_DATA and turn that string back into an object that is cast to BatchJob.
 */
public class BatchJobAccessSQL extends SerializerDeserializer implements BatchJobAccess {
    /**
     * Shared by all instances; it records failed schedule class loading and any SQLException
     * raised while closing JDBC resources.
     */
    private static final AuditLog auditLog = AuditLogFactory.getLog(BatchJobAccessSQL.class);

    /**
     * Only a row whose STATUS is 0 or 1 changes to 5. cancelBatchJob does not check the update
     * count, so an unknown ID or a job in any other status passes without error.
     */
    private static final String SQL_CANCEL_BATCH_JOB = "" +
         "UPDATE IMS_BATCH_JOB " +
         "SET STATUS = 5 " +
         "WHERE ID = ? AND (STATUS = 1 OR STATUS = 0)";

    /**
     * ERROR_MESSAGE, RESULT_LOCATION and NODE_ID are always overwritten together with STATUS, so a
     * null argument sets that column to NULL.
     */
    private static final String SQL_UPDATE_STATUS = "" +
         "UPDATE IMS_BATCH_JOB " +
         "SET STATUS = ?, ERROR_MESSAGE = ?, RESULT_LOCATION = ?, NODE_ID = ? " +
         "WHERE ID = ?";
    /**
     * The thirteen parameters are bound by position in updateBatchJobResult, with ID last; adding
     * a column here needs a matching setter at the same position there.
     */
    private static final String SQL_UPDATE_RESULT = "UPDATE IMS_BATCH_JOB SET STATUS = ?, ERROR_MESSAGE = ?, RESULT_LOCATION = ?, NODE_ID = ?, ENCODED_DATA = ?, FINISHED_NUMBER = ?, TOTAL_NUMBER = ?, PROGRESS_MSG = ?, KEY1 = ?, KEY2 = ?, KEY3 = ?, COMPLETED_ON = ? WHERE ID = ?";
    private static final String SQL_UPDATE_PROGRESS = "UPDATE IMS_BATCH_JOB SET FINISHED_NUMBER = ?, TOTAL_NUMBER = ?, PROGRESS_MSG = ? WHERE ID = ?";
    /**
     * processBatchJobRs reads these seven columns by position, so their order must stay as it is.
     * Callers append their own WHERE clause to this text.
     */
    private static final String SQL_SELECT_BATCH_JOB = "" +
         "SELECT ENCODED_DATA, STATUS, ERROR_MESSAGE, RESULT_LOCATION, FINISHED_NUMBER, TOTAL_NUMBER, PROGRESS_MSG " +
         "FROM IMS_BATCH_JOB ";
    /**
     * The text has no WHERE and no join condition, so every caller must add IMS_BATCH_JOB.ID =
     * IMS_SCHEDULE_JOB.ID. Both tables have a STATUS column: position 2 is the batch row's status
     * and position 11 the schedule row's, and processScheduleJobRs relies on this order.
     */
    private static final String SQL_SELECT_SCHEDULE_JOB = "" +
         "SELECT IMS_BATCH_JOB.ENCODED_DATA, IMS_BATCH_JOB.STATUS, IMS_BATCH_JOB.ERROR_MESSAGE, IMS_BATCH_JOB.RESULT_LOCATION, IMS_BATCH_JOB.FINISHED_NUMBER, IMS_BATCH_JOB.TOTAL_NUMBER, IMS_SCHEDULE_JOB.SCHEDULE_CLASS, IMS_SCHEDULE_JOB.NAME, IMS_SCHEDULE_JOB.SCHEDULE_DATA, IMS_SCHEDULE_JOB.NODE_ID, IMS_SCHEDULE_JOB.STATUS, IMS_SCHEDULE_JOB.SINGLE_RUN, IMS_SCHEDULE_JOB.LAST_UPDATED_ON, IMS_SCHEDULE_JOB.LAST_UPDATED_BY " +
         "FROM IMS_BATCH_JOB, IMS_SCHEDULE_JOB";
    
	/**
	 * Batch jobs with STATUS 0, 1, 5 or 9 count as unfinished. The AT_NODE variant adds one
	 * parameter for NODE_ID, which getUnfinishedBatchJobs binds as parameter 1.
	 */
	private static final String WHERE_BATCHJOB_UNFINISHED_CLAUSE = " WHERE (STATUS = 5 OR STATUS = 9 OR STATUS = 1 OR STATUS = 0)";
	private static final String WHERE_BATCHJOB_UNFINISHED_AT_NODE_CLAUSE = " WHERE (STATUS = 5 OR STATUS = 9 OR STATUS = 1 OR STATUS = 0) AND NODE_ID = ?";
    /**
     * Here a schedule job counts as unfinished by the STATUS of its schedule row (0 or 1),
     * whatever the status of its batch row; the join condition is part of the clause.
     */
    private static final String WHERE_SCHEDULE_JOB_UNFINISHED_CLAUSE = " WHERE IMS_BATCH_JOB.ID = IMS_SCHEDULE_JOB.ID AND ( IMS_SCHEDULE_JOB.STATUS = 1 OR IMS_SCHEDULE_JOB.STATUS = 0)";
    private static final String WHERE_SCHEDULE_JOB_UNFINISHED_AT_NODE_CLAUSE = " WHERE IMS_BATCH_JOB.ID = IMS_SCHEDULE_JOB.ID AND ( IMS_SCHEDULE_JOB.STATUS = 1 OR IMS_SCHEDULE_JOB.STATUS = 0) AND IMS_SCHEDULE_JOB.NODE_ID = ?";
    /**
     * Maps Filter attribute names to columns of IMS_BATCH_JOB for FilterSQL in searchBatchJob. Its
     * capacity of 9 matches the nine entries put in the static block below. Each key equals its
     * column name except PRINCIPAL_UID, which maps to LOGINUID.
     */
    private static final HashMap<String,String> searchMap = new HashMap<String,String>(9);

    // keys for batch job search:
    private static final String COL_NAME = "NAME";
    private static final String COL_PRINCIPAL_UID = "LOGINUID";
    private static final String COL_CATEGORY = "CATEGORY";
    private static final String COL_CREATED_ON = "CREATED_ON";
    private static final String COL_COMPLETED_ON = "COMPLETED_ON";
    private static final String COL_STATUS = "STATUS";
    private static final String COL_KEY1 = "KEY1";
    private static final String COL_KEY2 = "KEY2";
    private static final String COL_KEY3 = "KEY3";

    static {
        searchMap.put( "NAME", COL_NAME );
        searchMap.put( "PRINCIPAL_UID", COL_PRINCIPAL_UID );
        searchMap.put( "CATEGORY", COL_CATEGORY );
        searchMap.put( "CREATED_ON", COL_CREATED_ON );
        searchMap.put( "COMPLETED_ON", COL_COMPLETED_ON );
        searchMap.put( "STATUS", COL_STATUS );
        searchMap.put( "KEY1", COL_KEY1 );
        searchMap.put( "KEY2", COL_KEY2 );
        searchMap.put( "KEY3", COL_KEY3 );
    }
    
    /**
     * Maps Filter attribute names to columns of the joined schedule query. Values carry a table
     * prefix because both tables have NAME and STATUS: NAME, STATUS and the LAST_UPDATED pair
     * resolve to IMS_SCHEDULE_JOB, the rest to IMS_BATCH_JOB, and PRINCIPAL maps to LOGINUID
     * rather than the PRINCIPAL column.
     */
    private static final HashMap<String,String> scheduleMap = new HashMap<String,String>( 9 );
    
    // keys for schedule batch job search:
    private static final String SCHEDULE_TABLE = "IMS_SCHEDULE_JOB.";
    private static final String JOB_TABLE = "IMS_BATCH_JOB.";
    private static final String COL_SCH_NAME = SCHEDULE_TABLE + "NAME";
    private static final String COL_SCH_STATUS = SCHEDULE_TABLE + "STATUS";
    private static final String COL_LAST_UPDATED_ON = SCHEDULE_TABLE + "LAST_UPDATED_ON";
    private static final String COL_LAST_UPDATED_BY = SCHEDULE_TABLE + "LAST_UPDATED_BY";
    private static final String COL_SCH_CATEGORY = JOB_TABLE + "CATEGORY";
    private static final String COL_SCH_CREATED_BY = JOB_TABLE + "LOGINUID";
    private static final String COL_SCH_KEY1 = JOB_TABLE + "KEY1";
    private static final String COL_SCH_KEY2 = JOB_TABLE + "KEY2";
    private static final String COL_SCH_KEY3 = JOB_TABLE + "KEY3";

    static {
        scheduleMap.put( "NAME", COL_SCH_NAME );
        scheduleMap.put( "STATUS", COL_SCH_STATUS );
        scheduleMap.put( "CATEGORY", COL_SCH_CATEGORY );
        scheduleMap.put( "LAST_UPDATED_ON", COL_LAST_UPDATED_ON );
        scheduleMap.put( "LAST_UPDATED_BY", COL_LAST_UPDATED_BY );
        scheduleMap.put( "PRINCIPAL", COL_SCH_CREATED_BY );
        scheduleMap.put( "KEY1", COL_SCH_KEY1 );
        scheduleMap.put( "KEY2", COL_SCH_KEY2 );
        scheduleMap.put( "KEY3", COL_SCH_KEY3 );
    }

    /**
     * Must be called before any data method, since getConnection returns null while no manager is
     * set.
     */
    public void setConnectionManager(ConnectionManager conMgr ){
        this.connectionManager = conMgr;
    }

    /**
     * Each call hands out a new connection that the caller owns and must release through
     * closeConnection, which every method here does in its finally block.
     */
    public Connection getConnection() {
        return connectionManager == null ? null : connectionManager.getIMSSQLConnection().getConnection();
    }
    
    /**
     * Save the new ims_batch_job entry
     */
    public void saveBatchJob( BatchJob job ) throws UnexpectedDataStoreException {
        // Inserts one row with seventeen parameters bound through a running index, so the setter
        // order must follow the column list exactly. Any update count other than 1 is raised as
        // UnexpectedDataStoreException.
        Connection con = getConnection();
        PreparedStatement ps = null;
        String sql = "INSERT INTO IMS_BATCH_JOB (ID, NAME, PRINCIPAL, LOGINUID, CATEGORY, CREATED_ON, STATUS, ENCODED_DATA, NODE_ID, SCHEDULE_ID, FINISHED_NUMBER, TOTAL_NUMBER, KEY1, KEY2, KEY3, ERROR_MESSAGE, RESULT_LOCATION) "
                   + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        try{
            ps = con.prepareStatement( sql );
            int index = 0;
            ps.setString( ++index, job.getId().getId() );
            ps.setString( ++index, job.getName() );
            // A job with no principal stores NULL in PRINCIPAL; getPrincipalBatchJobs matches on
            // this column, so such a job never appears in its results.
            String principalId = null;
            if ( job.getPrincipal() != null ) {
                principalId = job.getPrincipal().getId();
            }
            ps.setString( ++index, principalId );
            ps.setString( ++index, job.getPrincipalUid() );
            ps.setString( ++index, job.getCategory() );
            ps.setTimestamp( ++index, TimestampHelper.normalize( job.getCreationTime() ) );
            ps.setInt(    ++index, job.getStatus() );
            // The whole job goes into ENCODED_DATA; the neighbouring columns duplicate chosen
            // fields so that SQL can filter and update them without deserializing.
            ps.setString( ++index, serialize( job ) );
            String scheduleId = null;
            if ( job.getScheduleId() != null ) {
                scheduleId = job.getScheduleId().getId();
            }
            // NODE_ID is bound before SCHEDULE_ID to match the column list, even though scheduleId
            // was worked out first.
            ps.setString( ++index, job.getNodeId() );
            ps.setString( ++index, scheduleId );
            ps.setInt(    ++index, job.getFinishedNumber() );
            ps.setInt(    ++index, job.getTotalNumber() );
            ps.setString( ++index, job.retrieveKey1() );
            ps.setString( ++index, job.retrieveKey2() );
            ps.setString( ++index, job.retrieveKey3() );
            ps.setString( ++index, job.getErrorMessage() );
            ps.setString( ++index, job.getResultLocation() );
            if ( ps.executeUpdate() != 1 ) {
                String message = "executeUpdate for " + sql + " did not return 1.";
                throw new UnexpectedDataStoreException( message );
            }
        } catch (SQLException sqle) {
            throw new UnexpectedDataStoreException( sqle ); 
        } finally {
            closeStatement( ps );
            closeConnection( con );
        }
    }

    /**
     * Save the new ims_sheduled_job entry
     */
    public void saveScheduleJob( ScheduleJob job ) throws UnexpectedDataStoreException {
        // The batch part is saved first through saveBatchJob, which uses and closes its own
        // connection; when getJob returns null only the schedule row is inserted. The schedule row
        // uses the job's ID, which deleteScheduleJob and loadScheduleJob expect to equal the batch
        // row's ID.
        PreparedStatement ps = null;
                
        // save the batch job if it is not null.
        BatchJob bj = job.getJob();
        if ( bj != null ) {
            saveBatchJob( bj );
        }
        
        Connection con = getConnection();
        String sql = "INSERT INTO IMS_SCHEDULE_JOB (ID, NAME, SCHEDULE_CLASS, SCHEDULE_DATA, NODE_ID, STATUS, SINGLE_RUN, LAST_UPDATED_ON, LAST_UPDATED_BY) "
                   + "VALUES(?,?,?,?,?,?,?,?,?)";
        try {
            ps = con.prepareStatement( sql );
            int index = 0;
            ps.setString( ++index, job.getId().getId() );
            ps.setString( ++index, job.getName() );
            // The schedule must also implement Persistable, or this cast throws
            // ClassCastException. Its class name and serialized text are stored so loadScheduleJob
            // can rebuild it with a no-argument constructor and initFromSerializableString.
            Persistable schedule = (Persistable)job.getSchedule();
            ps.setString( ++index, schedule.getClass().getName() );
            ps.setString( ++index, schedule.toSerializableString() );
            ps.setString( ++index, job.getNodeId() );
            ps.setInt(    ++index, job.getStatus() );
            ps.setBoolean(++index, job.isSingleRun() );
            ps.setTimestamp( ++index, TimestampHelper.normalize( job.getLastUpdatedOn() ) );
            ps.setString( ++index, job.getLastUpdatedBy() );

            if ( ps.executeUpdate() != 1 ) {
                String message = "executeUpdate for " + sql + " did not return 1.";
                throw new UnexpectedDataStoreException( message );
            }
        } catch (SQLException sqle) {
            throw new UnexpectedDataStoreException( sqle );
        } finally {
            closeStatement( ps );
            closeConnection( con );
        }
    }

    /**
     * cancel the runnable ims_batch_job entry
     * @param jobId
     */
    public void cancelBatchJob( String jobId ) throws UnexpectedDataStoreException {
        // Runs SQL_CANCEL_BATCH_JOB and ignores the update count, so cancelling an absent or
        // already finished job is not reported.
        Connection con = getConnection();
        PreparedStatement ps = null;
        try {
            ps = con.prepareStatement( SQL_CANCEL_BATCH_JOB );
            ps.setString( 1, jobId );
            ps.executeUpdate();
        } catch (SQLException sqle) {
            throw new UnexpectedDataStoreException( sqle );
        } finally {
            closeStatement( ps );
            closeConnection( con );
        }
    }
    
    /**
     * Update the status of the given batch Job.
     */
    public void updateBatchJobStatus( String jobId, byte status, String errMsg, String resultLocation, String nodeId ) throws UnexpectedDataStoreException {
        // Changes STATUS and the three companion columns of one row but leaves ENCODED_DATA as it
        // was; readers still see the new values because processBatchJobRs takes these columns over
        // the serialized ones.
        Connection con = getConnection();
        PreparedStatement ps = null;
        // Before binding, a null errMsg becomes an empty string and anything longer than 1023
        // characters keeps only its first 1023; for example a 1500-character message is stored as
        // 1023 characters, while one of exactly 1023 is stored unchanged.
        try {
            // the index starts from 1
            String errorMessage = errMsg == null ? "" :
                                  errMsg.length() <= 1023 ? errMsg :
                                  errMsg.substring( 0, 1023 );
            int i = 0;
            ps = con.prepareStatement( SQL_UPDATE_STATUS );
            // The byte status widens to int for setInt; the read side narrows it back with a byte
            // cast.
            ps.setInt(    ++i, status );
            ps.setString( ++i, errorMessage );
            ps.setString( ++i, resultLocation );
            ps.setString( ++i, nodeId );
            ps.setString( ++i, jobId );
            
            // there is only one row that matches the primary key
            if ( ps.executeUpdate() != 1 ) {
                // An update count other than 1 means no row had this ID, which is raised as
                // UnexpectedDataStoreException.
                throw new UnexpectedDataStoreException( "executeUpdate for \"" + SQL_UPDATE_STATUS + "\" did not return 1." );
            }            
        } catch (SQLException sqle) {
            throw new UnexpectedDataStoreException( sqle );
        } finally {
            closeStatement( ps );
            closeConnection( con );
        }
    }
    
    /**
     * Update the result of the given batch Job.
     */
    public void updateBatchJobResult( BatchJob job ) throws UnexpectedDataStoreException {        
        // Writes every mutable column and ENCODED_DATA for one job, keeping the serialized copy
        // and the columns in step. Any update count other than 1 raises
        // UnexpectedDataStoreException.
        Connection con = getConnection();
        PreparedStatement ps = null;
        try{
            // the index starts from 1
            String errorMsg = job.getErrorMessage();
            // Same null and 1023-character rule as updateBatchJobStatus, applied to the job's own
            // error message.
            String errorMessage = errorMsg == null ? "" :
                                  errorMsg.length() <= 1023 ? errorMsg :
                                  errorMsg.substring( 0, 1023 );

            int index = 0;
            ps = con.prepareStatement( SQL_UPDATE_RESULT );
            ps.setInt(    ++index, job.getStatus() );
            ps.setString( ++index, errorMessage );
            ps.setString( ++index, job.getResultLocation() );
            ps.setString( ++index, job.getNodeId() );
            // The job is serialized again here, so the ENCODED_DATA written also carries the
            // untruncated error message and the completion date.
            ps.setString( ++index, serialize( job ) );
            ps.setInt(    ++index, job.getFinishedNumber() );
            ps.setInt(    ++index, job.getTotalNumber() );
            ps.setString( ++index, job.getProgressMsg() );
            ps.setString( ++index, job.retrieveKey1() );
            ps.setString( ++index, job.retrieveKey2() );
            ps.setString( ++index, job.retrieveKey3() );
            // getExpiredBatchJobs reads the completion date from the deserialized job, because
            // processBatchJobRs does not read COMPLETED_ON; the column is written here for search
            // filters on COMPLETED_ON.
            ps.setTimestamp( ++index, TimestampHelper.normalize( job.getCompleteDate() ) );
            ps.setString(    ++index, job.getId().getId() );
            if ( ps.executeUpdate() != 1 ) {
                throw new UnexpectedDataStoreException( "executeUpdate for \"" + SQL_UPDATE_RESULT + "\" did not return 1." );
            }            
        } catch (SQLException sqle) {
            throw new UnexpectedDataStoreException( sqle );
        } finally {
            closeStatement( ps );
            closeConnection( con );
        }
    }

    /**
     * Update the progress of the given batch Job.
     */
    public void updateBatchJobProgress( String jobId, int finished, int total, String progressMsg ) throws UnexpectedDataStoreException {
        // Updates only the three progress columns, leaving ENCODED_DATA untouched;
        // processBatchJobRs copies these columns over the deserialized values, so loads see the
        // new progress. Any update count other than 1 raises UnexpectedDataStoreException.
        Connection con = getConnection();
        PreparedStatement ps = null;
        try{
            ps = con.prepareStatement( SQL_UPDATE_PROGRESS );
            ps.setInt(    1, finished );
            ps.setInt(    2, total );
            ps.setString( 3, progressMsg );
            ps.setString( 4, jobId );
            if ( ps.executeUpdate() != 1 ) {
                throw new UnexpectedDataStoreException( "executeUpdate for \"" + SQL_UPDATE_PROGRESS + "\" did not return 1." );
            }            
        } catch (SQLException sqle) {
            throw new UnexpectedDataStoreException( sqle );
        } finally {
            closeStatement( ps );
            closeConnection( con );
        }
    }
    
    /**
     * Update the status of the given schedule Job.
     */
    public void updateScheduleStatus( String scheduleId, byte status, boolean strict ) throws UnexpectedDataStoreException {
        // Changes only the schedule row; the status of the batch row with the same ID is left as
        // it is.
        Connection con = getConnection();
        PreparedStatement ps = null;
        // only the status of the schedule is updated here.
        String sql = "UPDATE IMS_SCHEDULE_JOB SET STATUS = ? WHERE ID = ?";
        try{
            ps = con.prepareStatement( sql );
            ps.setInt(    1, status );
            ps.setString( 2, scheduleId );
            // With strict false the update count is ignored, so an unknown scheduleId passes
            // silently; with strict true any count other than 1 raises.
            if ( ps.executeUpdate() != 1 && strict ) {
                String message = "executeUpdate for " + sql + " did not return 1.";
                throw new UnexpectedDataStoreException( message );
            }            
        } catch (SQLException sqle) {
            throw new UnexpectedDataStoreException( sqle );
        } finally {
            closeStatement( ps );
            closeConnection( con );
        }
    }

    /**
     * Get the total number of running jobs for the specified schedule.
     */
    public int getRunningJobCountForSchedule( String schedId ) throws UnexpectedDataStoreException {
        // Counts batch rows with STATUS 1 whose SCHEDULE_ID equals schedId.
        Connection con = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = "SELECT COUNT(ID) FROM IMS_BATCH_JOB WHERE STATUS = 1 AND SCHEDULE_ID = ?";
        try{
            ps = con.prepareStatement( sql );
            ps.setString( 1, schedId );
            rs = ps.executeQuery();
            // COUNT with no GROUP BY always yields exactly one row, so next() is not checked; no
            // matching rows gives 0.
            rs.next();
            return rs.getInt( 1 );
        } catch (SQLException sqle) {
            throw new UnexpectedDataStoreException( sqle );
        } finally {
            closeResultSet( rs );
            closeStatement( ps );
            closeConnection( con );
        }
    }
    
    /**
     * Get the complete batch Job with the given jobId
     */
    public BatchJob loadBatchJob( String jobId ) throws UnexpectedDataStoreException {
        // Reuses processBatchJobRs, so the job comes from ENCODED_DATA with status, error, result
        // location and progress columns laid over it.
        Connection con = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = SQL_SELECT_BATCH_JOB + " WHERE ID = ?";
        try {
            ps = con.prepareStatement( sql );
            ps.setString( 1, jobId );
            rs = ps.executeQuery();
            
            BatchJob[] result = processBatchJobRs( rs );
            // ID is matched by equality; the first row is returned if several match, and null if
            // none do.
            if (result.length > 0) {
                return result[0];
            } else {
                return null;
            }            
        } catch (SQLException sqle) {
            throw new UnexpectedDataStoreException( sqle );
        } finally {
            closeResultSet( rs );
            closeStatement( ps );
            closeConnection( con );
        }
    }

    /**
     * Get the complete schedule Job with the given jobId
     */
    public ScheduleJob loadScheduleJob( String schedId ) throws UnexpectedDataStoreException {

        // retrieve the batch job with the given schedule ID
        BatchJob job = loadBatchJob( schedId );
        // Without a batch row the schedule table is not queried and null is returned.
        if ( job != null ) {                
            // This connection is taken after loadBatchJob has closed its own, so at most one
            // connection is open at a time here.
            Connection con = getConnection();
            PreparedStatement ps = null;
            ResultSet rs = null;
            String sql = "SELECT NAME, SCHEDULE_CLASS, SCHEDULE_DATA, NODE_ID, STATUS, SINGLE_RUN, LAST_UPDATED_ON, LAST_UPDATED_BY " +
                         "FROM IMS_SCHEDULE_JOB WHERE ID = ?";
            try {
                ps = con.prepareStatement( sql );
                ps.setString( 1, schedId );
                rs = ps.executeQuery();                

                // A batch row without a matching schedule row also yields null.
                if (rs.next()) {
                    // fill the rest of job information from the schedule table
                    int index = 0;
                    ScheduleJob scjob = new  ScheduleJob();
                    scjob.setId( new IMSGUID( schedId ) );
                    scjob.setName( rs.getString( ++index ) );
                    
                    Persistable schedule = null;
                    // SCHEDULE_CLASS holds the class name written by saveScheduleJob; the class
                    // must be loadable and have a public no-argument constructor.
                    String scheduleClass = rs.getString( ++index );
                    try {
                        Class clazz = Class.forName( scheduleClass );
                        schedule = (Persistable)clazz.newInstance();
                    } catch ( Exception ex ) {
                        // Loading or instantiation failures are audited as READ_BATCH_JOB failures
                        // before being rethrown as UnexpectedDataStoreException.
                        auditLog.logSystemEvent( SystemActionKey.READ_BATCH_JOB, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, ex );
                        throw new UnexpectedDataStoreException( ex );
                    }
                    
                    // The blank instance is filled from SCHEDULE_DATA, the text produced by
                    // toSerializableString when the job was saved.
                    schedule.initFromSerializableString( rs.getString( ++index ) );
                    scjob.setSchedule( (Schedule)schedule );
                    scjob.setNodeId( rs.getString( ++index ) );
                    scjob.setStatus( (byte)rs.getInt( ++index ) );
                    scjob.setSingleRun( rs.getBoolean( ++index ) );
                    scjob.setLastUpdatedOn( TimestampHelper.denormalize( rs.getTimestamp( ++index ) ) );
                    scjob.setLastUpdatedBy( rs.getString( ++index ) );
                    // The batch job loaded at the start is attached so the result carries both
                    // rows.
                    scjob.setJob( job );
                    return scjob ;
                } else {
                    return null;
                }
            } catch (SQLException sqle) {
                throw new UnexpectedDataStoreException( sqle );
            } finally {
                closeResultSet( rs );
                closeStatement( ps );
                closeConnection( con );
            }
        } else {
            return null;
        }
    }
    
    /**
     * Delete the batch Job from the batch job table
     * by the given job id
     */
    public void deleteBatchJob( String jobId ) throws DataNotFoundException, UnexpectedDataStoreException {
        // Zero deleted rows raises DataNotFoundException; an SQL failure raises
        // UnexpectedDataStoreException.
        Connection con = getConnection();
        PreparedStatement ps = null;
        String sql = "DELETE FROM IMS_BATCH_JOB WHERE ID = ?";
        try {
            ps = con.prepareStatement( sql );
            ps.setString( 1, jobId );
            if ( ps.executeUpdate() == 0 ) {
                throw new DataNotFoundException( "DATA_NOT_FOUND", "Batch job is not found!" );
            }            
        } catch (SQLException sqle) {
            throw new UnexpectedDataStoreException( sqle );
        } finally {
            closeStatement( ps );
            closeConnection( con );
        }
    }
    
    /**
     * Delete the complete schedule Job from both batch job and schedule job table
     * by the given scheduleId
     */
    public void deleteScheduleJob( String schedId ) throws DataNotFoundException, UnexpectedDataStoreException {
        // Removes the schedule row first, then the batch row with the same ID through
        // deleteBatchJob, which opens a second connection while this one is still open.
        Connection con = getConnection();
        PreparedStatement ps = null;
        String sql = "DELETE FROM IMS_SCHEDULE_JOB WHERE ID = ?";
        try {
            ps = con.prepareStatement( sql );
            ps.setString( 1, schedId );
            // If the schedule row is deleted but no batch row exists, the DataNotFoundException
            // from deleteBatchJob passes straight out of this method, since only SQLException is
            // caught here.
            if ( ps.executeUpdate() != 0 ) {
                // the schedule job id and the corresponding batch job id are the same.
                deleteBatchJob( schedId );
            } else {
                // Nothing was deleted, so neither table had the schedule.
                throw new DataNotFoundException( "DATA_NOT_FOUND", "schedule job is not found!" );
            }            
        } catch (SQLException sqle) {
            throw new UnexpectedDataStoreException( sqle );
        } finally {
            closeStatement( ps );
            closeConnection( con );
        }
    }

    /**
     * Get the BatchJob for the given user.
     * @param principalId principal Id of the user. Only the job initiated by 
     * this principal will be returned.
     * @param category specify the type of the job. This is used to filter the 
     * job data. If this is null, all kinds of jobs will be returned.
     */
    public BatchJob[] getPrincipalBatchJobs(String principalId, String category)
        throws UnexpectedDataStoreException
    {
        // Rows with STATUS 4 are left out. Matching uses the PRINCIPAL column, which saveBatchJob
        // fills from getPrincipal().getId(), not the LOGINUID column that searches use.
        Connection con = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = SQL_SELECT_BATCH_JOB + " WHERE STATUS != 4 " + 
                     "AND PRINCIPAL = ? " + (category == null ? "" : " AND CATEGORY = ?");
        try{
            ps = con.prepareStatement( sql );
            ps.setString( 1, principalId );
            // Parameter 2 exists only when the category clause was appended, so binding is guarded
            // by the same null check that built the SQL.
            if ( category != null ) {
                ps.setString( 2, category );
            }
            rs = ps.executeQuery();
            
            return processBatchJobRs( rs );
        } catch (SQLException sqle) {
            throw new UnexpectedDataStoreException( sqle ); 
        } finally {
            closeResultSet( rs );
            closeStatement( ps );
            closeConnection( con );
        }
    }

    /**
     * Get all unfinished jobs at the given node, or at all nodes if nodeId is null
     * @param nodeId the node id the job is running at.
     */
	public BatchJob[] getUnfinishedBatchJobs( String nodeId ) throws UnexpectedDataStoreException {
	    // A null nodeId selects the clause with no node parameter; otherwise the node is bound as
	    // the only parameter.
	    Connection con = getConnection();
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    
	    try{
		    if ( nodeId != null ) {
		    	// only return unfinished jobs at the given node
		        ps = con.prepareStatement( SQL_SELECT_BATCH_JOB + WHERE_BATCHJOB_UNFINISHED_AT_NODE_CLAUSE );
		        ps.setString( 1, nodeId );
		    } else {
		    	// return unfinished jobs at all nodes
		        ps = con.prepareStatement( SQL_SELECT_BATCH_JOB + WHERE_BATCHJOB_UNFINISHED_CLAUSE );
		    }
            rs = ps.executeQuery();

            return processBatchJobRs( rs );
        } catch (SQLException sqle) {
            throw new UnexpectedDataStoreException( sqle );
        } finally {
            closeResultSet( rs );
            closeStatement( ps );
            closeConnection( con );
        }
    }

    /**
     * process the result set of the SQL statement as the following columns:
     * ENCODED_DATA, STATUS, ERROR_MESSAGE, RESULT_LOCATION, FINISHED_NUMBER, TOTAL_NUMBER,
     * SCHEDULE_CLASS, NAME, SCHEDULE_DATA, NODE_ID, STATUS, SINGLE_RUN, LAST_UPDATED_ON, LAST_UPDATED_BY
     */
    private ScheduleJob[] processScheduleJobRs( ResultSet rs ) throws SQLException {
        // Builds one ScheduleJob per joined row; an empty result set gives an empty array, not
        // null. Each row's batch part comes from ENCODED_DATA with the first five status and
        // progress columns applied; PROGRESS_MSG is not in this query, so progress text stays as
        // serialized.
        ArrayList<ScheduleJob> jobs = new ArrayList<ScheduleJob>();
        while( rs.next() ) {
            // initialize BatchJob from the serialized data, then fill the
            // rest of job information from the table, such as finished_number, etc            
            int index = 0;
            BatchJob job = (BatchJob)deserialize( rs.getString( ++index ) );            
            job.setStatus( (byte)rs.getInt( ++index ) );
            job.setErrorMessage( rs.getString( ++index ) );
            job.setResultLocation( rs.getString( ++index ) );
            job.setFinishedNumber( rs.getInt( ++index ) );
            job.setTotalNumber( rs.getInt( ++index ) );

            ScheduleJob scjob = new ScheduleJob();
            // The schedule job takes the deserialized job's ID, which is also the schedule row's
            // ID because the query joins on equal IDs.
            scjob.setId( job.getId() );
            
            Persistable schedule = null;
            // Any failure to load or instantiate the class is audited and rethrown as
            // UnexpectedDataStoreException, which leaves the rest of the result set unread.
            String scheduleClass = rs.getString( ++index );
            try {
                Class clazz = Class.forName( scheduleClass );
                schedule = (Persistable)clazz.newInstance();
            } catch ( Exception ex ) {
                auditLog.logSystemEvent( SystemActionKey.READ_BATCH_JOB, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, ex );
                throw new UnexpectedDataStoreException( ex );
            }
            
            // NAME is read after SCHEDULE_CLASS because that is its position in
            // SQL_SELECT_SCHEDULE_JOB.
            scjob.setName( rs.getString( ++index ) );
            schedule.initFromSerializableString( rs.getString( ++index ) );
            scjob.setSchedule( (Schedule)schedule );
            scjob.setNodeId( rs.getString( ++index ) );
            // This is column 11, the schedule row's STATUS, not the batch row's STATUS read at
            // position 2.
            scjob.setStatus( (byte)rs.getInt( ++index ) );
            scjob.setSingleRun( rs.getBoolean( ++index ) );
            scjob.setLastUpdatedOn( TimestampHelper.denormalize( rs.getTimestamp( ++index ) ) );
            scjob.setLastUpdatedBy( rs.getString( ++index ) );
            scjob.setJob( job );
            jobs.add( scjob );
        }
        return jobs.toArray( new ScheduleJob[ jobs.size() ] );
    }

    /**
     * Get the ScheduleBatchJob for the given user.
     * @param principalId principal Id of the user. Only the job initiated by 
     * this principal will be returned.
     * @param category specify the type of the job. This is used to filter the 
     * job data. If this is null, all kinds of jobs will be returned.
     */
    public ScheduleJob[] getPrincipalScheduleJobs( String principalId, String category)
		    throws UnexpectedDataStoreException
		{
		    // Unlike getPrincipalBatchJobs, no status is excluded here; the join on ID and the
		    // optional category clause are the only filters besides the principal.
		    Connection con = getConnection();
		    PreparedStatement ps = null;
		    ResultSet rs = null;
		    String sql = SQL_SELECT_SCHEDULE_JOB + 
		                 " WHERE IMS_BATCH_JOB.ID = IMS_SCHEDULE_JOB.ID " +
		                 "AND IMS_BATCH_JOB.PRINCIPAL = ? " + (category == null ? "" : " AND IMS_BATCH_JOB.CATEGORY = ?");
		    try{
		        ps = con.prepareStatement( sql );
		        ps.setString( 1, principalId );
		        if ( category != null ) {
		            ps.setString( 2, category );
		        }
		        rs = ps.executeQuery();
		        
		        return processScheduleJobRs( rs );
		    } catch (SQLException sqle) {
		        throw new UnexpectedDataStoreException( sqle ); 
		    } finally {
		        closeResultSet( rs );
		        closeStatement( ps );
		        closeConnection( con );
		    }
		}

    /**
     * Get all unfinished schedule jobs at the given node, or at all nodes if nodeId is null
     * @param nodeId the node id the job is running at.
     */
    public ScheduleJob[] getUnfinishedScheduleJobs( String nodeId ) throws UnexpectedDataStoreException {
	    // Same node or all-nodes choice as getUnfinishedBatchJobs, but applied to the schedule
	    // row's NODE_ID.
	    Connection con = getConnection();
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    
	    try{
		    if ( nodeId != null ) {
		        ps = con.prepareStatement( SQL_SELECT_SCHEDULE_JOB + WHERE_SCHEDULE_JOB_UNFINISHED_AT_NODE_CLAUSE );
		        ps.setString( 1, nodeId );
		    } else {
		        ps = con.prepareStatement( SQL_SELECT_SCHEDULE_JOB + WHERE_SCHEDULE_JOB_UNFINISHED_CLAUSE );
		    }
            rs = ps.executeQuery();
            
            return processScheduleJobRs( rs );
        } catch (SQLException sqle) {
            throw new UnexpectedDataStoreException( sqle );
        } finally {
            closeResultSet( rs );
            closeStatement( ps );
            closeConnection( con );
        }
    }

    /**
     * process the result set of the SQL statement as the following columns:
     * ENCODED_DATA, STATUS, ERROR_MESSAGE, RESULT_LOCATION, FINISHED_NUMBER, TOTAL_NUMBER, PROGRESS_MSG
     */
    private BatchJob[] processBatchJobRs( ResultSet rs ) throws SQLException {
        // Reads columns in the order of SQL_SELECT_BATCH_JOB; every caller passes a result set
        // from a query built on that text.
        ArrayList<BatchJob> jobs = new ArrayList<BatchJob>();                
        while( rs.next() ) {
            // initialize BatchJob from the serialized data, then fill the
            // rest of job information from the table, such as finished_number, etc
            int index = 0;
            BatchJob job = (BatchJob)deserialize( rs.getString( ++index ) );
            
            // The column values replace whatever the serialized job held, so changes written only
            // to columns by updateBatchJobStatus or updateBatchJobProgress are seen on load.
            job.setStatus( (byte)rs.getInt( ++index ) );
            job.setErrorMessage( rs.getString( ++index ) );
            job.setResultLocation( rs.getString( ++index ) );
            job.setFinishedNumber( rs.getInt( ++index ) );
            job.setTotalNumber( rs.getInt( ++index ) );
            job.setProgressMsg( rs.getString( ++index ) );
            jobs.add( job );
        }
        // An empty result set gives an empty array, which loadBatchJob treats as not found.
        return jobs.toArray( new BatchJob[ jobs.size() ] );
    }
    
    /**
     * Search the batch job by the given filter and max row number.
     * @param filter The filter object constructed based on Filter interface
     * @param maxRows max rows fetched, 0 means no limit
     */
    public BatchJob[] searchBatchJob(Filter filter, int maxRows ) throws UnexpectedDataStoreException {

        // Delegates with an empty extra clause and no extra parameters.
        return searchBatchJob( filter, maxRows, "", null );
    }
    
        /**
     * Search the batch job by the given filter and max row number.
     * @param filter The filter object constructed based on Filter interface
     * @param maxRows max rows fetched, 0 means no limit
         * @param extraWhere append this extra where clause to the BatchJob query.
         * The extraWhere clause can contains parameters (question marks) and the 
         * SQL query will be paramertized based on addtionalClauseParams. This
         * should be used if the real value from code is to be passed as one of
         * the clause item.
         * @param additionalClauseParams the extra parameter list to be added to 
         * the WHERE clause if the paramertized where clause is leveraged. 
     */
    public BatchJob[] searchBatchJob(Filter filter, 
                                     int maxRows, 
                                     String extraWhere,
                                     List<String> additionalClauseParams ) throws UnexpectedDataStoreException {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // FilterSQL gets the table name and searchMap, so filter attribute names are looked up as
        // searchMap keys such as PRINCIPAL_UID.
        FilterSQL fs = new FilterSQL( filter, "IMS_BATCH_JOB", searchMap );

        try {
            // The connection is taken inside try so that the finally block also closes it when
            // building the statement fails.
            con = getConnection();
            ps = fs.toPreparedStatement( con, SQL_SELECT_BATCH_JOB, extraWhere, additionalClauseParams );
            // JDBC treats 0 as no limit; beyond maxRows further rows are dropped without notice.
            ps.setMaxRows( maxRows );
            rs = ps.executeQuery();
                
            return processBatchJobRs( rs );
        } catch (SQLException sqle) {
            throw new UnexpectedDataStoreException( sqle );
        } finally {
            closeResultSet( rs );
            closeStatement( ps );
            closeConnection( con );
        }
    }
    
    /**
     * Search the schedule batch job by the given filter and max row number.
     * @param filter The filter object constructed based on Filter interface
     * @param maxRows max rows fetched, 0 means no limit
     */
    public ScheduleJob[] searchScheduleJob(Filter filter, int maxRows ) throws UnexpectedDataStoreException {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // FilterGeneralSQL gets scheduleMap, so filter names resolve to the table-qualified
        // columns of the join.
        FilterGeneralSQL fs = new FilterGeneralSQL( filter, scheduleMap );        

        try {
            con = getConnection();
            // The join condition is passed as extra text starting with AND, in the same form as
            // the extraWhere used by getExpiredBatchJobs.
            ps = fs.toPreparedStatement( con, SQL_SELECT_SCHEDULE_JOB, 
                                         " AND IMS_BATCH_JOB.ID = IMS_SCHEDULE_JOB.ID" );
            ps.setMaxRows( maxRows );
            rs = ps.executeQuery();
                
            return processScheduleJobRs( rs );
        } catch ( SQLException sqle ) {
            throw new UnexpectedDataStoreException( sqle );
        } finally {
            closeResultSet( rs );
            closeStatement( ps );
            closeConnection( con );
        }
    }
    
    /**
     * Get Expired Batch Jobs
     */
    public BatchJob[] getExpiredBatchJobs() {
        // retrieve all the jobs in completed status at this instance and keep
        // those whose age has passed.
        Filter failed     = Filter.equal( COL_STATUS, 2 );
        // STATUS values 2, 3 and 6 are the ones treated as complete here; they are combined with
        // OR below.
        Filter canceled   = Filter.equal( COL_STATUS, 3 );
        Filter terminated = Filter.equal( COL_STATUS, 6 );

        // Holds the single value for the question mark in extraWhere: the ID of the home instance.
        ArrayList<String> params = new ArrayList<String>();
        params.add(HomeInstanceID.get().getId());        
        // Limits the search to jobs whose NODE_ID is the NAME of a node belonging to the home
        // instance, so only this instance's jobs are considered.
        String extraWhere = "AND NODE_ID IN (SELECT NAME FROM IMS_INSTANCE_NODE WHERE INSTANCE_ID = ?)"; 
        // maxRows 0 fetches every matching job.
        BatchJob[] allJobs = searchBatchJob( Filter.or(failed, canceled, terminated), 0, extraWhere, params );
            
        long currentTime = System.currentTimeMillis();
        ArrayList<BatchJob> removeableJobs = new ArrayList<BatchJob>();
        if ( allJobs != null ) {
            for ( BatchJob theJob : allJobs ) {
                // check if it is expired.
                long timepassed;                 
                Date compDate = theJob.getCompleteDate();
                // Without a completion date the reference time is creation time plus 24 hours, so
                // such a job becomes removable 24 hours plus its age after it was created.
                if ( compDate == null ) {
                    // if compDate is null, let it be removed after 24 hours
                    timepassed = theJob.getCreationTime().getTime() + (24 * 60 * 60 * 1000L);
                } else {
                    timepassed = compDate.getTime();
                }
                
                // Age is in minutes. With age 60 the limit is 3,600,000 ms: a job completed 90
                // minutes ago (5,400,000 ms) is returned, one completed 30 minutes ago is kept. A
                // job with no completion date created 20 hours ago has a reference time 4 hours
                // ahead, so the difference is negative and it is kept.
                if ( currentTime - timepassed > theJob.getAge() * 60 * 1000L ) {
                    removeableJobs.add( theJob );
                }
            }
        }
        
        // Only returns the expired jobs; removing them is left to the caller.
        return removeableJobs.toArray( new BatchJob[ 0 ] );
    }

    /**
     * Close failures are audited and swallowed so that a failing close here does not stop the
     * statement and connection from being closed after it.
     */
    private void closeResultSet( ResultSet rs ) {
        try {
            if ( rs != null ) {
                rs.close();
            }
        } catch( SQLException ex ) {
            logUnexpectedSQLException( ex, SystemActionKey.ACCESS_DATABASE );
        }            
    }
    
    /**
     * Same rule as closeResultSet: the exception is audited and not rethrown.
     */
    private void closeStatement( Statement statement ) {
        try {
            if ( statement != null ) {
                statement.close();
            }
        } catch( SQLException ex ) {
            logUnexpectedSQLException( ex, SystemActionKey.ACCESS_DATABASE );
        }            
    }
    
    /**
     * Accepts null, so finally blocks can call it even when no connection was obtained; for pooled
     * connections close() is what returns the connection to the ConnectionManager's source.
     */
    public void closeConnection (Connection con) {
        try{
            if (con != null) {
                con.close();
            }
        } catch (SQLException sqle) {
            logUnexpectedSQLException( sqle, SystemActionKey.ACCESS_DATABASE );
        }            
    }
    
    /**
     * Records the exception against the given action with reason UNEXPECTED_EXCEPTION; the close
     * helpers pass ACCESS_DATABASE.
     */
    public void logUnexpectedSQLException( SQLException sqle, SystemActionKey systemAction ) {
        auditLog.logSystemEvent( systemAction, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, sqle );
    } 
    
    /**
     * Records a failed action with reason UNEXPECTED_DATABASE_OPERATION_FAILURE and no exception
     * attached.
     */
    public void logUnexpectedSQLUpdateResult (SystemActionKey systemAction) {
        auditLog.logSystemEvent( systemAction, Result.FAIL, ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE );
    }
    
    /**
     * Set only through setConnectionManager; while it is null getConnection returns null.
     */
    private ConnectionManager connectionManager;    
}
