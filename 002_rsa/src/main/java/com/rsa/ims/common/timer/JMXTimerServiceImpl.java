/*
 * Schedules timer callbacks through a JMX Timer MBean and runs each one inside a Spring
 * transaction. initialize must run first: it registers the Timer on an MBean server, creating one
 * if none was injected, subscribes this object to its notifications and starts it. Each addTimer
 * stores a JMXTimerInfo as the notification's user data; when it fires, handleNotification takes
 * that object back and executes it through the shared transaction template, which calls the
 * listener.
 */
package com.rsa.ims.common.timer;

import java.util.Date;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.NotificationFilterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.timer.Timer;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class JMXTimerServiceImpl implements TimerService, NotificationListener {

    private MBeanServer jmxServer = null;

    /**
     * True only when initialize created the MBean server itself, so destroy releases just a server
     * this object made, never an injected one.
     */
    private boolean releaseJmxserver = false;

    private TransactionTemplate requiredTransactionTemplate;

    /**
     * Seconds; read only inside setTransactionManager, so setTransactionTimeout must be called
     * before it, otherwise the template keeps 600.
     */
    private int transactionTimeout = 600;

    private Timer timer;

    /**
     * Used as both notification type and message; the filter in initialize passes only this type
     * to handleNotification.
     */
    private static final String TIMER = "Timer";

    /**
     * Fixed ObjectName, so one instance per MBean server; a second registration fails and surfaces
     * as a TimerServiceException.
     */
    private static final String NAME = "Services:type=Timer";

    /**
     * @param jmxServer
     *            An instance of an MBeanServer
     */
    public void setJmxServer(MBeanServer jmxServer) {
        this.jmxServer = jmxServer;
    }

    /**
     * @param transactionManager
     *            The transaction manager.
     * */
    public void setTransactionManager(PlatformTransactionManager transactionManager) {
        this.requiredTransactionTemplate = new TransactionTemplate(transactionManager);
        this.requiredTransactionTemplate.setName("JMX Timer Transaction Template");
        this.requiredTransactionTemplate.setTimeout(transactionTimeout);
        this.requiredTransactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRED);

    }

    public void setTransactionTimeout(int seconds) {
        this.transactionTimeout = seconds;
    }

    public void initialize() throws TimerServiceException {
        try {
            if (jmxServer == null) {
                jmxServer = MBeanServerFactory.createMBeanServer();
                releaseJmxserver = true;
            }

            timer = new Timer();
            ObjectName objectName = new ObjectName(NAME);
            jmxServer.registerMBean(timer, objectName);
            NotificationFilterSupport filter = new NotificationFilterSupport();
            filter.enableType(TIMER);
            timer.addNotificationListener(this, filter, null);
            timer.start();
        } catch (Exception e) {
            throw new TimerServiceException("Registering timer failed.", e);
        }
    }

    public void handleNotification(Notification notification, Object handback) {
        // set the ClassLoader
        ClassLoader saveClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            // The context class loader is switched to the one that loaded this class while the
            // callback runs, and the caller's loader is restored even if the transaction throws.
            Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
            // The user data is the JMXTimerInfo given to addNotification, which doubles as the
            // transaction callback.
            TransactionCallback info = (TransactionCallback) notification.getUserData();
            requiredTransactionTemplate.execute(info);
        } finally {
            Thread.currentThread().setContextClassLoader(saveClassLoader);
        }
    }

    public void destroy() throws TimerServiceException {
        try {
            ObjectName objectName = new ObjectName(NAME);
            // Removes only the MBean registered by initialize; the timer and server fields are
            // cleared in finally even when this fails, so initialize is needed before reuse.
            jmxServer.unregisterMBean(objectName);
            if (releaseJmxserver) {
                MBeanServerFactory.releaseMBeanServer(jmxServer);
            }
        } catch (Exception e) {
            throw new TimerServiceException("Unregistering timer failed.", e);
        } finally {
            timer = null;
            jmxServer = null;
        }
    }

    /**
     * @param opaque
     *            An opaque object factored into the TimerEvent
     */
    public TimerInfo addTimer(TimerEventListener listener, Object opaque, Date date, long delay, long occurrences) throws TimerServiceException {
        try {
            JMXTimerInfo task = new JMXTimerInfo(listener, opaque);
            // Here delay is the JMX period in milliseconds and occurrences the JMX occurrence
            // count; the library rejects invalid arguments with IllegalArgumentException, wrapped
            // below.
            Integer timerId = timer.addNotification(TIMER, TIMER, task, date, delay, occurrences);
            // With past notifications disabled, a notification whose date went by while the timer
            // was stopped is not replayed on restart.
            timer.setSendPastNotifications(false);
            task.setTimerId(timerId);
            return task;
        } catch (IllegalArgumentException e) {
            throw new TimerServiceException("addTimer failed.", e);
        }
    }

    /**
     * @param opaque
     *            An opaque object factored into the TimerEvent
     */
    public TimerInfo addTimer(TimerEventListener listener, Object opaque, Date date, long delay) throws TimerServiceException {
        try {
            JMXTimerInfo task = new JMXTimerInfo(listener, opaque);
            // With no occurrence count the JMX timer repeats a periodic notification until it is
            // removed.
            Integer timerId = timer.addNotification(TIMER, TIMER, task, date, delay);
            timer.setSendPastNotifications(false);
            task.setTimerId(timerId);
            return task;
        } catch (IllegalArgumentException e) {
            throw new TimerServiceException("addTimer failed.", e);
        }
    }

    /**
     * @param info
     *            The TimerInfo object to remove.
     */
    public void removeTimer(TimerInfo info) throws TimerServiceException {
        Integer timerId = ((JMXTimerInfo) info).getTimerId();
        try {
            // An id the timer no longer holds raises InstanceNotFoundException, wrapped with the
            // id in the message.
            timer.removeNotification(timerId);
        } catch (InstanceNotFoundException e) {
            throw new TimerServiceException("Unable to remove timer, id = " + timerId, e);
        }
    }

    public void stop() throws TimerServiceException {
        // All notifications are removed before stopping, so start afterwards resumes an empty
        // timer and earlier timers must be added again.
        timer.removeAllNotifications();
        timer.stop();
    }

    public void start() throws TimerServiceException {
        timer.start();
    }

    private class JMXTimerInfo implements TimerInfo, TransactionCallback {

        private Integer timerId;

        private final TimerEventListener listener;

        private final Object opaque;

        JMXTimerInfo(TimerEventListener listener, Object opaque) {
            this.listener = listener;
            this.opaque = opaque;
        }

        Integer getTimerId() {
            return timerId;
        }

        void setTimerId(Integer timerId) {
            this.timerId = timerId;
        }

        public Object getUserData() {
            return opaque;
        }

        /**
         * Listener exceptions are swallowed, so the template sees a normal return and
         * handleNotification is not interrupted by a listener failure.
         */
        public Object doInTransaction(TransactionStatus status) {
            try {
                listener.onTimer(this);
            } catch (Throwable e) {
                // listener failures are ignored
            }
            return null;
        }
    }
}
