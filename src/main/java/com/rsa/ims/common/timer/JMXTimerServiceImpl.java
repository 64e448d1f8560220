/*
 * Schedules listener callbacks through a javax.management.timer.Timer MBean registered as
 * Services:type=Timer and receives each firing as a JMX notification on this object. initialize
 * must run before addTimer, start or stop: it creates a private MBeanServer when none is injected,
 * registers and starts the timer, and subscribes this listener. Each addTimer call attaches a
 * JMXTimerInfo as the notification's user data, and handleNotification runs it as a Spring
 * TransactionCallback with REQUIRED propagation. destroy unregisters the MBean and releases the
 * server only if this class created it.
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
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * JMX Timer based implementation of the TimerService.
 * 
 *
 */
public class JMXTimerServiceImpl implements TimerService, NotificationListener {

    private static final String TIMER = "Timer";

    private static final String NAME = "Services:type=Timer";

    private MBeanServer jmxServer = null;

    /**
     * True only when initialize created the server itself, so destroy releases only servers this
     * class owns.
     */
    private boolean releaseJmxserver = false;

    private TransactionTemplate requiredTransactionTemplate;

    /**
     * In seconds; it is copied into the template when setTransactionManager runs, so it must be
     * set before that call.
     */
    private int transactionTimeout = 600;

    private Timer timer;

    // Constructor
    public JMXTimerServiceImpl() {
        super();
    }

    // Configuration

    public void setJmxServer(MBeanServer jmxServer) {
        this.jmxServer = jmxServer;
    }

    public void setTransactionManager(PlatformTransactionManager transactionManager) {

        requiredTransactionTemplate = new TransactionTemplate(transactionManager);
        requiredTransactionTemplate.setName("JMX Timer Transaction Template");
        requiredTransactionTemplate.setTimeout(transactionTimeout);
        requiredTransactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
    }

    public void setTransactionTimeout(int transactionTimeout) {
        this.transactionTimeout = transactionTimeout;
    }

    public void initialize() throws TimerServiceException {
        try {
            if (jmxServer == null) {
                jmxServer = MBeanServerFactory.createMBeanServer();
                releaseJmxserver = true;
            }
            timer = new Timer();
            ObjectName objName = new ObjectName(NAME);
            jmxServer.registerMBean(timer, objName);
            NotificationFilterSupport filter = new NotificationFilterSupport();
            // NotificationFilterSupport passes notifications whose type starts with Timer, which
            // is the type addTimer uses for every notification.
            filter.enableType(TIMER);

            timer.addNotificationListener(this, filter, null);
            timer.start();

        }
        catch (Exception e) {
            // Any failure, such as the object name already being registered on the server, is
            // rethrown as a TimerServiceException.
            throw new TimerServiceException("Registering timer failed.", e);
        }
    }

    public void handleNotification(Notification notification, Object ignored) {
        // run the callback with this class's loader as context loader
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try {
            // The timer thread's context loader may not see this application's classes, so this
            // class's loader is installed for the callback and the previous loader is restored in
            // finally.
            Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());

            // handle a timer event
            TransactionCallback callback = (TransactionCallback) notification.getUserData();
            
            // The user data is the JMXTimerInfo set in addTimer; setTransactionManager must have
            // been called before the first notification arrives.
            requiredTransactionTemplate.execute(callback);
        
        }finally{
            Thread.currentThread().setContextClassLoader(cl);
        }

    }

    public void destroy() throws TimerServiceException {
        try {
            ObjectName objName = new ObjectName(NAME);
            jmxServer.unregisterMBean(objName);
            if (releaseJmxserver) {
                MBeanServerFactory.releaseMBeanServer(jmxServer);
            }
        }
        catch (Exception e) {
            throw new TimerServiceException("Unregistering timer failed.", e);
        }finally{
            // The fields are cleared even on failure, so a later initialize creates a new server
            // unless one is injected again.
            timer = null;
            jmxServer = null;
        }

    }

    public TimerInfo addTimer(TimerEventListener listener, Object opaque, Date date, long period, long occurences) throws TimerServiceException {
        try {
            JMXTimerInfo info = new JMXTimerInfo(listener, opaque);
            // The JMX timer treats an occurrence count of 0 as repeating without limit and rejects
            // invalid date, period or count values with IllegalArgumentException.
            Integer id = timer.addNotification(TIMER, TIMER, info, date, period, occurences);
            // Notifications whose time has already passed when the timer starts are skipped
            // instead of being delivered late.
            timer.setSendPastNotifications(false);
            info.setTimerId(id);
            return info;
        }
        catch (IllegalArgumentException e) {
            throw new TimerServiceException("addTimer failed.", e);
        }
    }

    public TimerInfo addTimer(TimerEventListener listener, Object opaque, Date date, long period) throws TimerServiceException {
        try {
            JMXTimerInfo info = new JMXTimerInfo(listener, opaque);
            // This overload sets no occurrence count, so with a nonzero period the notification
            // repeats until it is removed.
            Integer id = timer.addNotification(TIMER, TIMER, info, date, period);
            timer.setSendPastNotifications(false);
            info.setTimerId(id);
            return info;
        }
        catch (IllegalArgumentException e) {
            throw new TimerServiceException("addTimer failed.", e);
        }
    }

    public void removeTimer(TimerInfo info) throws TimerServiceException {
        Integer id = ((JMXTimerInfo) info).getTimerId();
        try {
            // removeNotification throws InstanceNotFoundException for an unknown id, for example a
            // timer already removed or cleared by stop.
            timer.removeNotification(id);
        }
        catch (InstanceNotFoundException e) {
            throw new TimerServiceException("Unable to remove timer, id = " + id, e);
        }
    }

    public void stop() throws TimerServiceException {
        // All notifications are dropped before the timer stops, so a later start resumes with no
        // timers scheduled.
        timer.removeAllNotifications();
        timer.stop();
    }

    public void start() throws TimerServiceException {
        timer.start();
    }

    /**
     * TimerInfo implementation for the JMX Timer Service. Includes the callback
     * for service the event. This is not serializable
     */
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

        void setTimerId(Integer id) {
            this.timerId = id;
        }

        public Object getUserData() {
            return opaque;
        }

        /**
         * Listener failures are caught, so the transaction completes normally and the notification
         * stays scheduled.
         */
        public Object doInTransaction(TransactionStatus transactionStatus) {
            
            try {
                listener.onTimer(this);
            }
            catch (Throwable e) {}
            
            return null;
        }
    }

}
