/*
 * Applies WebLogic configuration changes over JMX. Each doInEditSession call connects to the admin
 * edit MBean server, starts an edit session on the configuration manager, looks up serverName and
 * passes both to the callback. A true result saves and activates the pending changes, and false
 * undoes them. Finally blocks then stop the session and close the connection. afterPropertiesSet
 * must run first to build the constant object names and, when a local MBeanServer is injected, to
 * discover serverName.
 */
package com.rsa.ims.container.weblogic;

import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.InitializingBean;

public class ConfigurationEditorImpl implements ConfigurationEditor, InitializingBean {
    /**
     * Set by initConnection for each edit call and used by the later private steps of that call;
     * closeConnection closes and clears the connector.
     */
    private JMXConnector connector = null;
    private MBeanServer jmxServer;
    private MBeanServerConnection connection = null;

    // Constant object names
    private ObjectName editSvc;
    private ObjectName serverQry;

    /**
     * Server looked up in every edit session; discovered in afterPropertiesSet or supplied through
     * setServerName.
     */
    private String serverName;

    public void setServer(MBeanServer jmxServer) {
        this.jmxServer = jmxServer;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        try {
            editSvc = new ObjectName(
                    "com.bea:Name=EditService,Type=weblogic.management.mbeanservers.edit.EditServiceMBean");
            // Wildcard pattern matching any ServerRuntime MBean, used only to discover the local
            // server's name.
            serverQry = new ObjectName("com.bea:Type=ServerRuntime,*");
        } catch (MalformedObjectNameException e) {
            throw new BeanInitializationException("Failed to initalize constant names", e);
        }

        // Without an injected MBeanServer, serverName must come from setServerName.
        if (jmxServer != null) {
            Set set = jmxServer.queryNames(serverQry, null);
            if (set.isEmpty()) {
                throw new BeanInitializationException("Failed to discover server name");
            }
            // Takes the Name key of the first match; with several ServerRuntime MBeans, the one
            // chosen depends on the set's iteration order.
            serverName = ((ObjectName) set.iterator().next()).getKeyProperty("Name");
        }
    }

    @Override
    public boolean doInEditSession(EditorCallback cb) throws ConfigurationEditorException {
        ObjectName manager = null;
        ObjectName session = null;
        // Ends up true only when the callback returned true and the save and activate calls
        // completed without an exception.
        boolean ok = false;

        try {

            // initialize a connection to the admin server
            initConnection();

            // get a reference to the configuration manager
            manager = getConfigurationManager();

            // start an edit session
            session = startEditSession(manager);
            // This inner try ensures stopEditSession runs once a session has started, even if the
            // lookup, the callback or activation fails.
            try {
                // lookup the server
                ObjectName server = lookupServer(session, serverName);
                ok = cb.edit(connection, session, server);

                // persist the changes on success
                if (ok) {
                    // remember the changes
                    connection.invoke(manager, "save", null, null);
                }
                try {
                    if (ok) {
                        // apply the changes
                        activate(manager);
                    } else {
                        // undo pending changes
                        undoUnactivatedChanges(manager);
                    }
                } catch (Exception e) {
                    // Activation or undo failures get their own message, distinct from the generic
                    // edit failure below.
                    throw new ConfigurationEditorException("Unable to activate or undo changes", e);
                }
            } catch (ConfigurationEditorException e) {
                // Already-wrapped exceptions pass through so their specific message survives
                // instead of being rewrapped.
                throw e; // rethrow
            } catch (Exception e) {
                throw new ConfigurationEditorException("Unexpected exception during edit operation", e);
            } finally {
                // Runs on every path out of the inner try so the edit session is released;
                // stopEditSession swallows its own errors so they cannot replace the exception in
                // flight.
                stopEditSession(manager);
            }
        } catch (ConfigurationEditorException e) {
            throw e; // rethrow
        } catch (Exception e) {
            // Reached for failures before the inner try: connecting, reading the manager or
            // starting the session.
            throw new ConfigurationEditorException("Unable to start an edit session", e);
        } finally {
            // Runs on success and failure alike; closeConnection tolerates a null connector if
            // connecting failed early.
            closeConnection();
        }
        // return the operation status
        return ok;
    }

    private ObjectName getConfigurationManager()
            throws AttributeNotFoundException,
            InstanceNotFoundException, MBeanException, ReflectionException,
            IOException {
        // The EditService's ConfigurationManager is the MBean through which edits are started,
        // saved, activated, undone and stopped.
        return (ObjectName) connection.getAttribute(editSvc,
                "ConfigurationManager");
    }

    private ObjectName lookupServer(ObjectName session, String name)
            throws InstanceNotFoundException, MBeanException,
            ReflectionException, IOException {
        return (ObjectName) connection.invoke(session, "lookupServer",
                new Object[]{name}, new String[]{"java.lang.String"});
    }

    private void initConnection() throws Exception {
        // Protocol, host, port and admin credentials are read anew on every call rather than
        // cached.
        ServerAccessInfo sai = new ServerAccessInfo();

        final String protocol = sai.getStringValue("com.rsa.appserver.protocol");
        final String hostName = sai.getStringValue("com.rsa.appserver.hostname");
        final int port = sai.getIntegerValue("com.rsa.appserver.port");
        final String userName = sai.getStringValue("com.rsa.appserver.admin");
        final String pass = sai.getStringValue("com.rsa.appserver.admin.password");

        final JMXServiceURL url =

                new JMXServiceURL(protocol, hostName, port,
                        "/jndi/weblogic.management.mbeanservers.edit");
        Hashtable<String, String> h = new Hashtable<String, String>();
        h.put(Context.SECURITY_PRINCIPAL, userName);
        h.put(Context.SECURITY_CREDENTIALS, pass);
        // Lets JMX load WebLogic's client providers for protocols such as t3.
        h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
                "weblogic.management.remote");
        connector = JMXConnectorFactory.connect(url, h);

        connection = connector.getMBeanServerConnection();
    }

    private void closeConnection() {
        if (connector != null) {
            try {
                connector.close();
            } catch (IOException ioe) {
                // ignore - squelch
            }
            // Cleared so the next edit call starts with a fresh connector.
            connector = null;
        }
    }

    private ObjectName startEditSession(ObjectName manager)
            throws InstanceNotFoundException, MBeanException,
            ReflectionException, IOException

    {
        // Arguments are milliseconds: wait up to 60000 (one minute) for the edit lock, and hold it
        // for up to 120000 (two minutes).
        return (ObjectName) connection.invoke(manager, "startEdit", new Object[]{new Integer(60000), new Integer(120000)},
                new String[]{Integer.class.getName(), Integer.class.getName()});
    }

    private ObjectName activate(ObjectName manager)
            throws InstanceNotFoundException, MBeanException,
            ReflectionException, IOException {
        // Waits up to 120000 ms for activation; the returned task name is ignored by
        // doInEditSession.
        return (ObjectName) connection.invoke(manager, "activate", new Object[]{new Long(120000)}, new String[]{Long.class.getName()});
    }

    private void undoUnactivatedChanges(ObjectName manager)
            throws InstanceNotFoundException, MBeanException,
            ReflectionException, IOException {
        // Discards edits made in this session that have not been activated.
        connection.invoke(manager, "undoUnactivatedChanges", null, null);
    }

    private void stopEditSession(ObjectName manager) {
        try {
            // Errors are ignored so a failed stop cannot hide the outcome of the edit itself.
            connection.invoke(manager, "stopEdit", null, null);
        } catch (Exception e) {
            // ignore, squelch any exception
        }
    }

    /**
     * When an MBeanServer is injected, afterPropertiesSet replaces this value with the discovered
     * name.
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
