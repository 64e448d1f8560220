/*
 * Coordinates switching a set of registered FailoverAware objects to their backups and back again.
 * When a caller reports an error through handleFactoryError, it starts a repeating timer if none
 * is running, sends a critical notification, and calls failover on every registered object, all
 * under one fair lock. The timer service then calls onTimer at each interval. Once the first
 * object in the set reports its primary or secondary as reachable, the timer is removed, the timer
 * field is cleared, and restore is called on every object. The timerInfo field is the shared state
 * that marks whether a restore timer is running.
 */
package com.rsa.ims.connectionpool.manager.impl;

import com.rsa.common.SystemException;
import com.rsa.ims.common.timer.TimerEventListener;
import com.rsa.ims.common.timer.TimerInfo;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.common.timer.TimerServiceException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.connectionpool.manager.FailoverAware;
import com.rsa.ims.criticalnotification.CriticalNotificationAdministration;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditContext;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;

/**
 * FailoverController handles fail-over logic, for the FailoverConnectionPool implementation. Classes making use of the
 * FailoverController should register their failoverAware object using registerFailoverAware and a failover will be
 * attempted for each failoverAware object if the main object detects that a service outage has occurred.
 */
public class FailoverController implements TimerEventListener {
   private static final String RESOURCE_BUNDLE_NAME = "com.rsa.ims.connectionpool.manager.impl.CriticalNotificationMsgs";
   
   private static final String MESSAGE_KEY_WITHOUT_NAME = "withoutIdentitySourceName";
   private static final String MESSAGE_KEY_WITH_NAME = "withIdentitySourceName";
   private static final String MESSAGE_KEY_IDENTITY_SOURCE_CONNECT_FAILED = "critical.notification.identity.source.connect.failed";
   
   /**
    * Passed to notifyEvent with each message. It is package visible, so other classes in this
    * package can refer to it.
    */
   static final String CRITICAL_NOTIFICATION_CONFIGURATION_CHECK_ENABLED_LDAP_CONNECTION_KEY = "ims.critical_notification.enabled.ldap_connection_check";
   
   private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(FailoverController.class);
   private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(FailoverController.class);
   
   private CriticalNotificationAdministration criticalNotificationAdministration;
   private final TimerService timerService;
   private final long restoreAttemptIntervalMillis;
   /**
    * HashSet iteration order is unspecified, which matters because onTimer tests only the first
    * element it returns. Adding the same object twice keeps a single entry.
    */
   private final Collection<FailoverAware> failoverAwares = new HashSet<FailoverAware>();
   private final ResourceBundle i18nMsgs = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);
   /**
    * Handle of the running restore timer, or null when none runs. It is set in handleFactoryError
    * and cleared in onTimer, both while controllerLock is held.
    */
   private TimerInfo timerInfo;
   
   /**
    * The lock is fair, so waiting threads acquire it roughly in arrival order. It serializes
    * failover and restore against each other.
    */
   private final Lock controllerLock = new ReentrantLock(true);
   
   public FailoverController(TimerService timerService, long restoreAttemptInterval,
                             CriticalNotificationAdministration criticalNotificationAdministration) {
      
      this.criticalNotificationAdministration = criticalNotificationAdministration;
      
      this.timerService = timerService;
      this.timerInfo = null;
      
      // The interval arrives in seconds and is stored in milliseconds, so 30 becomes 30000. The
      // same value is used as both the first delay and the repeat period.
      this.restoreAttemptIntervalMillis = restoreAttemptInterval * 1000;
   }
   
   public void registerFailoverAware(FailoverAware failoverAware) {
      failoverAwares.add(failoverAware);
   }
   
   /**
    * Each acquireLock must be matched by a releaseLock on the same thread, because a ReentrantLock
    * can only be unlocked by its owner.
    */
   void acquireLock() {
      controllerLock.lock();
   }
   
   void releaseLock() {
      controllerLock.unlock();
   }
   
   /**
    * Handle the error by attempting to failover.
    * 
    * @param error the error that triggered the failover
    */
   void handleFactoryError(Exception error) {
      acquireLock();
      try {
         try {
            // Only the first error of a failure episode schedules a timer; later errors skip
            // straight to notification and failover. For example, with a 30 second interval and an
            // error at time T, the first restore check runs at T+30s and then every 30s.
            if (timerInfo == null) {
               Date start = new Date(System.currentTimeMillis() + restoreAttemptIntervalMillis);
               this.timerInfo = this.timerService.addTimer(this, null, start, restoreAttemptIntervalMillis);
            }
         } catch (TimerServiceException e) {
            // A timer failure is audited and rethrown as an unchecked SystemException, so neither
            // the notification nor any failover happens. The outer finally still releases the
            // lock.
            AUDIT_LOG.logSystemEvent(SystemActionKey.CONN_POOL_FAILOVER, Result.FAIL,
                  ReasonKey.UNEXPECTED_EXCEPTION, e);
            throw new SystemException("Unexpected exception occured during failover", e);
         }
         
         // The notification runs before the failover calls and never propagates an exception,
         // because notifyForFailover catches its own errors.
         notifyForFailover();
         // Every registered object is switched, not only the one whose connection failed.
         for (FailoverAware failoverAware : failoverAwares) {
            failoverAware.failover(error);
         }
      } finally {
         releaseLock();
      }
   }
   
   /* ******* Interface methods implemented below *********** */
   @Override
   public void onTimer(TimerInfo unused) {
      // If the first registered DataSource can be connected to, we consider it to be up for all.
      if (failoverAwares.iterator().next().testPrimaryConnection()
          || failoverAwares.iterator().next().testSecondaryConnection()) {
         // Reached when the first element of the set answers true to either test. Both tests run
         // before the lock is taken. At least one object must be registered before the timer
         // fires, because the tests read the set's first element.
         acquireLock();
         try {
            try {
               // A failed removal is only audited; the field is still cleared and restore still
               // runs on every object.
               timerService.removeTimer(timerInfo);
            } catch (TimerServiceException e) {
               AUDIT_LOG.logSystemEvent(SystemActionKey.CONN_POOL_RESTORE, Result.FAIL,
                     ReasonKey.UNEXPECTED_EXCEPTION, e);
            }
            
            // Clear the timer so that we can create a new one in the future
            timerInfo = null;
            
            // Restore is applied to all objects, even though only one of them was tested.
            for (FailoverAware failoverAware : failoverAwares) {
               failoverAware.restore();
            }
            
         } finally {
            releaseLock();
         }
      }
   }
   
   /* ******* Private methods implemented below ********** */
   private void notifyForFailover() {
      // If no notification service was passed to the constructor, it is looked up from the
      // component registry on first use and kept for later calls.
      if(criticalNotificationAdministration == null) {
         criticalNotificationAdministration = (CriticalNotificationAdministration) ComponentUtils.getBean("CriticalNotificationAdministration");
      }
      
      try {
         // The identity source name comes from the current audit context and may be null or blank;
         // getCriticalNotificationMsg handles both.
         final String isName = (String)AuditContext.getValue(AuditContext.Key.IDENTITY_SRC_NAME);
         String message = getCriticalNotificationMsg(isName);
         // notifyEvent runs with system privileges through doAsSystem. Any exception from building
         // or sending the message is logged at WARN and swallowed, so failover continues.
         SecurityContext.doAsSystem(new PrivilegedExceptionAction<Object>() {
            @Override
            public Object run() throws Exception {
               criticalNotificationAdministration.notifyEvent(message, CRITICAL_NOTIFICATION_CONFIGURATION_CHECK_ENABLED_LDAP_CONNECTION_KEY);
               return null;
            }
         });
      } catch (Exception e) {
         TRACE_LOG.log(Level.WARN, "Unable to send critical notification message", e);
      }
   }
   
   /**
    * Builds the message in two steps: choose a suffix from the bundle, then insert it as argument
    * {0} of the connect-failed pattern. A null or blank name uses the plain
    * withoutIdentitySourceName text. Otherwise the withIdentitySourceName pattern is formatted
    * with the name, so a name of corp-ldap becomes that pattern's argument {0}. A missing key
    * makes getString throw MissingResourceException, which notifyForFailover catches.
    */
   private String getCriticalNotificationMsg(String isName) {
      String suffix;
      
      if (StringUtils.isBlank(isName)) {
         suffix = i18nMsgs.getString(MESSAGE_KEY_WITHOUT_NAME);
      } else {
         String suffixPattern = i18nMsgs.getString(MESSAGE_KEY_WITH_NAME);
         suffix = MessageFormat.format(suffixPattern, isName);
      }
      String messagePattern = i18nMsgs.getString(MESSAGE_KEY_IDENTITY_SOURCE_CONNECT_FAILED);
      return MessageFormat.format(messagePattern, suffix);
   }
}
