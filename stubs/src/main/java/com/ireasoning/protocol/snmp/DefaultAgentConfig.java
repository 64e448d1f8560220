/*
 * Stand-in for com.ireasoning.protocol.snmp.DefaultAgentConfig, part of the iReasoning SNMP agent library,
 * which Maven Central does not serve. A plain stand-in: the MIB tree, tables
 * and MBeans the program builds are kept, but no SNMP protocol engine runs
 * (no UDP port is opened, no trap is sent).
 */
package com.ireasoning.protocol.snmp;

import java.util.ArrayList;
import java.util.List;

/**
 * The agent's settings: port, read community, managers allowed and trap sinks.
 */
public class DefaultAgentConfig {

    private int port = 161;
    private String readCommunities;
    private String[] managerIpAddresses = new String[0];
    private final List<TrapSink> trapSinks = new ArrayList<TrapSink>();

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getReadCommunities() {
        return readCommunities;
    }

    public void setReadCommunities(String readCommunities) {
        this.readCommunities = readCommunities;
    }

    public String[] getManagerIpAddresses() {
        return managerIpAddresses.clone();
    }

    public void setManagerIpAddresses(String[] addresses) {
        this.managerIpAddresses = addresses == null ? new String[0] : addresses.clone();
    }

    public synchronized TrapSink[] getTrapSinks() {
        return trapSinks.toArray(new TrapSink[trapSinks.size()]);
    }

    public synchronized void addTrapSink(TrapSink sink) {
        trapSinks.add(sink);
    }

    public synchronized void removeTrapSink(TrapSink sink) {
        trapSinks.remove(sink);
    }
}
