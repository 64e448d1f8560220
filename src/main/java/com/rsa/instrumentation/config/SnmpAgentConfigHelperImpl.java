package com.rsa.instrumentation.config;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.ims.instrumentation.agent.SnmpAgentConfigNames;
import com.rsa.ims.instrumentation.agent.SnmpAgentConfigReader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes an instance's SNMP agent configuration through the configuration service (bean
 * "SnmpAgentConfigHelper"). The agent settings are kept under "ims.instrumentation.", the trap
 * levels under "ims.logging.level.trap.". Missing values read as the agent's defaults.
 */
public class SnmpAgentConfigHelperImpl extends SnmpAgentConfigReader implements SnmpAgentConfigHelper {

    /**
     * Every key constant below extends this prefix, so each is found in the map read with it.
     */
    private static final String PREFIX = SnmpAgentConfigNames.INSTRUMENTATION_CONFIG_KEY;

    static final String SECURITY_NAME = PREFIX + "securityName";
    static final String SECURITY_LEVEL = PREFIX + "securityLevel";
    static final String AUTH_PROTOCOL = PREFIX + "authProtocol";
    static final String AUTH_KEY = PREFIX + "authKey";
    static final String PRIV_PROTOCOL = PREFIX + "privProtocol";
    static final String PRIV_KEY = PREFIX + "privKey";

    private static final String SYSMON = PREFIX + "systemMonitor.";
    static final String SYSMON_ENABLED = SYSMON + "enabled";
    static final String SYSMON_MIN_FREE_DISK = SYSMON + "minFreeDiskSpacePercent";
    static final String SYSMON_MIN_FREE_MEM = SYSMON + "minFreeMemPercent";
    static final String SYSMON_LOAD_1 = SYSMON + "systemLoadAverageMax1";
    static final String SYSMON_LOAD_5 = SYSMON + "systemLoadAverageMax5";
    static final String SYSMON_LOAD_15 = SYSMON + "systemLoadAverageMax15";
    static final String SYSMON_INTERVAL = SYSMON + "sampleIntervalInMinutes";

    /**
     * @see com.rsa.instrumentation.config.SnmpAgentConfigHelper#getConfig(java.lang.String)
     */
    public SnmpAgentConfigDTO getConfig(String instanceId)
            throws DataNotFoundException, InsufficientPrivilegeException, InvalidConfigurationException {
        // Both maps are looked up by full key names, prefix included. The to* helpers accept
        // either numbers or text as values.
        Map<String, Object> snmp = getConfigurationService().getConfiguration(instanceId, PREFIX);
        Map<String, Object> log = getConfigurationService().getConfiguration(instanceId,
                SnmpAgentConfigNames.LOGGING_CONFIG_KEY);

        SnmpAgentConfigDTO config = new SnmpAgentConfigDTO();
        config.setEnabled(toBoolean(snmp.get(SnmpAgentConfigNames.SNMP_AGENT_ENABLED), DEFAULT_AGENT_ENABLED_FLAG));
        config.setPortNumber(toInt(snmp.get(SnmpAgentConfigNames.SNMP_PORT_NUMBER), DEFAULT_PORT_NUMBER));
        // The stored list must hold strings. A non-list value throws ClassCastException and a
        // non-string element throws ArrayStoreException. A missing list reads as an empty array.
        List<?> trapSinks = (List<?>) snmp.get(SnmpAgentConfigNames.SNMP_TRAP_SINK_LIST);
        config.setTrapSinks(trapSinks == null ? new String[0] : trapSinks.toArray(new String[trapSinks.size()]));
        config.setAdminLevel(toInt(log.get(SnmpAgentConfigNames.SNMP_ADMIN_LOG_LEVEL), DEFAULT_ADMIN_LEVEL));
        config.setRuntimeLevel(toInt(log.get(SnmpAgentConfigNames.SNMP_RUNTIME_LOG_LEVEL), DEFAULT_RUNTIME_LEVEL));
        config.setSystemLevel(toInt(log.get(SnmpAgentConfigNames.SNMP_SYSTEM_LOG_LEVEL), DEFAULT_SYSTEM_LEVEL));

        config.setSecurityName((String) snmp.get(SECURITY_NAME));
        // NO_AUTH stays when the stored text is missing or matches no level. If several levels
        // share a text, the last one wins.
        config.setSecurityLevel(SnmpSecurityLevel.NO_AUTH);
        for (SnmpSecurityLevel level : SnmpSecurityLevel.values()) {
            if (level.protocolText().equals(snmp.get(SECURITY_LEVEL))) {
                config.setSecurityLevel(level);
            }
        }
        String authProtocol = (String) snmp.get(AUTH_PROTOCOL);
        String privProtocol = (String) snmp.get(PRIV_PROTOCOL);
        try {
            // valueOf needs the exact constant name, case included. Any other text, even empty,
            // becomes InvalidConfigurationException.
            config.setAuthProtocol(authProtocol == null ? null : SnmpAuthenticationProtocol.valueOf(authProtocol));
            config.setPrivProtocol(privProtocol == null ? null : SnmpPrivacyProtocol.valueOf(privProtocol));
        } catch (IllegalArgumentException e) {
            throw new InvalidConfigurationException("Unknown SNMP protocol in the configuration of " + instanceId,
                    "INVALID_SNMP_PROTOCOL", new Object[] { instanceId });
        }
        config.setAuthKey((String) snmp.get(AUTH_KEY));
        // setConfig reads these flags to decide whether a null key clears the stored one or keeps
        // it.
        config.setAuthKeySet(config.getAuthKey() != null);
        config.setPrivKey((String) snmp.get(PRIV_KEY));
        config.setPrivKeySet(config.getPrivKey() != null);

        SystemMonitorConfigDTO monitor = new SystemMonitorConfigDTO();
        // A missing monitor section reads as disabled with all limits at 0.
        monitor.setEnabled(toBoolean(snmp.get(SYSMON_ENABLED), false));
        monitor.setMinFreeDiskSpacePercent(toInt(snmp.get(SYSMON_MIN_FREE_DISK), 0));
        monitor.setMinFreeMemPercent(toInt(snmp.get(SYSMON_MIN_FREE_MEM), 0));
        monitor.setSystemLoadAverageMAX1(toFloat(snmp.get(SYSMON_LOAD_1)));
        monitor.setSystemLoadAverageMAX5(toFloat(snmp.get(SYSMON_LOAD_5)));
        monitor.setSystemLoadAverageMAX15(toFloat(snmp.get(SYSMON_LOAD_15)));
        monitor.setSampleIntervalInMinutes(toInt(snmp.get(SYSMON_INTERVAL), 0));
        config.setSysMonitorCfg(monitor);
        return config;
    }

    /**
     * Writes every field back. A key that is flagged as set but given as null keeps its stored
     * value, since lookups return set keys cleared.
     * 
     * @see com.rsa.instrumentation.config.SnmpAgentConfigHelper#setConfig(java.lang.String,
     *      com.rsa.instrumentation.config.SnmpAgentConfigDTO)
     */
    public void setConfig(String instanceId, SnmpAgentConfigDTO config)
            throws DataNotFoundException, InsufficientPrivilegeException, InvalidConfigurationException {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put(SnmpAgentConfigNames.SNMP_AGENT_ENABLED, Boolean.valueOf(config.isEnabled()));
        values.put(SnmpAgentConfigNames.SNMP_PORT_NUMBER, Integer.valueOf(config.getPortNumber()));
        // A null array is stored as null, which getConfig reads back as an empty array.
        values.put(SnmpAgentConfigNames.SNMP_TRAP_SINK_LIST,
                config.getTrapSinks() == null ? null : Arrays.asList(config.getTrapSinks()));
        values.put(SnmpAgentConfigNames.SNMP_ADMIN_LOG_LEVEL, Integer.valueOf(config.getAdminLevel()));
        values.put(SnmpAgentConfigNames.SNMP_RUNTIME_LOG_LEVEL, Integer.valueOf(config.getRuntimeLevel()));
        values.put(SnmpAgentConfigNames.SNMP_SYSTEM_LOG_LEVEL, Integer.valueOf(config.getSystemLevel()));

        values.put(SECURITY_NAME, config.getSecurityName());
        values.put(SECURITY_LEVEL, config.getSecurityLevel() == null ? null : config.getSecurityLevel().protocolText());
        values.put(AUTH_PROTOCOL, config.getAuthProtocol() == null ? null : config.getAuthProtocol().name());
        values.put(PRIV_PROTOCOL, config.getPrivProtocol() == null ? null : config.getPrivProtocol().name());
        // A key that is given is written. A null key with its flag clear writes null, clearing it.
        // A null key with its flag set is omitted, so the stored key stays.
        if (config.getAuthKey() != null || !config.isAuthKeySet()) {
            values.put(AUTH_KEY, config.getAuthKey());
        }
        if (config.getPrivKey() != null || !config.isPrivKeySet()) {
            values.put(PRIV_KEY, config.getPrivKey());
        }

        SystemMonitorConfigDTO monitor = config.getSysMonitorCfg();
        // With no monitor, the system monitor keys are left out of the update.
        if (monitor != null) {
            values.put(SYSMON_ENABLED, Boolean.valueOf(monitor.isEnabled()));
            values.put(SYSMON_MIN_FREE_DISK, Integer.valueOf(monitor.getMinFreeDiskSpacePercent()));
            values.put(SYSMON_MIN_FREE_MEM, Integer.valueOf(monitor.getMinFreeMemPercent()));
            values.put(SYSMON_LOAD_1, Float.valueOf(monitor.getSystemLoadAverageMAX1()));
            values.put(SYSMON_LOAD_5, Float.valueOf(monitor.getSystemLoadAverageMAX5()));
            values.put(SYSMON_LOAD_15, Float.valueOf(monitor.getSystemLoadAverageMAX15()));
            values.put(SYSMON_INTERVAL, Integer.valueOf(monitor.getSampleIntervalInMinutes()));
        }
        getConfigurationService().setConfiguration(instanceId, values);
    }

    /**
     * Anything other than "true", case ignored, is false; for example "yes" and "1" both give
     * false.
     */
    private static boolean toBoolean(Object value, boolean defaultValue) {
        return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
    }

    /**
     * Numbers are truncated, so 2.9 gives 2. Text is trimmed then parsed, so " 161 " gives 161,
     * and non-numeric text throws NumberFormatException out of getConfig.
     */
    private static int toInt(Object value, int defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
    }

    /**
     * Same rules as toInt with 0 as the default; "1.5" gives 1.5f.
     */
    private static float toFloat(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        return value == null ? 0f : Float.parseFloat(value.toString().trim());
    }
}
