package com.rsa.ims.connectionpool.manager.impl;

import com.rsa.common.SystemException;
import com.rsa.ims.common.timer.TimerEventListener;
import com.rsa.ims.common.timer.TimerInfo;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.common.timer.TimerServiceException;
import com.rsa.ims.connectionpool.manager.DelegatingInitialContextFactory;
import com.rsa.ims.connectionpool.manager.FailoverAware;
import com.rsa.ims.connectionpool.manager.PoolMetaDataProvider;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Date;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * a failover-ready InitialContextFactory implementation.
 *
  */
public class FailoverContextFactoryImpl extends DelegatingInitialContextFactory implements FailoverAware,
      PoolMetaDataProvider, TimerEventListener
{

   /**
    * Instruments force failover.
    */
   static final String FORCE_FAILOVER = "com.rsa.ims.connectionpool.manager.force_failover";
   /**
    * Seconds are multiplied by 1000 wherever failbackAttemptInterval reaches a timer or clock
    * comparison; for example, 30 gives a 30000 ms period.
    */
   private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(FailoverContextFactoryImpl.class);
   private static final AuditLog log = AuditLogFactory.getLog(FailoverContextFactoryImpl.class);
   /**
    * Only the primary or, during failover, the secondary is ever handed to setTargetFactory; the
    * secondary is never the target outside failover.
    */
   private InitialContextFactory primaryContextFactory;
   private InitialContextFactory secondaryContextFactory;
   /**
    * Set only after a timer is scheduled in failover and cleared only after that timer is removed
    * in restore, so it stays in step with timerInfo.
    */
   private volatile boolean inFailover;
   private String name;
   private boolean readOnly;
   private long failbackAttemptInterval;
   private TimerService timerService;
   /**
    * Non-null exactly while inFailover is true; restore passes it to removeTimer and then clears
    * it.
    */
   private TimerInfo timerInfo;

   /**
    * Default Constructor.
    */
   public FailoverContextFactoryImpl()
   {
      // Nothing to do.
   }

   /**
    * Constructor.
    *
    * @param setName the name of the pool
    * @param primary the primary context factory 
    * @param secondary the secondary context factory
    * @param readOnly read only flag
    * @param timerService the timer service
    * @param failbackAttemptInterval seconds between attempts to restore the primary context factory
    */
   public FailoverContextFactoryImpl(String setName, InitialContextFactory primary, InitialContextFactory secondary,
                                     boolean readOnly, TimerService timerService, long failbackAttemptInterval)
   {
      // Assignment order matters only for the last line: the target factory is set from primary
      // after all fields are in place.
      this.name = setName;
      this.primaryContextFactory = primary;
      this.secondaryContextFactory = secondary;
      this.readOnly = readOnly;
      this.timerService = timerService;
      this.failbackAttemptInterval = failbackAttemptInterval;

      // The secondary should never be accessed directly so it is never assigned as the "target" factory.
      // We only want to take any action on the secondary context factory in the event of a failover.
      setTargetFactory(primary);
   }

   /**
    * Setter method for the primaryContextFactory property.
    *
    * @param primaryContextFactory an InitialContextFactory instance.
    */
   public void setPrimaryContextFactory(InitialContextFactory primaryContextFactory)
   {
      // The target is reset to the primary even if a failover is in progress, so calling this
      // mid-failover leaves inFailover true while the primary is the target.
      this.primaryContextFactory = primaryContextFactory;

      // Update the target factory reference.
      setTargetFactory(primaryContextFactory);
   }

   /**
    * Setter method for the secondaryContextFactory property.
    *
    * @param secondaryContextFactory an InitialContextFactory instance.
    */
   public void setSecondaryContextFactory(InitialContextFactory secondaryContextFactory)
   {
      this.secondaryContextFactory = secondaryContextFactory;
   }

   /**
    * Has a secondary factory been configured?
    *
    * @return {@code true} if a secondary factory instance has been configured otherwise {@code false}.
    */
   boolean hasSecondaryContextFactory()
   {
      return secondaryContextFactory != null;
   }

   /**
    * Getter method for the name property.
    *
    * @return the name of the context factory.
    */
   public String getName()
   {
      return name;
   }

   /**
    * Setter method for the name property.
    *
    * @param name the name of the context factory.
    */
   public void setName(String name)
   {
      this.name = name;
   }

   /**
    * Getter method for the readOnly property.
    *
    * @return whether the context factory is read-only.
    */
   public boolean isReadOnly()
   {
      return readOnly;
   }

   /**
    * Setter method for the readOnly property.
    *
    * @param readOnly can the context be used for write operations.
    */
   public void setReadOnly(boolean readOnly)
   {
      this.readOnly = readOnly;
   }

   /** {@inheritDoc} */
   @Override
   public Context getInitialContext(Hashtable environment) throws NamingException
   {
      // If the magic environment key is provided for us then we are forcing a failover.
      if ((environment != null) && (environment.remove(FORCE_FAILOVER) == Boolean.TRUE) && (secondaryContextFactory != null))
      {
         // Perform failover now.
         try
         {
            // A null cause is logged for a forced failover, since no lookup has failed yet.
            failover(null);

            // Recurse and go to the secondary now.
            return getInitialContext(environment);
         }
         finally
         {
            // Runs after the secondary lookup returns or throws, so a forced failover lasts for
            // one call only.
            restore();
         }
      }
      else
      {
         try
         {
            // With no failover, this goes to the primary; during failover, it goes to the
            // secondary.
            return super.getInitialContext(environment);
         }
         catch (NamingException e)
         {
            // Only one failover per failed call: if the secondary also fails while inFailover is
            // true, the exception is thrown rather than recursing again.
            boolean failedOver = false;
            synchronized (this)
            {
               if (!inFailover && (secondaryContextFactory != null))
               {
                  // Schedules the failback timer before switching the target; if scheduling fails, a
                  // SystemException is thrown and the target stays on the primary.
                  failover(e);
                  failedOver = true;
               }
            }
            if (failedOver)
            {
               // Recurse to get the secondary.
               return getInitialContext(environment);
            }
            else
            {
               throw e;
            }
         }
      }
   }

   /** {@inheritDoc} */
   public void failover(Exception cause)
   {
      try
      {
         // First attempt starts now.
         final long schedule = System.currentTimeMillis();
         Date date = new Date(schedule);

         // Schedule a timer that will attempt to restore connectivity to the primary at the configured interval.
         timerInfo = timerService.addTimer(this, null, date, failbackAttemptInterval * 1000);
      }
      catch (TimerServiceException e)
      {
         log.logSystemEvent(SystemActionKey.CONN_POOL_FAILOVER, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);

         throw new SystemException("Unexpected exception occured during failover", e);
      }

      // Set only after the timer is added, so a TimerServiceException leaves the state unchanged.
      inFailover = true;

      setTargetFactory(secondaryContextFactory);

      log.logSystemEvent(SystemActionKey.CONN_POOL_FAILOVER, Result.WARN, null, cause, name);
   }

   /** {@inheritDoc} */
   public void restore()
   {
      // Guards against removing a null timerInfo; repeated or stray restore calls are only traced.
      if (!inFailover)
      {
         TRACE_LOG.log(Level.WARN, "Attempt to restore primary data source while not in a failover state.");
         return;
      }

      try
      {
         // The timer is removed before the state is cleared; if removal fails, the factory stays
         // in failover with its timer still registered.
         timerService.removeTimer(timerInfo);
      }
      catch (TimerServiceException e)
      {
         log.logSystemEvent(SystemActionKey.CONN_POOL_RESTORE, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);

         throw new SystemException("Unexpected exception occured during restore", e);
      }

      timerInfo = null;
      inFailover = false;
      setTargetFactory(primaryContextFactory);

      log.logSystemEvent(SystemActionKey.CONN_POOL_RESTORE, Result.WARN, null, new String[]{name});
   }

   /** {@inheritDoc} */
   public boolean isInFailure()
   {
      return inFailover;
   }

   /** {@inheritDoc} */
   public void onTimer(TimerInfo info)
   {
      // Try to connect to the primary.
      try
      {
         // A null environment is passed, so the probe uses the primary factory's default settings
         // rather than the caller's.
         Context context = primaryContextFactory.getInitialContext(null);

         // The probe context is closed at once because it is used only to prove the primary is
         // reachable.
         context.close();

         // Called from the timer thread; this is what removes the repeating timer once the primary
         // answers.
         restore();
      }
      catch (NamingException e)
      {
         // Primary still unavailable; the next timer event retries.
      }
   }

}
