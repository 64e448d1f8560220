/*
 * Base for JMX notification listeners that works out, once at construction, which kind of
 * application server hosts the given MBean server. The constructor looks for a WebSphere Server
 * MBean, then a WebLogic ServerRuntime MBean, and otherwise settles on standalone. It stores the
 * server type and naming properties in final fields. Subclasses supply the object name,
 * notification types and startup behaviour, and read the stored values through the protected
 * getters; toString combines both.
 */
package com.rsa.ims.common.jmx;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Arrays;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public abstract class AbstractNotificationListener implements JMXNotificationListener {
  private static final TraceLog TRACE = TraceLog
    .getTraceLogger(AbstractNotificationListener.class);

  private final MBeanServer mbeanServer;

  private final ServerType serverType;

  private final String domainName;

  private final String serverName;

  private final String processName;

  private final String nodeName;

  private final String cellName;

  /**
   * The argument must be an MBeanServer, or the cast fails with ClassCastException. Each branch
   * returns only after assigning all six final fields, which lets the fields stay final despite
   * the early returns.
   */
  public AbstractNotificationListener(Object server) throws JMXNotificationServiceException {
    mbeanServer = (MBeanServer) server;

    try {
      TRACE.log(Level.INFO, "Looking up WebSphere Server MBean...");
      ObjectName name = new ObjectName("WebSphere:type=Server,*");
      // A null query means no extra filtering; when several MBeans match, the first one from the
      // set's iterator is taken, and set iteration order is not defined.
      Set set = mbeanServer.queryNames(name, null);
      if (!set.isEmpty()) {
        TRACE.log(Level.INFO, "Collecting WebSphere specific attributes...");
        ObjectName webSphereServer = (ObjectName) set.iterator().next();
        serverType = ServerType.WEBSPHERE;
        serverName = webSphereServer.getKeyProperty("name");
        processName = webSphereServer.getKeyProperty("process");
        nodeName = webSphereServer.getKeyProperty("node");
        cellName = webSphereServer.getKeyProperty("cell");
        domainName = webSphereServer.getDomain();
        return;
      }

      TRACE.log(Level.INFO, "Looking up WebLogic ServerRuntime MBean...");
      ObjectName weblogicPattern = new ObjectName("*:Type=ServerRuntime,*");
      Set weblogicSet = mbeanServer.queryNames(weblogicPattern, null);
      if (!weblogicSet.isEmpty()) {
        TRACE.log(Level.INFO, "Collecting WebLogic specific attributes...");
        ObjectName weblogicServer = (ObjectName) weblogicSet.iterator().next();
        serverType = ServerType.WEBLOGIC;
        // WebLogic's key is a capitalised Name, unlike WebSphere's lowercase name; WebLogic has no
        // process, node or cell, so those become N/A.
        serverName = weblogicServer.getKeyProperty("Name");
        processName = "N/A";
        nodeName = "N/A";
        cellName = "N/A";
        domainName = weblogicServer.getDomain();
        return;
      }

      /*
       * Neither a WebSphere nor a WebLogic server MBean was found, so fall back
       * to standalone operation.
       */
      TRACE.log(Level.INFO, "Assuming standalone operation.");
      serverType = ServerType.STANDALONE;
      serverName = "Localhost";
      processName = "N/A";
      nodeName = "N/A";
      cellName = "N/A";
      domainName = "N/A";

    }
    catch (MalformedObjectNameException e) {
      // Reached only if one of the fixed patterns above fails to parse; it is rethrown as the
      // service's checked exception.
      throw new JMXNotificationServiceException("Unexpected exception", e);
    }
  }

  public abstract String getObjectName();

  public abstract String[] getNotifications();

  public abstract void startup();

  protected MBeanServer getMBeanServer() {
    return mbeanServer;
  }

  protected ServerType getServerType() {
    return serverType;
  }

  protected String getDomainName() {
    return domainName;
  }

  protected String getServerName() {
    return serverName;
  }

  protected String getCellName() {
    return cellName;
  }

  protected String getNodeName() {
    return nodeName;
  }

  protected String getProcessName() {
    return processName;
  }

  /**
   * Calls the abstract getObjectName and getNotifications, so it shows whatever the subclass
   * returns; a null notification array prints as null.
   */
  public String toString() {
    String[] notifications = getNotifications();
    return "[" + "AbstractNotificationListener" + " objectName=" + getObjectName()
      + " notifications=" + (notifications != null ? Arrays.asList(notifications) : "null")
      + " serverType=" + getServerType() + " serverName=" + getServerName() + " domainName="
      + getDomainName() + "]";
  }

  /**
   * Typesafe enumeration of the three hosting kinds; the private constructor limits it to these
   * constants, so identity equality is enough and callers compare with ==.
   */
  protected static final class ServerType {
    public static final ServerType WEBLOGIC = new ServerType("WebLogic");

    public static final ServerType WEBSPHERE = new ServerType("WebSphere");

    public static final ServerType STANDALONE = new ServerType("Standalone");

    private final String typeName;

    private ServerType(String typeName) {
      this.typeName = typeName;
    }

    public boolean equals(Object o) {
      return this == o;
    }

    public int hashCode() {
      return typeName.hashCode();
    }

    public String toString() {
      return typeName;
    }
  }
}
