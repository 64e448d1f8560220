package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpAgentConfig;
import com.ireasoning.protocol.snmp.SnmpBaseAgent;
import com.ireasoning.util.Logger;
import com.rsa.ims.common.spring.IMSBean;
import com.rsa.ims.configuration.ConfigurationChangeEvent;
import com.rsa.ims.instrumentation.ImsOidTree;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.io.IOException;
import java.io.InputStream;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;

import javax.management.MBeanServer;

import org.apache.log4j.Appender;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * Spring factory for creating the SNMP agent.
 */
public class SnmpAgentFactoryBean implements IMSBean, FactoryBean, BeanFactoryAware, ApplicationListener,
        PrivilegedExceptionAction<Object> {
    /**
     * Audit log for start and stop events; TRACE carries the diagnostic messages.
     */
    private static final AuditLog SYSTEM = AuditLogFactory.getLog(SnmpAgentFactoryBean.class);
    private static final TraceLog TRACE = TraceLog.getTraceLogger(SnmpAgentFactoryBean.class);

    /**
     * When true, start failures in init are rethrown; otherwise they are only logged.
     */
    private boolean critical = true;

    /**
     * Null until the first init that gets past reading the configuration; kept across reloads and
     * stops.
     */
    private SnmpAgentImpl snmpAgent;
    private BeanFactory beanFactory;
    private MBeanServer jmxServer;
    private ImsOidTree imsOidTree;
    private SnmpAgentConfigReader agentConfigReader;
    /**
     * Resource path resolved against this class, so the leading slash makes it classpath-root
     * relative.
     */
    private String configFile = "/SnmpAgent.xml";

    public void setBeanFactory(BeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    public void setJmxServer(MBeanServer jmxServer) {
        this.jmxServer = jmxServer;
    }

    public void setOidTree(ImsOidTree imsOidTree) {
        this.imsOidTree = imsOidTree;
    }

    public void setConfigReader(SnmpAgentConfigReader agentConfigReader) {
        this.agentConfigReader = agentConfigReader;
    }

    public void setConfigFile(String configFile) {
        this.configFile = configFile;
    }

    @Override
    public Object getObject() {
        // Returns null if init has not yet created the agent, for example after a non-critical
        // failure on the first start.
        return snmpAgent;
    }

    @Override
    public Class<SnmpAgentImpl> getObjectType() {
        return SnmpAgentImpl.class;
    }

    @Override
    public boolean isSingleton() {
        // The same agent object is returned on every call, matching init, which reuses it across
        // reloads.
        return true;
    }

    @Override
    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    @Override
    public boolean isCritical() {
        return critical;
    }

    /**
     * Creates and starts an SNMP agent from the given configuration file unless the agent is
     * disabled in the configuration.
     */
    public void init() throws Exception {

        // Required because init also runs on configuration changes, and the agent must be stopped
        // before a new config is applied.
        destroy(); // Stops any existing SNMP agent so we fully reinitialize it.

        InputStream is = getClass().getResourceAsStream(configFile);
        // This check is outside the try, so a missing file is thrown whatever the critical flag
        // and is not audited.
        if (is == null) {
            String msg = "SNMP configuration file not found: " + configFile;
            throw new RuntimeException(msg);
        }

        try {
            // A read failure here, including the unchecked SystemException, is handled by the
            // catch below.
            SnmpAgentConfig config = agentConfigReader.getAgentConfig(is);

            // The flag is read after getAgentConfig, which is what sets it.
            if (agentConfigReader.isLoggingEnabled()) {
                // Wire up the ireasoning logging to log4j
                Logger.setUseLog4j(true);
                // The log4j switch set just above is process-wide, and nothing turns it off when a
                // later reload has logging disabled.
                org.apache.log4j.Logger ir = org.apache.log4j.Logger.getLogger("com.ireasoning");
                org.apache.log4j.Logger ims = org.apache.log4j.Logger.getLogger("trace");
                // Existing appenders are dropped so repeated reloads do not attach the trace
                // appenders more than once.
                ir.removeAllAppenders();
                for (Enumeration<?> i = ims.getAllAppenders(); i.hasMoreElements();) {
                    ir.addAppender((Appender) i.nextElement());
                }
                // Levels are copied now, so a later change to the trace logger reaches
                // com.ireasoning only through another init.
                ir.setLevel(ims.getEffectiveLevel());
                Logger.setLevel(getLevel(ims.getEffectiveLevel()));
            }

            // The agent instance is created once and then reused; later calls only swap its
            // configuration.
            if (snmpAgent == null) {
                snmpAgent = new SnmpAgentImpl(jmxServer, config, imsOidTree);
                snmpAgent.setBeanFactory(beanFactory);
            }
            else {
                // The reused agent gets the new config while stopped, since destroy ran at the top
                // of init.
                snmpAgent.setConfig(config);
            }

            // Starts only when enabled; a disabled agent stays stopped after the earlier destroy.
            startAgent();
        }
        catch (Exception e) {
            TRACE.log(Level.FATAL, "Unable to start SNMP agent", e);
            // The cast picks the string-array overload and passes no extra arguments.
            SYSTEM.logSystemEvent(SystemActionKey.SNMP_AGENT_START, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, (String[]) null);
            if (critical) {
                // The original exception is rethrown unchanged; init declares Exception, so no
                // wrapping is needed.
                throw e;
            }
        }
        finally {
            // The stream is closed on every path, including a rethrown failure.
            try {
                // The stream is never null here, as the null case threw before the try.
                is.close();
            }
            catch (IOException e) { // Close failures are ignored.
            }
        }
    }

    /**
     * Stops the SNMP agent if it is running.
     */
    public void destroy() throws Exception {
        // Does nothing before the agent exists or while it is not running, so init can always call
        // destroy first.
        if (snmpAgent != null && snmpAgent.isRunning()) {
            snmpAgent.stop();
            TRACE.log(Level.INFO, "SNMP Agent stopped");
            SYSTEM.logSystemEvent(SystemActionKey.SNMP_AGENT_STOP, (String[]) null);
        }
    }

    /**
     * Handles events notifying that the configuration of the system has changed.
     */
    public void onApplicationEvent(ApplicationEvent event) {
        try {

            // If this is not a configuration change that affects us ignore it
            if (!(event instanceof ConfigurationChangeEvent)) {
                return;
            }

            ConfigurationChangeEvent configurationChange = (ConfigurationChangeEvent) event;
            // Only changes under the instrumentation or trap logging sections trigger a restart.
            if (!configurationChange.matchesSection("ims.instrumentation.")
                    && !configurationChange.matchesSection("ims.logging.level.trap.")
                    && !configurationChange.matchesSection("ims.logging.trap.")) {

                return;
            }

            // Obtain system privileges to restart the agent with the new config
            // information and start the agent
            synchronized (this) {
                // Reloads triggered by events run one at a time, holding this bean's lock.
                SecurityContext.doAsSystem(this);
            }
        }
        catch (Exception e) {
            // Errors are never rethrown from event handling, whatever the critical setting.
            TRACE.log(Level.FATAL, "Unable to start SNMP agent", e);
            SYSTEM.logSystemEvent(SystemActionKey.SNMP_AGENT_START, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, (String[]) null);
        }

    }

    /**
     * Restarts the SNMP agent using the system privileges of IMS.
     */
    public Object run() throws Exception {
        // Invoked through SecurityContext.doAsSystem so the configuration read runs with system
        // privileges.
        init();
        return null;
    }

    /**
     * Actually starts the agent and logs it.
     * 
     * @throws Exception
     */
    private void startAgent() throws Exception {
        // The flag comes from the configuration just read in init.
        if (agentConfigReader.isAgentEnabled()) {
            snmpAgent.start();
            // A cold start trap is sent on every start, including restarts after a configuration
            // change.
            SnmpBaseAgent.sendV2ColdStartTrap();
            TRACE.log(Level.INFO, "SNMP Agent started");
            SYSTEM.logSystemEvent(SystemActionKey.SNMP_AGENT_START, (String[]) null);
        }
    }

    /**
     * Maps a log4j logging level to one understood by the IReasoning logger.
     * 
     * @param level The log4j logging level to map.
     * @return The equivalent IReasoning logging level that corresponds to the log4j logging level.
     */
    private int getLevel(org.apache.log4j.Level level) {

        // log4j levels outside the six listed, such as TRACE or ALL, fall through to 4.
        switch (level.toInt()) {
        // log4j levels are plain integers, e.g. DEBUG is 10000 and maps to 0, FATAL is 50000 and
        // maps to 4.
        case org.apache.log4j.Priority.DEBUG_INT:
            return 0;
        case org.apache.log4j.Priority.INFO_INT:
            return 1;
        case org.apache.log4j.Priority.WARN_INT:
            return 2;
        case org.apache.log4j.Priority.ERROR_INT:
            return 3;
        case org.apache.log4j.Priority.FATAL_INT:
            return 4;
        case org.apache.log4j.Priority.OFF_INT:
            return 5;
        }

        // Default case
        return 4;
    }
}
