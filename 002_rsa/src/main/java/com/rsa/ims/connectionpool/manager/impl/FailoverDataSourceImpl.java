package com.rsa.ims.connectionpool.manager.impl;

import com.rsa.ims.connectionpool.manager.FailoverAware;
import com.rsa.ims.connectionpool.manager.PoolMetaDataProvider;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * Connection source implementation capable of performing customized failover handling.
 *
  */
public class FailoverDataSourceImpl extends DelegatingDataSource implements FailoverAware,
      PoolMetaDataProvider
{

   private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(FailoverDataSourceImpl.class);
   private static final AuditLog log = AuditLogFactory.getLog(FailoverDataSourceImpl.class);
   private DataSource primaryDataSource;
   private DataSource secondaryDataSource;
   private volatile boolean inFailover;
   private String name;
   private long failbackAttemptInterval;
   /**
    * Starts at zero, so the first call after a failover always tries a restore, since the gap is
    * far above any interval.
    */
   private long lastRestoreAttempt = 0;

   /**
    * Default Constructor.
    */
   public FailoverDataSourceImpl()
   {
   }

   /**
    * Non-default constructor.
    *
    * @param setName data source name - used for identification
    * @param primary primary data source
    * @param secondary secondary data source (performed when failure of primary data source occurs)
    * @param failInterval how long to wait between trying to restore primary data source
    */
   public FailoverDataSourceImpl(String setName, DataSource primary, DataSource secondary,
                                 long failInterval)
   {
      this.name = setName;
      this.primaryDataSource = primary;
      this.secondaryDataSource = secondary;
      this.failbackAttemptInterval = failInterval;

      // The secondary should never be accessed directly so it is never assigned as the "target" data source.
      // We only want to take any action on the secondary data source in the event of a failover.
      setTargetDataSource(primaryDataSource);

      // Called explicitly because this constructor bypasses Spring's lifecycle, and
      // DelegatingDataSource requires a target before use.
      afterPropertiesSet();
   }

   /**
    * Setter for spring injection.
    *
    * @param d used for general usage
    */
   public void setPrimaryDataSource(DataSource d)
   {
      this.primaryDataSource = d;

      // Update the target data source reference.
      setTargetDataSource(d);
   }

   /**
    * Setter for spring injection.
    *
    * @param d used for failover usage
    */
   public void setSecondaryDataSource(DataSource d)
   {
      this.secondaryDataSource = d;
   }

   /**
    * Getter of name property.  Used for auditing and tracking
    *
    * @return name of pool.  should be unique among other pools
    */
   public String getName()
   {
      return name;
   }

   /**
    * Setter for name property.
    *
    * @param n name of pool
    */
   public void setName(String n)
   {
      this.name = n;
   }

   @Override
   public Connection getConnection()
         throws SQLException
   {
      // Switches back to the primary at most once per interval before each request; a failing
      // primary then triggers failover again in the call below.
      attemptRestore();
      return getConnectionWithFailover();
   }

   @Override
   public Connection getConnection(String username, String password)
         throws SQLException
   {
      attemptRestore();
      return getConnectionWithFailover(username, password);
   }

   /**
    * Duplicates the credential-based variant; changes to the failover rule must be made in both.
    */
   private Connection getConnectionWithFailover()
         throws SQLException
   {
      try
      {
         return super.getConnection();
      }
      catch (SQLException e)
      {
         log.logSystemEvent(SystemActionKey.CONN_POOL_GET_CONNECTION, Result.FAIL,
                            ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE, e, name);

         // Only one failover per request: if the secondary fails too, the SQLException is
         // rethrown.
         if (!inFailover && (secondaryDataSource != null))
         {
            failover(e);

            // Recurse and go to the secondary now.
            return getConnectionWithFailover();
         }
         else
         {
            throw e;
         }
      }
   }

   private Connection getConnectionWithFailover(String username, String password)
         throws SQLException
   {
      try
      {
         return super.getConnection(username, password);
      }
      catch (SQLException e)
      {
         log.logSystemEvent(SystemActionKey.CONN_POOL_GET_CONNECTION, Result.FAIL,
                            ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE, e, name);

         if (!inFailover && (secondaryDataSource != null))
         {
            failover(e);

            // Recurse and go to the secondary now.
            return getConnectionWithFailover(username, password);
         }
         else
         {
            throw e;
         }
      }
   }

   /**
    * Synchronized so that concurrent callers cannot both restore and reset lastRestoreAttempt;
    * failover and restore take the same lock, the connection paths do not.
    */
   private synchronized void attemptRestore()
   {
      if (inFailover)
      {
         long curTime = System.currentTimeMillis();
         // For example, with a 60-second interval, a restore is attempted once more than 60000 ms
         // have passed since the last one.
         long time = curTime - lastRestoreAttempt;
         // A negative difference means the clock went backwards; retry immediately.
         if (time > (failbackAttemptInterval * 1000) || time < 0)
         {
            // Restores without checking the primary; a primary that is still down fails on the
            // next getConnection and fails over again.
            restore();
            lastRestoreAttempt = curTime;
         }
      }
   }

   /** {@inheritDoc} */
   public synchronized void failover(Exception cause)
   {
      // Unlike the context-factory version, no timer is used; restores are driven lazily by
      // attemptRestore on later requests.
      inFailover = true;

      log.logSystemEvent(SystemActionKey.CONN_POOL_FAILOVER, Result.SUCCESS, null, cause, name);

      setTargetDataSource(secondaryDataSource);
   }

   /** {@inheritDoc} */
   public synchronized void restore()
   {
      if (!inFailover)
      {
         TRACE_LOG.log(Level.WARN, "Attempt to restore primary data source while not in a failover state.");
         return;
      }

      inFailover = false;

      log.logSystemEvent(SystemActionKey.CONN_POOL_RESTORE, new String[]{name});

      setTargetDataSource(primaryDataSource);
   }

   /** {@inheritDoc} */
   public boolean isInFailure()
   {
      return inFailover;
   }

   /** {@inheritDoc} */
   public boolean isSecureConnectionUsed()
   {
      return false;
   }

   /** {@inheritDoc} */
   public boolean isReadOnly()
   {
      // This data source never reports itself as read-only.
      return false;
   }

}
