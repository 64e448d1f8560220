/*
 * Serializable holder for one instance's SNMP agent settings and its trap logging levels and event
 * lists. SnmpAgentConfigHelper.getConfig fills it, and its setConfig writes it back, with the
 * lookup and update commands carrying it between caller and helper. Getters and setters check
 * nothing, so any port number, level or null array is accepted.
 */
package com.rsa.instrumentation.config;

public final class SnmpAgentConfigDTO implements java.io.Serializable {

    private static final long serialVersionUID = -4158209092598618328L;

    /**
     * Values for adminLevel, runtimeLevel and systemLevel. When the stored setting is absent, the
     * helper fills the admin and runtime levels with NONE and the system level with ERROR.
     */
    public static final int NONE = 0;
    public static final int ERROR = 1;
    public static final int WARNING = 2;
    public static final int SUCCESS = 3;

    public SnmpAgentConfigDTO() {}
    
    /**
     * The three levels are left at 0, which equals NONE, and the three event arrays are left null.
     */
    public SnmpAgentConfigDTO(boolean isEnabled, String readCommunityString, int portNumber, String[] hostNames,
            String[] trapSinks, boolean loggingEnabled) {
        this.isEnabled = isEnabled;
        this.readCommunityString = readCommunityString;
        this.portNumber = portNumber;
        // Arrays are kept by reference, not copied, so a caller that later changes its array also
        // changes this object.
        this.hostNames = hostNames;
        this.trapSinks = trapSinks;
        this.loggingEnabled = loggingEnabled;
    }

    /**
     * Parameters give the three levels first and then the three event arrays, each in admin,
     * runtime, system order. All levels are int and all event lists are String[], so swapping two
     * of them still compiles.
     */
    public SnmpAgentConfigDTO(boolean isEnabled, String readCommunityString, int portNumber, String[] hostNames,
            String[] trapSinks, boolean loggingEnabled, int adminLevel, int runtimeLevel, int systemLevel,
            String[] adminEvents, String[] runtimeEvents, String[] systemEvents) {
        this(isEnabled, readCommunityString, portNumber, hostNames, trapSinks, loggingEnabled);

        this.systemLevel = systemLevel;
        this.adminLevel = adminLevel;
        this.runtimeLevel = runtimeLevel;
        this.systemEvents = systemEvents;
        this.adminEvents = adminEvents;
        this.runtimeEvents = runtimeEvents;
    }
    
    private boolean isEnabled; // ims.instrumentation.snmpEnabled

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    private String readCommunityString; // ims.instrumentation.readCommunityString

    public String getReadCommunityString() {
        return readCommunityString;
    }

    public void setReadCommunityString(String readCommunityString) {
        this.readCommunityString = readCommunityString;
    }

    private int portNumber; // ims.instrumentation.portNumber

    public int getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    private String[] hostNames; // ims.instrumentation.nmsHostName

    /**
     * Returns the stored array itself; changes to it alter this object, as with the other array
     * getters.
     */
    public String[] getHostNames() {
        return hostNames;
    }

    public void setHostNames(String[] hostNames) {
        this.hostNames = hostNames;
    }

    private String[] trapSinks; // ims.instrumentation.trapSink

    public String[] getTrapSinks() {
        return trapSinks;
    }

    public void setTrapSinks(String[] trapSinks) {
        this.trapSinks = trapSinks;
    }

    private boolean loggingEnabled; // ims.instrumentation.snmpAgentLogging

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }
    
    /**
     * Declared with the C-style bracket, which is the same type as String[].
     */
    private String adminEvents[]; // ims.logging.trap.audit.admin.events

    public String[] getAdminEvents() {
        return adminEvents;
    }

    public void setAdminEvents(String[] adminEvents) {
        this.adminEvents = adminEvents;
    }

    private int adminLevel; // ims.logging.level.trap.audit.admin

    public int getAdminLevel() {
        return adminLevel;
    }

    public void setAdminLevel(int adminLevel) {
        this.adminLevel = adminLevel;
    }

    private String[] runtimeEvents; // ims.logging.trap.audit.runtime.events

    public String[] getRuntimeEvents() {
        return runtimeEvents;
    }

    public void setRuntimeEvents(String[] runtimeEvents) {
        this.runtimeEvents = runtimeEvents;
    }

    private int runtimeLevel; // ims.logging.level.trap.audit.runtime

    public int getRuntimeLevel() {
        return runtimeLevel;
    }

    public void setRuntimeLevel(int runtimeLevel) {
        this.runtimeLevel = runtimeLevel;
    }

    private String[] systemEvents; // ims.logging.trap.system.events

    public String[] getSystemEvents() {
        return this.systemEvents;
    }

    public void setSystemEvents(String[] systemEvents) {
        this.systemEvents = systemEvents;
    }

    private int systemLevel; // ims.logging.level.trap.system

    public int getSystemLevel() {
        return systemLevel;
    }

    public void setSystemLevel(int systemLevel) {
        this.systemLevel = systemLevel;
    }
}
