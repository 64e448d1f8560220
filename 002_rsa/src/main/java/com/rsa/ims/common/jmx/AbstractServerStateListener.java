/*
 * Server lifecycle listener that turns application-server state into four hook calls for
 * subclasses: running, resuming, stopping and standby. The constructor picks the MBean to watch
 * and the notification types from the server type the parent detected. startup reads the current
 * WebLogic state and fires hooks to catch up, and handleNotification fires them as the state
 * changes afterwards. Standalone mode has no MBean: it uses a fixed marker name and fires resuming
 * then running at startup.
 */
package com.rsa.ims.common.jmx;

import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import javax.management.ObjectName;

public abstract class AbstractServerStateListener extends AbstractNotificationListener {
  private static final TraceLog TRACE = TraceLog
    .getTraceLogger(AbstractServerStateListener.class);

  private static final String WEBLOGIC_STATE = "State";

  private static final String WEBLOGIC_STATE_RUNNING = "RUNNING";

  private static final String WEBLOGIC_STATE_RESUMING = "RESUMING";

  /**
   * WebLogic's ADMIN state is handled as standby.
   */
  private static final String WEBLOGIC_STATE_STANDBY = "ADMIN";

  /**
   * WebLogic's SUSPENDING state is handled as stopping.
   */
  private static final String WEBLOGIC_STATE_STOPPING = "SUSPENDING";

  private static final String WEBSPHERE_STATE_RUNNING = "j2ee.state.running";

  private static final String WEBSPHERE_STATE_STOPPING = "j2ee.state.stopping";

  /**
   * Package-visible marker name; the notification service compares against it to skip registration
   * in standalone mode.
   */
  static final String STANDALONE_SERVER = "StandAlone:Type=Server";

  private final String objectName;

  private final String[] notifications;

  public AbstractServerStateListener(Object server) throws JMXNotificationServiceException {
    super(server);

    try {

      if (AbstractNotificationListener.ServerType.WEBLOGIC == getServerType()) {
        // WebLogic reports state through attribute change notifications, so only that type is
        // enabled; handleNotification later picks out the State attribute.
        notifications = new String[] { "jmx.attribute.change" };
        ObjectName name = new ObjectName(getDomainName() + ":Type=ServerRuntime,*");
        // Takes the first ServerRuntime MBean in the detected domain; if none matches, the empty
        // iterator throws and the catch below wraps the error.
        objectName = ((ObjectName) getMBeanServer().queryNames(name, null).iterator().next())
          .getCanonicalName();
      }
      else if (AbstractNotificationListener.ServerType.WEBSPHERE == getServerType()) {

        notifications = new String[] { WEBSPHERE_STATE_RUNNING, WEBSPHERE_STATE_STOPPING };
        ObjectName name = new ObjectName(getDomainName() + ":type=Server,*");
        objectName = ((ObjectName) getMBeanServer().queryNames(name, null).iterator().next())
          .getCanonicalName();
      }
      else {
        notifications = new String[0];
        objectName = STANDALONE_SERVER;
      }

      TRACE.log(Level.INFO, "Constructed objectName " + objectName);
    }
    catch (Exception e) {
      String s = "Failed to construct valid ObjectName.";
      TRACE.log(Level.FATAL, s, e);
      throw new JMXNotificationServiceException(s, e);
    }
  }

  public String getObjectName() {
    return objectName;
  }

  public String[] getNotifications() {
    return notifications;
  }

  public void startup() {
    try {
      if (AbstractNotificationListener.ServerType.WEBLOGIC == getServerType()) {
        ObjectName name = new ObjectName(getObjectName());
        String attribute = (String) getMBeanServer().getAttribute(name, WEBLOGIC_STATE);
        TRACE.log(Level.INFO, "Server state is " + attribute);
        // Matching is by substring in this order; RUNNING fires resuming then running, and ADMIN
        // fires stopping then standby, so a subclass starting mid-state gets both hooks. Any other
        // state fires nothing.
        if (attribute.indexOf(WEBLOGIC_STATE_RUNNING) != -1) {
          onServerResuming();
          onServerRunning();
        }
        else if (attribute.indexOf(WEBLOGIC_STATE_RESUMING) != -1) {
          onServerResuming();
        }
        else if (attribute.indexOf(WEBLOGIC_STATE_STOPPING) != -1) {
          onServerStopping();
        }
        else if (attribute.indexOf(WEBLOGIC_STATE_STANDBY) != -1) {
          onServerStopping();
          onServerStandby();
        }
      }
      else if (AbstractNotificationListener.ServerType.WEBSPHERE == getServerType()) {
        throw new SystemException("This operation is not implemented for WebSphere yet.");

      }
      else {
        /*
         * Standalone: there is no server state to query, so treat the server
         * as running right away.
         */
        onServerResuming();
        onServerRunning();
      }
    }
    catch (Exception e) {
      // Any failure, including a missing or non-string State attribute, surfaces as an unchecked
      // SystemException.
      throw new SystemException("Unexpected exception", e);
    }
  }

  public void handleNotification(NotificationInfo info) {
    if (AbstractNotificationListener.ServerType.WEBLOGIC == getServerType()) {
      // Only changes to the State attribute count; other attribute changes are ignored. Unlike
      // startup, each state here fires a single hook.
      if (WEBLOGIC_STATE.equals(info.getName())) {
        String newValue = (String) info.getNewValue();
        TRACE.log(Level.INFO, "Server state changed to " + newValue);
        if (newValue.indexOf(WEBLOGIC_STATE_RUNNING) != -1) {
          onServerRunning();
        }
        else if (newValue.indexOf(WEBLOGIC_STATE_RESUMING) != -1) {
          onServerResuming();
        }
        else if (newValue.indexOf(WEBLOGIC_STATE_STOPPING) != -1) {
          onServerStopping();
        }
        else if (newValue.indexOf(WEBLOGIC_STATE_STANDBY) != -1) {
          onServerStandby();
        }
      }
    }
    else if (AbstractNotificationListener.ServerType.WEBSPHERE == getServerType()) {
      // WebSphere carries the state in the notification type itself; running fires resuming then
      // running, and stopping fires stopping then standby.
      String type = info.getType();
      if (WEBSPHERE_STATE_RUNNING.equals(type)) {
        TRACE.log(Level.INFO, "Server state changed to RUNNING.");
        onServerResuming();
        onServerRunning();
      }
      else if (WEBSPHERE_STATE_STOPPING.equals(type)) {
        TRACE.log(Level.INFO, "Server state changed to STOPPING.");
        onServerStopping();
        onServerStandby();
      }
    }
  }

  /**
   * Intended to be overridden to perform "server running on JMX notification"
   * functionality
   */
  protected void onServerRunning() {}

  /**
   * Intended to be overridden to perform "server resuming on JMX notification"
   * functionality
   */
  protected void onServerResuming() {}

  /**
   * Intended to be overridden to perform "server standby on JMX notification"
   * functionality
   */
  protected void onServerStandby() {}

  /**
   * Intended to be overridden to perform "server stopping on JMX notification"
   * functionality
   */
  protected void onServerStopping() {}
}
