/*
 * Runs the IMS SNMP subagent on the library's AgentX agent, taking its OID tree from an ImsOidTree
 * and its MBeans from the Spring bean factory. registerMBeans records the bean names it registers
 * so that unregisterMBeans can rebuild the same ObjectNames later. A started flag follows start
 * and stop. setConfig keeps the current configuration and the time it was applied.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.DefaultAgentConfig;
import com.ireasoning.protocol.snmp.SnmpAgentX;
import com.ireasoning.protocol.snmp.SnmpBaseGroup;
import com.ireasoning.protocol.snmp.SnmpException;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.util.Logger;
import com.rsa.ims.instrumentation.ImsOidTree;
import com.rsa.ims.instrumentation.SnmpAgent;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.auditsys.events.SystemLogEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.ListableBeanFactory;

/**
 * IMS specific implementation of the SNMP agent
 */
public class SnmpAgentImpl extends SnmpAgentX implements BeanFactoryAware, SnmpAgent {
    private static final long serialVersionUID = 346874445888905086L;

    private ImsOidTree imsOidTree;
    /**
     * Must be set through setBeanFactory before MBeans are registered; a factory that is not a
     * ListableBeanFactory fails the cast in setBeanFactory.
     */
    private ListableBeanFactory beanFactory;
    /**
     * Maps bean name to bean and is filled by registerMBeans; its keys are reused to build the
     * ObjectNames that are unregistered.
     */
    private Map<String, Object> mbeans;
    /**
     * Set only after super.start() returns, so a start that throws leaves isRunning false.
     */
    private AtomicBoolean started = new AtomicBoolean(false);
    /** The configuration for the agent */
    private AtomicReference<DefaultAgentConfig> configuration;
    /** The last configuration load time */
    private AtomicLong lastConfigurationLoadTime = new AtomicLong(0L);

    /**
     * The constructor's configuration becomes the first getConfig value but does not touch
     * lastConfigurationLoadTime, which stays 0 until setConfig is first called.
     */
    public SnmpAgentImpl(MBeanServer mbeanServer, DefaultAgentConfig dac, ImsOidTree imsOidTree) throws Exception {
        super(mbeanServer, dac, false, false);
        this.imsOidTree = imsOidTree;
        this.configuration = new AtomicReference<DefaultAgentConfig>(dac);
    }

    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.beanFactory = (ListableBeanFactory) beanFactory;
    }

    @Override
    protected void setOIDTree() {
        if (imsOidTree != null) {
            // Without an ImsOidTree the superclass root node is left unchanged.
            _root = imsOidTree.getRootNode();
        }
    }

    @Override
    protected void registerMBeans() throws SnmpException {
        try {
            mbeans = new HashMap<String, Object>();
            // Both types are merged into one map keyed by bean name, so a bean matching both types
            // is registered once; non-singletons are included and nothing is eagerly initialized
            // for the type check.
            mbeans.putAll(beanFactory.getBeansOfType(SnmpBaseGroup.class, true, false));
            mbeans.putAll(beanFactory.getBeansOfType(SnmpTable.class, true, false));
            for (Map.Entry<String, Object> mbean : mbeans.entrySet()) {
                String name = mbean.getKey();
                Object table = mbean.getValue();
                // Each bean is named from its bean name, e.g. a bean called strategyTable becomes
                // ims:name=strategyTable,noPdu=true.
                _mbeanServer.registerMBean(table, new ObjectName("ims:name=" + name + ",noPdu=true"));
            }
        }
        catch (RuntimeException rt) {
            throw rt;
        }
        catch (Exception ex) {
            // Unchecked exceptions pass through unchanged, while checked ones such as JMX
            // registration errors are logged and rewrapped as SnmpException with the original as
            // the cause, because this override may only throw SnmpException.
            Logger.error(ex);
            SnmpException snmpEx = new SnmpException(ex.getMessage());
            snmpEx.initCause(ex);
            throw snmpEx;
        }
    }

    @Override
    protected void unregisterMBeans() {
        try {
            for (Iterator<String> i = mbeans.keySet().iterator(); i.hasNext();) {
                // Builds the name with the same pattern as registerMBeans; if the two patterns
                // differ, unregistering no longer finds the beans.
                _mbeanServer.unregisterMBean(new ObjectName("ims:name=" + i.next() + ",noPdu=true"));
            }
        }
        catch (RuntimeException rt) {
            throw rt;
        }
        catch (Exception ex) {
            Logger.error(ex);
            SnmpException snmpEx = new SnmpException(ex.getMessage());
            snmpEx.initCause(ex);
            throw snmpEx;
        }
    }

    @Override
    public void start() throws Exception {
        super.start();
        started.set(true);
    }

    @Override
    public void stop() {
        super.stop();
        started.set(false);
    }

    public boolean isRunning() {
        return started.get();
    }

    public void sendTestTrap() {
        org.apache.log4j.Logger factory = org.apache.log4j.Logger.getLogger("trap.system");
        // Publishes an SNMP_TEST_TRAP system event through the log4j logger named trap.system, so
        // it reaches whatever appenders that logger has rather than going through this agent.
        SystemLogEvent event = new SystemLogEvent(SystemActionKey.SNMP_TEST_TRAP, (String[]) null);
        factory.log(getClass().getName(), Level.SYSTEM.toLog4j(), event, null);
    }

    /**
     * Gets the configuration for the agent
     * 
     * @return The configuration for the agent
     */
    public DefaultAgentConfig getConfig() {
        return configuration.get();
    }

    /**
     * Updates the agent configuration
     * 
     * @param config The new configuration for the agent
     */
    @Override
    public void setConfig(DefaultAgentConfig config) {
        super.setConfig(config);
        // The reference and timestamp change only after the superclass accepts the config, so a
        // superclass failure leaves getConfig and the load time as they were.
        configuration.set(config);
        lastConfigurationLoadTime.set(System.currentTimeMillis());
    }

    /**
     * Gets the last time the configuration was loaded
     * 
     * @return The last configuration load time
     */
    public long getLastConfigurationLoadTime() {
        return lastConfigurationLoadTime.get();
    }
}
