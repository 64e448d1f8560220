package com.rsa.ims.instrumentation.agent;

/**
 * Constants used for configuring the SNMP agent.
 */
public class SnmpAgentConfigNames {

    /**
     * Every instrumentation key begins with this prefix, for example
     * "ims.instrumentation.snmpEnabled".
     */
    public static final String INSTRUMENTATION_CONFIG_KEY = "ims.instrumentation.";
    public static final String LOGGING_CONFIG_KEY = "ims.logging.";
    /**
     * Trap level keys build on the logging prefix, so SNMP_SYSTEM_LOG_LEVEL becomes
     * "ims.logging.level.trap.system".
     */
    public static final String TRAP_LEVEL_CONFIG_KEY = LOGGING_CONFIG_KEY + "level.trap.";
    /**
     * Trap event keys also build on the logging prefix, so SNMP_SYSTEM_LOG_EVENTS becomes
     * "ims.logging.trap.system.events".
     */
    public static final String TRAP_EVENT_CONFIG_KEY = LOGGING_CONFIG_KEY + "trap.";

    /** configuration setting indicating whether the snmp agent is enabled or not */
    public static final String SNMP_AGENT_ENABLED = INSTRUMENTATION_CONFIG_KEY + "snmpEnabled";

    /** configuration setting for the read community string used for getting the monitored data objects in this agent */
    public static final String SNMP_READ_COMMUNITY_STRING = INSTRUMENTATION_CONFIG_KEY + "readCommunityString";

    /** configuration setting for the port number of the agent */
    public static final String SNMP_PORT_NUMBER = INSTRUMENTATION_CONFIG_KEY + "portNumber";

    /** configuration setting for the snmp host name and port number for sending traps */
    public static final String SNMP_HOST_NAME_LIST = INSTRUMENTATION_CONFIG_KEY + "nmsHostName";

    /** configuration setting for the snmp host name and port number for sending traps */
    public static final String SNMP_TRAP_SINK_LIST = INSTRUMENTATION_CONFIG_KEY + "trapSink";

    /** configuration setting indicating whether request logging is enabled for the snmp agent */
    public static final String SNMP_LOGGING_ENABLED = INSTRUMENTATION_CONFIG_KEY + "snmpAgentLogging";

    /** configuration setting for the logging level for snmp traps which are classified as audit.admin */
    public static final String SNMP_ADMIN_LOG_LEVEL = TRAP_LEVEL_CONFIG_KEY + "audit.admin";

    /** configuration setting for the logging level for snmp traps which are classified as audit.runtime */
    public static final String SNMP_RUNTIME_LOG_LEVEL = TRAP_LEVEL_CONFIG_KEY + "audit.runtime";

    /** configuration setting for the logging level for snmp traps which are classified as system */
    public static final String SNMP_SYSTEM_LOG_LEVEL = TRAP_LEVEL_CONFIG_KEY + "system";

    /** configuration setting for the trap types which are sent to SNMP using the audit.admin level */
    public static final String SNMP_ADMIN_LOG_EVENTS = TRAP_EVENT_CONFIG_KEY + "audit.admin.events";

    /** configuration setting for the trap types which are sent to SNMP using the audit.runtime level */
    public static final String SNMP_RUNTIME_LOG_EVENTS = TRAP_EVENT_CONFIG_KEY + "audit.runtime.events";

    /** configuration setting for the trap types which are sent to SNMP using the system level */
    public static final String SNMP_SYSTEM_LOG_EVENTS = TRAP_EVENT_CONFIG_KEY + "system.events";
}
