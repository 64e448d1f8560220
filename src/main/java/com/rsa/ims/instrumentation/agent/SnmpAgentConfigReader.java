package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.DefaultAgentConfig;
import com.ireasoning.protocol.snmp.SnmpAgentConfig;
import com.ireasoning.protocol.snmp.TrapSink;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 *         This class reads configuration parameters for AgentX and provides the
 *         information to the com.rsa.ims.instrumentation.agent.SnmpAgentImpl
 */
public class SnmpAgentConfigReader {
    /**
     * Failures to read the configuration are recorded here as system audit events rather than only
     * traced.
     */
    private static final AuditLog AUDIT = AuditLogFactory.getLog(SnmpAgentConfigReader.class);

    /**
     * Fallback agent port, used when the portNumber setting is absent.
     */
    protected static final int DEFAULT_PORT_NUMBER = 8002;
    protected static final int DEFAULT_SYSTEM_LEVEL = 1;
    protected static final int DEFAULT_ADMIN_LEVEL = 0;
    protected static final int DEFAULT_RUNTIME_LEVEL = 0;
    /**
     * Fallback read community, used both for the agent and for every trap sink built below.
     */
    protected static final String DEFAULT_READ_COMMUNITY_STRING = "public";
    /**
     * With no snmpEnabled setting the factory bean does not start the agent.
     */
    protected static final boolean DEFAULT_AGENT_ENABLED_FLAG = false;
    protected static final boolean DEFAULT_LOGGING_ENABLED_FLAG = false;

    private ConfigurationService configurationService;
    /**
     * Set only by getAgentConfig and read back through the getters, so that call must come first.
     */
    private boolean enabled;
    private boolean loggingEnabled;

    public ConfigurationService getConfigurationService() {
        return configurationService;
    }

    public void setConfigurationService(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    /**
     * Gets the agent configuration
     * <p>
     * Reads the agent configuration file from the given stream and applies the
     * IMS instrumentation settings to it.
     * 
     * @param is The input stream of the configuration file
     * @return Agent configuration parameters
     */
    public SnmpAgentConfig getAgentConfig(InputStream is) throws InsufficientPrivilegeException {
        // The stream is left open here; closing it is up to the caller.
        try {
            // An IOException from parsing the stream is turned into an unchecked SystemException
            // after auditing, so callers only declare InsufficientPrivilegeException.
            SnmpAgentConfig dac = new SnmpAgentConfig(is);
            // Values from the configuration service are applied after the file is read, so they
            // override it.
            getAgentConfig(dac);
            return dac;
        } catch (IOException e) {
            AUDIT.logSystemEvent(SystemActionKey.SNMP_READ_CONFIG, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
            throw new SystemException("Unable to open SNMP agent configuration file", e);
        }
    }

    /**
     * Applies the IMS instrumentation settings to the given agent configuration.
     * 
     * @param dac The agent configuration to update
     */
    public void getAgentConfig(DefaultAgentConfig dac) throws InsufficientPrivilegeException {

        try {
            Map<String, Object> configuration;
            // Settings are read for the home instance only; the returned keys keep the full
            // prefix, as the lookups below show.
            configuration = configurationService.getConfiguration(configurationService.getHomeInstanceID().toString(),
                    "ims.instrumentation.");

            // A missing flag falls back to the DEFAULT flag constants.
            Boolean snmpEnabled = (Boolean) configuration.get("ims.instrumentation.snmpEnabled");
            this.enabled = snmpEnabled != null ? snmpEnabled : DEFAULT_AGENT_ENABLED_FLAG;
            Boolean snmpAgentLogging = (Boolean) configuration.get("ims.instrumentation.snmpAgentLogging");
            this.loggingEnabled = snmpAgentLogging != null ? snmpAgentLogging : DEFAULT_LOGGING_ENABLED_FLAG;

            String readCommunity = (String) configuration.get("ims.instrumentation.readCommunityString");
            // The defaulted value is passed on to the trap sinks below as well.
            readCommunity = readCommunity != null ? readCommunity : DEFAULT_READ_COMMUNITY_STRING;
            dac.setReadCommunities(readCommunity);

            // Like the casts above, a value stored with another type throws ClassCastException,
            // which the DataNotFoundException handler does not catch.
            Integer portNumber = (Integer) configuration.get("ims.instrumentation.portNumber");
            dac.setPort(portNumber != null ? portNumber : DEFAULT_PORT_NUMBER);

            // Read the allowable manager IPs
            @SuppressWarnings("unchecked")
            List<String> nmsHostNames = (List<String>) configuration.get("ims.instrumentation.nmsHostName");

            // An absent host list clears the manager addresses instead of leaving earlier ones in
            // place.
            if (nmsHostNames != null) {
                String[] entries = new String[nmsHostNames.size()];
                nmsHostNames.toArray(entries);
                dac.setManagerIpAddresses(entries);
            }
            else {
                dac.setManagerIpAddresses(new String[0]);
            }

            // Read trap sink ip addresses and port numbers.
            TrapSink[] trapSinks = dac.getTrapSinks();
            // Existing sinks are removed first so that reloading the configuration replaces the
            // list rather than adding duplicates.
            for (int i = 0; i < trapSinks.length; i++) {
                dac.removeTrapSink(trapSinks[i]);
            }

            @SuppressWarnings("unchecked")
            List<String> trapSinkEntries = (List<String>) configuration.get("ims.instrumentation.trapSink");

            // With no trapSink setting the agent ends up with no trap sinks, since the old ones
            // were removed above.
            if (trapSinkEntries != null) {
                for (String trapSink : trapSinkEntries) {
                    // Entries are "host" or "host:port"; "nms1:1162" gives port 1162, "nms1" gives
                    // 162. A non-numeric port throws NumberFormatException out of this method.
                    String[] parts = trapSink.split(":");
                    // Parts after the second colon are ignored, so "nms1:1162:x" still gives port
                    // 1162. An entry starting with ":" gives an empty host name.
                    String trapSinkHostname = parts[0];
                    int trapSinkPort = parts.length > 1 ? Integer.parseInt(parts[1]) : 162;

                    // The sink reuses the read community; the remaining arguments are passed as
                    // given.
                    dac.addTrapSink(new TrapSink(trapSinkHostname, trapSinkPort, readCommunity, 2, false));
                }
            }

        }
        catch (DataNotFoundException e) {
            // A missing configuration section is audited and swallowed, leaving the config partly
            // applied and the flags at their prior values.
            AUDIT.logSystemEvent(SystemActionKey.SNMP_READ_CONFIG, Result.FAIL, ReasonKey.CONFIG_VALUE_NOT_DEFINED, e);
        }
    }

    /**
     * Determines if the agent should be enabled
     * 
     * @return Flag indicating if the SNMP agent should be started.
     */
    public boolean isAgentEnabled() throws InsufficientPrivilegeException {
        // Reflects only the last getAgentConfig call; false until one has run.
        return enabled;
    }

    /**
     * Determines if the agent should have logging enabled.
     * 
     * @return Flag indicating whether to enable logging in agent.
     */
    public boolean isLoggingEnabled() throws InsufficientPrivilegeException {
        // Like isAgentEnabled, this reflects only the last getAgentConfig call and is false before
        // one has run.
        return loggingEnabled;
    }
}
