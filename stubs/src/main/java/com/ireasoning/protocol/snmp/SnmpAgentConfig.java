/*
 * Stand-in for com.ireasoning.protocol.snmp.SnmpAgentConfig, part of the iReasoning SNMP agent library,
 * which Maven Central does not serve. A plain stand-in: the MIB tree, tables
 * and MBeans the program builds are kept, but no SNMP protocol engine runs
 * (no UDP port is opened, no trap is sent).
 */
package com.ireasoning.protocol.snmp;

import java.io.IOException;
import java.io.InputStream;

/**
 * Agent settings made from the library's own configuration file. The stand-in
 * reads no such file: the program sets port, community, managers and trap
 * sinks itself (SnmpAgentConfigReader), and the defaults of
 * {@link DefaultAgentConfig} hold until then.
 */
public class SnmpAgentConfig extends DefaultAgentConfig {

    /**
     * @param in the library's configuration file, not read
     * @throws IOException never: nothing is read
     */
    public SnmpAgentConfig(InputStream in) throws IOException {
    }
}
