/*
 * Stand-in for com.ireasoning.protocol.snmp.SnmpAgentX, part of the iReasoning SNMP agent library,
 * which Maven Central does not serve. A plain stand-in: the MIB tree, tables
 * and MBeans the program builds are kept, but no SNMP protocol engine runs
 * (no UDP port is opened, no trap is sent).
 */
package com.ireasoning.protocol.snmp;

import javax.management.MBeanServer;

/**
 * An agent over a MIB tree whose values come from MBeans. Starting it builds
 * the tree and registers the MBeans; stopping it unregisters them.
 */
public class SnmpAgentX extends SnmpBaseAgent {

    protected OIDTreeNode _root;
    protected MBeanServer _mbeanServer;
    private DefaultAgentConfig config;

    /**
     * @param mbeanServer where the MBeans go
     * @param config the agent's settings
     * @param start whether to start at once
     * @param useThread whether to serve requests on a thread of its own
     */
    public SnmpAgentX(MBeanServer mbeanServer, DefaultAgentConfig config, boolean start, boolean useThread)
            throws Exception {
        this._mbeanServer = mbeanServer;
        this.config = config;
        if (start) {
            start();
        }
    }

    protected void setOIDTree() {
    }

    protected void registerMBeans() throws SnmpException {
    }

    protected void unregisterMBeans() {
    }

    public void start() throws Exception {
        setOIDTree();
        registerMBeans();
    }

    public void stop() {
        unregisterMBeans();
    }

    public void setConfig(DefaultAgentConfig config) {
        this.config = config;
    }

    public OIDTreeNode getOIDTree() {
        return _root;
    }

    protected DefaultAgentConfig getAgentConfig() {
        return config;
    }
}
