/*
 * Stand-in for com.ireasoning.protocol.snmp.TrapSink, part of the iReasoning SNMP agent library,
 * which Maven Central does not serve. A plain stand-in: the MIB tree, tables
 * and MBeans the program builds are kept, but no SNMP protocol engine runs
 * (no UDP port is opened, no trap is sent).
 */
package com.ireasoning.protocol.snmp;

/**
 * A manager that receives traps: host, port, community and SNMP version.
 */
public class TrapSink {

    private final String host;
    private final int port;
    private final String community;
    private final int version;
    private final boolean inform;

    public TrapSink(String host, int port, String community, int version, boolean inform) {
        this.host = host;
        this.port = port;
        this.community = community;
        this.version = version;
        this.inform = inform;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getCommunity() {
        return community;
    }

    public int getVersion() {
        return version;
    }

    public boolean isInform() {
        return inform;
    }
}
