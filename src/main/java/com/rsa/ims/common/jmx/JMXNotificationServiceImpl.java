package com.rsa.ims.common.jmx;

import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationFilterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.springframework.beans.factory.DisposableBean;

/**
 * Implementation of JMXNotificationService.
 *
 */
public class JMXNotificationServiceImpl
implements JMXNotificationService, DisposableBean  {

    protected static final TraceLog TRACE_LOG = 
        TraceLog.getTraceLogger(JMXNotificationServiceImpl.class);
    
    private MBeanServer server;
    
    /**
     * Each delegating listener maps to the ObjectName it was registered on.
     * removeNotificationListener needs both. Keys use identity, since the delegate does not
     * override equals.
     */
    private Map<NotificationListener, ObjectName> listeners = new HashMap<NotificationListener, ObjectName>();
    
    private static final class DelegatingNotificationListener 
    implements NotificationListener {
        private Constructor<NotificationInfoImpl> ctor;
        
        /**
         * getDeclaredConstructor finds the constructor whatever its visibility. A lookup failure
         * becomes an unchecked SystemException.
         */
        public DelegatingNotificationListener() {
            try {
                this.ctor = NotificationInfoImpl.class.
                      getDeclaredConstructor(Notification.class);
            }
            catch (SecurityException e) {
                throw new SystemException("Failed to get constructor", e);
            }
            catch (NoSuchMethodException e) {
                throw new SystemException("Failed to get constructor", e);
            }
          }
        @Override
        public void handleNotification(Notification notification, 
                final Object listener) {
            // The caller's context loader is saved and restored in finally, so the MBean server's
            // thread does not keep this loader after dispatch.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            try {
                // Run the handler with this class's ClassLoader as context loader.
                Thread.currentThread().setContextClassLoader
                    (getClass().getClassLoader());
                if (TRACE_LOG.isEnabled(Level.INFO)) {
                    TRACE_LOG.log(Level.INFO, 
                        "Notification type " + notification.getType());
                }
                
                ((JMXNotificationListener)listener).handleNotification(ctor.newInstance(notification));
            }
            catch (Throwable t) {
                if (TRACE_LOG.isEnabled(Level.WARN)) {
                    TRACE_LOG.log(Level.WARN, 
                        "Unexpected exception from handler", t);
                }
            }
            finally {
                Thread.currentThread().setContextClassLoader(cl);
            }
        }
    }

    /**
     * Sets the MBean server instance.
     * @param server the server instance, never null.
     */
    public void setServer(MBeanServer server) {
        this.server = server;
    }

    /**
     * Returns the backing {@link MBeanServer} instance.
     *
     * @return {@link MBeanServer} instance.
    */
    @Override
	public MBeanServer getServer() {
        return server;
    }

    /**
     * Removes all registered listeners from the server.
     */
    @Override
    public void destroy() throws Exception {
    	// Failures are ignored per entry so one failure does not stop the remaining removals. The
    	// map itself is left as is.
    	for  (Map.Entry<NotificationListener, ObjectName> entry : listeners.entrySet()) {
    		try  {
    			server.removeNotificationListener(entry.getValue(), entry.getKey());
    		} catch (Exception e) {
    			// Nothing can be done here as it is already being shutdown
    		}
    	}
    }
    
    /**
     * Returns a instance of {@link NotificationListener}, which will then be
     * delegated to your 'changeEventlistener' instance.
     *
     * @param changeEventlistener
     *        The {@link JMXNotificationListener} instance, the callback that
     *        get's invoked when any of the subscribed notifications gets invoked.
     *
     * @return An instance of {@link NotificationListener}, if the caller of
     *         this method chose to ignore the return value then he will not be
     *         able to remove the listener at a later point in time.
     */
    @Override
	public Object addListener(
        JMXNotificationListener changeEventlistener)
            throws JMXNotificationServiceException {
        // Unchecked exceptions from the listener or the server propagate unwrapped. Only the two
        // checked cases below are converted.
        try {
            String object = changeEventlistener.getObjectName();
            // A standalone listener gets a no-op listener that is never recorded. Passing it to
            // removeListener only logs "already removed".
            if(AbstractServerStateListener.STANDALONE_SERVER.equals(object)) {
            	return new NotificationListener() {					
					@Override
					public void handleNotification(Notification notification, Object handback) {						
					}
				};
            }            
            ObjectName objectName = new ObjectName(object); 
            NotificationListener listener = new DelegatingNotificationListener();
            // null equates to all the notifications if the array length is zero.
            NotificationFilterSupport filter = null;
            // The types array must be non-null. A null filter subscribes to every notification
            // from the MBean.
            String [] types = changeEventlistener.getNotifications();
            if (types.length > 0)
            {
                filter = new NotificationFilterSupport();
            
                for(int i=0;i<types.length;i++) {
                    filter.enableType(types[i]);
                }
            }
            // The handback is the caller's listener, which DelegatingNotificationListener casts
            // and invokes.
            this.server.addNotificationListener(objectName, listener, 
                filter, changeEventlistener);
            // The listener is recorded only after registration succeeds, so a failed add leaves
            // nothing behind to remove.
            listeners.put(listener, objectName);
            if (TRACE_LOG.isEnabled(Level.INFO)) {
                TRACE_LOG.log(Level.INFO, changeEventlistener + " listener added.");
            }
            // The returned object is the key removeListener expects.
            return listener;
        }
        catch(MalformedObjectNameException e) {
            String msg = "Failed to build JMX Object Name.";
            TRACE_LOG.log(Level.FATAL, msg, e );
            throw new JMXNotificationServiceException(msg, e);
        }
        catch(InstanceNotFoundException e) {
            String msg = "Failed to register JMX listener.";
            TRACE_LOG.log(Level.FATAL, msg, e);
            throw new JMXNotificationServiceException(msg, e);
        }
    }
    
    /**
     * Remove the listener; no-op if it is not registered.
     *
     * @param listenerObject listener to be removed. This MUST
     *        have been returned by a previous
     *        call to {@link #addListener(JMXNotificationListener)}
     *        on this instance. This method is idempotent.
     */
    @Override
	public void removeListener(Object listenerObject) {
        try {
            // An object that is not a NotificationListener throws ClassCastException here, which
            // is caught and logged below.
            NotificationListener listener = (NotificationListener)listenerObject;
            // The entry is removed from the map first, so a repeated call finds null and only
            // logs. If the server call fails, the entry is already gone from the map.
            ObjectName objectName = listeners.remove(listener);
            if (objectName != null)  {
                server.removeNotificationListener(objectName, listener);
                if (TRACE_LOG.isEnabled(Level.INFO)) {
                    TRACE_LOG.log(Level.INFO, objectName + " listener removed.");
                }
            }
            else {
                if (TRACE_LOG.isEnabled(Level.WARN)) {
                    TRACE_LOG.log(Level.WARN, listenerObject + " listener already removed.");
                }
            }
        }
        catch (Exception e) {
            TRACE_LOG.log(Level.WARN, 
                "Failed to remove " + listenerObject + ".", e);
        }
    }
}
