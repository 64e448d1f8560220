/*
 * Reads and writes one instance's SNMP agent and trap logging settings through the configuration
 * service inherited from the reader base class. It translates between flat key/value maps and
 * SnmpAgentConfigDTO. getConfig fetches two prefixed maps, casts each value and fills defaults for
 * missing keys. setConfig builds a single map from the DTO and stores it in one call. The lookup
 * and update commands get this class by bean name.
 */
package com.rsa.instrumentation.config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnmpAgentConfigHelper extends com.rsa.ims.instrumentation.agent.SnmpAgentConfigReader {

    private static final long serialVersionUID = 1L;

    public SnmpAgentConfigDTO getConfig(String guid)
            throws com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException {
        // The instrumentation prefix ends with a dot and the logging prefix does not. Each key
        // read below begins with the prefix of the map it is read from.
        Map snmpConfig = getConfigurationService().getConfiguration(guid, "ims.instrumentation.");
        Map logConfig = getConfigurationService().getConfiguration(guid, "ims.logging");

        // ims.instrumentation
        Boolean enabled = (Boolean) snmpConfig.get("ims.instrumentation.snmpEnabled");
        String readCommunityString = (String) snmpConfig.get("ims.instrumentation.readCommunityString");
        // Values are cast directly, so a stored value of another type throws ClassCastException
        // here instead of falling back to a default.
        Integer portNumber = (Integer) snmpConfig.get("ims.instrumentation.portNumber");
        List hosts = (List) snmpConfig.get("ims.instrumentation.nmsHostName");
        List trapSinks = (List) snmpConfig.get("ims.instrumentation.trapSink");
        Boolean loggingEnabled = (Boolean) snmpConfig.get("ims.instrumentation.snmpAgentLogging");

        // ims.logging
        Integer adminLevel = (Integer) logConfig.get("ims.logging.level.trap.audit.admin");
        Integer runtimeLevel = (Integer) logConfig.get("ims.logging.level.trap.audit.runtime");
        Integer systemLevel = (Integer) logConfig.get("ims.logging.level.trap.system");

        List adminEvents = (List) logConfig.get("ims.logging.trap.audit.admin.events");
        List runtimeEvents = (List) logConfig.get("ims.logging.trap.audit.runtime.events");
        List systemEvents = (List) logConfig.get("ims.logging.trap.system.events");

        // Each missing key takes a default. For example, two empty maps give SNMP disabled,
        // community "public", port 8002, empty host, sink and event arrays, and agent logging off.
        // Admin and runtime levels become NONE (0) and the system level becomes ERROR (1).
        return new SnmpAgentConfigDTO(
            (enabled != null) ? enabled.booleanValue() : false,
            ((readCommunityString) != null) ? readCommunityString : "public",
            (portNumber != null) ? portNumber.intValue() : 8002,
            getArray(hosts),
            getArray(trapSinks),
            (loggingEnabled != null) ? loggingEnabled.booleanValue() : false,
            (adminLevel != null) ? adminLevel.intValue() : SnmpAgentConfigDTO.NONE,
            (runtimeLevel != null) ? runtimeLevel.intValue() : SnmpAgentConfigDTO.NONE,
            (systemLevel != null) ? systemLevel.intValue() : SnmpAgentConfigDTO.ERROR,
            getArray(adminEvents),
            getArray(runtimeEvents),
            getArray(systemEvents));
    }

    /**
     * Every key is written, whatever it held before. A null array in the DTO becomes a null value
     * in the map, through getList.
     */
    public void setConfig(String guid, SnmpAgentConfigDTO config)
            throws com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidConfigurationException {
        Map configuration = new HashMap();

        configuration.put("ims.instrumentation.snmpEnabled", new Boolean(config.isEnabled()));
        configuration.put("ims.instrumentation.readCommunityString", config.getReadCommunityString());
        configuration.put("ims.instrumentation.portNumber", new Integer(config.getPortNumber()));
        configuration.put("ims.instrumentation.nmsHostName", this.getList(config.getHostNames()));
        configuration.put("ims.instrumentation.trapSink", this.getList(config.getTrapSinks()));
        configuration.put("ims.instrumentation.snmpAgentLogging", new Boolean(config.isLoggingEnabled()));

        configuration.put("ims.logging.level.trap.audit.admin", new Integer(config.getAdminLevel()));
        configuration.put("ims.logging.level.trap.audit.runtime", new Integer(config.getRuntimeLevel()));
        configuration.put("ims.logging.level.trap.system", new Integer(config.getSystemLevel()));

        configuration.put("ims.logging.trap.audit.admin.events", getList(config.getAdminEvents()));
        configuration.put("ims.logging.trap.audit.runtime.events", getList(config.getRuntimeEvents()));
        configuration.put("ims.logging.trap.system.events", getList(config.getSystemEvents()));

        getConfigurationService().setConfiguration(guid, configuration);
    }

    /**
     * A null list becomes an empty array, so getConfig never returns null arrays. A list holding a
     * non-String element would throw ArrayStoreException in toArray.
     */
    private String[] getArray(List<String> hostLines) {
        String[] result;
        if (hostLines == null) {
            result = new String[0];
        } else {
            result = hostLines.toArray(new String[0]);
        }
        return result;
    }

    /**
     * Arrays.asList wraps the array without copying and gives a fixed-size list. Null stays null
     * here, so a null array that is written comes back from getConfig as an empty array.
     */
    private List<String> getList(String[] hostArray) {
        List<String> result;
        if (hostArray == null) {
            result = null;
        } else {
            result = Arrays.asList(hostArray);
        }
        return result;
    }
}
