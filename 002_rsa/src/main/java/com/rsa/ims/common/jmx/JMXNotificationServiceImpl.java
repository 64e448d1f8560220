/*
 * Registers JMXNotificationListener objects with an MBean server and unregisters them. It keeps
 * each registration in a map from the JMX listener to the MBean name it was added on. addListener
 * wraps each application listener in a DelegatingNotificationListener and passes the application
 * listener as the handback, so one wrapper class serves any listener. The wrapper turns each JMX
 * Notification into a NotificationInfoImpl and forwards it. destroy, called by Spring on shutdown,
 * removes whatever is still registered; the server must be set before a listener is added.
 */
package com.rsa.ims.common.jmx;

import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationFilterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.springframework.beans.factory.DisposableBean;

public class JMXNotificationServiceImpl implements JMXNotificationService, DisposableBean {
  protected static final TraceLog TRACE = TraceLog
    .getTraceLogger(JMXNotificationServiceImpl.class);

  private MBeanServer server;

  /**
   * Keys are the wrappers returned by addListener, which callers pass back to removeListener;
   * standalone no-op listeners are never stored here.
   */
  private Map<NotificationListener, ObjectName> listeners = new HashMap<NotificationListener, ObjectName>();

  public JMXNotificationServiceImpl() {
    super();

  }

  public void setServer(MBeanServer server) {
    this.server = server;
  }

  public MBeanServer getServer() {
    return server;
  }

  /**
   * Failures are swallowed so one stale registration does not stop the rest from being removed;
   * the map itself is not cleared.
   */
  public void destroy() throws Exception {
    Iterator it = listeners.entrySet().iterator();
    Map.Entry entry;
    while (it.hasNext()) {
      entry = (Map.Entry) it.next();
      try {
        server.removeNotificationListener((ObjectName) entry.getValue(),
          (NotificationListener) entry.getKey());
      }
      catch (Exception e) {
      }
    }
  }

  public Object addListener(JMXNotificationListener listener)
    throws JMXNotificationServiceException {

    try {
      String objectName = listener.getObjectName();
      // The no-op listener returned here is neither registered nor stored, so a later
      // removeListener finds no name for it and only logs a warning.
      if (AbstractServerStateListener.STANDALONE_SERVER.equals(objectName)) {
        /*
         * Standalone operation has no MBean to listen on, so hand back a
         * listener that does nothing.
         */
        return new NotificationListener() {
          public void handleNotification(Notification notification, Object handback) {}
        };
      }
      else {
        ObjectName name = new ObjectName(objectName);
        DelegatingNotificationListener delegatingListener = new DelegatingNotificationListener();
        NotificationFilterSupport support = null;
        String[] notifications = listener.getNotifications();
        // An empty type list leaves the filter null, so the server delivers every notification the
        // MBean emits.
        if (notifications.length > 0) {
          support = new NotificationFilterSupport();
          for (int i = 0; i < notifications.length; i++) {
            support.enableType(notifications[i]);
          }
        }
        // The original listener goes in as handback, and the wrapper reads it back from there on
        // each notification.
        server.addNotificationListener(name, delegatingListener, support, listener);
        listeners.put(delegatingListener, name);
        if (TRACE.isEnabled(Level.INFO)) {
          TRACE.log(Level.INFO, listener + " listener added.");
        }
        return delegatingListener;
      }
    }
    catch (MalformedObjectNameException e) {
      String s = "Failed to build JMX Object Name.";
      TRACE.log(Level.FATAL, s, e);
      throw new JMXNotificationServiceException(s, e);
    }
    catch (InstanceNotFoundException e) {
      String s = "Failed to register JMX listener.";
      TRACE.log(Level.FATAL, s, e);
      throw new JMXNotificationServiceException(s, e);
    }
  }

  /**
   * Expects the object returned by addListener; any other type fails the cast and the failure is
   * only logged.
   */
  public void removeListener(Object listenerObject) {

    try {
      NotificationListener listener = (NotificationListener) listenerObject;
      ObjectName name = (ObjectName) listeners.remove(listener);
      if (name != null) {
        server.removeNotificationListener(name, listener);
        if (TRACE.isEnabled(Level.INFO)) {
          TRACE.log(Level.INFO, name + " listener removed.");
        }
      }
      else {
        if (TRACE.isEnabled(Level.WARN)) {
          TRACE.log(Level.WARN, name + " listener already removed.");
        }
      }
    }
    catch (Exception e) {
      TRACE.log(Level.WARN, "Failed to remove " + listenerObject + ".", e);
    }
  }

  private static final class DelegatingNotificationListener implements NotificationListener {
    private Constructor<NotificationInfoImpl> ctor;

    public DelegatingNotificationListener() {
      try {
        // The reflective constructor lookup runs once per wrapper; if it fails, addListener fails
        // with an unchecked SystemException.
        ctor = NotificationInfoImpl.class.getDeclaredConstructor(new Class[] { Notification.class });
      }
      catch (SecurityException e) {
        throw new SystemException("Failed to get constructor", e);
      }
      catch (NoSuchMethodException e) {
        throw new SystemException("Failed to get constructor", e);
      }

    }

    public void handleNotification(Notification notification, Object handback) {

      /*
       * Run the handler with this class's class loader as the context class
       * loader, restoring the previous one afterwards.
       */
      ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();

      try {

        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

        if (TRACE.isEnabled(Level.INFO)) {
          TRACE.log(Level.INFO, "Notification type " + notification.getType());
        }
        // Any Throwable from building the info or from the handler is logged and not passed back
        // to the MBean server.
        NotificationInfo info = (NotificationInfo) ctor.newInstance(new Object[] { notification });
        // The handback is the JMXNotificationListener that addListener supplied at registration.
        JMXNotificationListener listener = (JMXNotificationListener) handback;
        listener.handleNotification(info);

      }
      catch (Throwable e) {
        if (TRACE.isEnabled(Level.WARN)) {
          TRACE.log(Level.WARN, "Unexpected exception from handler", e);
        }
      }
      finally {

        Thread.currentThread().setContextClassLoader(contextClassLoader);

      }
    }
  }
}
