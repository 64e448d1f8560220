package com.rsa.instrumentation.config;

import java.io.Serializable;

/**
 * Serializable SNMP agent settings passed between commands and SnmpAgentConfigHelper. The level
 * fields hold NONE, ERROR, WARNING or SUCCESS.
 */
public final class SnmpAgentConfigDTO implements Serializable {
  
    // attributes
  
    private static final long serialVersionUID = -4158209092598618328L;
    
    // Severity Levels for traps
    
    /**
     * Notifications wont be triggered for that level
     */
    public static final int NONE = 0;

    /**
     * Notifications will be triggered for that level
     */
    public static final int ERROR = 1;
    
    /**
     * Notifications will be triggered for that level
     */
    public static final int WARNING = 2;
    
    /**
     * Notifications will be triggered for that level
     */
    public static final int SUCCESS = 3;
    
    // agent enabled 
    
    private boolean isEnabled;
    
    // SNMP port number
    private int portNumber;
    
    // trap sinks
    private String[] trapSinks;
    
    // Trap level
    
    // system level events like .e.g. remote control service started/stopped, etc.
    private int systemLevel;
    
    // configuration change
    private int adminLevel;
    
    // runtime events like .e.g. KL failed to parse event data
    private int runtimeLevel;

    // security name for SNMPv3
    private String securityName;
    
    // the authentication protocol to use
    private SnmpAuthenticationProtocol authProtocol;

    // the privacy protocol to use
    private SnmpPrivacyProtocol privProtocol;
    
    // the key used to authenticate against the SNMP agent
    private String authKey;
    
    // was authKey set?
    private boolean isAuthKeySet;
    
    // the key used to encrypt communication against the SNMP agent
    private String privKey;
    
    // was privKey set?
    private boolean isPrivKeySet;
    
    // the security level of the SNMP agent
    private SnmpSecurityLevel securityLevel;
    
    // configuration for the system monitor (part of the SNMP agent)
    private SystemMonitorConfigDTO sysMonitorCfg;
    
    // public

    /**
     * Default constructor.
     */
    public SnmpAgentConfigDTO() {
        
        super();
    }

    /**
     * @return the isEnabled
     */
    public boolean isEnabled() {

        return isEnabled;
    }

    /**
     * @param isEnabled the isEnabled to set
     */
    public void setEnabled(boolean isEnabled) {

        this.isEnabled = isEnabled;
    }

    /**
     * @return the portNumber
     */
    public int getPortNumber() {

        return portNumber;
    }

    /**
     * @param portNumber the portNumber to set
     */
    public void setPortNumber(int portNumber) {

        this.portNumber = portNumber;
    }

    /**
     * @return the trapSinks
     */
    public String[] getTrapSinks() {

        return trapSinks;
    }

    /**
     * @param trapSinks the trapSinks to set
     */
    public void setTrapSinks(String[] trapSinks) {

        this.trapSinks = trapSinks;
    }

    /**
     * @return the adminLevel
     */
    public int getAdminLevel() {

        return adminLevel;
    }

    /**
     * @param adminLevel the adminLevel to set
     */
    public void setAdminLevel(int adminLevel) {

        this.adminLevel = adminLevel;
    }

    /**
     * @return the runtimeLevel
     */
    public int getRuntimeLevel() {

        return runtimeLevel;
    }

    /**
     * @param runtimeLevel the runtimeLevel to set
     */
    public void setRuntimeLevel(int runtimeLevel) {

        this.runtimeLevel = runtimeLevel;
    }

    /**
     * @return the systemLevel
     */
    public int getSystemLevel() {

        return systemLevel;
    }

    /**
     * @param systemLevel the systemLevel to set
     */
    public void setSystemLevel(int systemLevel) {

        this.systemLevel = systemLevel;
    }

    /**
     * @return the securityName
     */
    public String getSecurityName() {

        return securityName;
    }

    /**
     * @param securityName the securityName to set
     */
    public void setSecurityName(String securityName) {

        this.securityName = securityName;
    }

    /**
     * @return the authProtocol
     */
    public SnmpAuthenticationProtocol getAuthProtocol() {

        return authProtocol;
    }
    
    /**
     * @param authProtocol the authProtocol to set
     */
    public void setAuthProtocol(SnmpAuthenticationProtocol authProtocol) {

        this.authProtocol = authProtocol;
    }
    
    /**
     * @return the privProtocol
     */
    public SnmpPrivacyProtocol getPrivProtocol() {

        return privProtocol;
    }
    
    /**
     * @param privProtocol the privProtocol to set
     */
    public void setPrivProtocol(SnmpPrivacyProtocol privProtocol) {

        this.privProtocol = privProtocol;
    }
    
    /**
     * @return the authKey
     */
    public String getAuthKey() {
    
        return authKey;
    }
    
    /**
     * @param authKey the authKey to set
     */
    public void setAuthKey(String authKey) {
    
        this.authKey = authKey;
    }
    
    /**
     * @return the isAuthKeySet
     */
    public boolean isAuthKeySet() {
    
        return isAuthKeySet;
    }
    
    /**
     * @param isAuthKeySet the isAuthKeySet to set
     */
    public void setAuthKeySet(boolean isAuthKeySet) {
    
        this.isAuthKeySet = isAuthKeySet;
    }
    
    /**
     * @return the privKey
     */
    public String getPrivKey() {
    
        return privKey;
    }
    
    /**
     * @param privKey the privKey to set
     */
    public void setPrivKey(String privKey) {
    
        this.privKey = privKey;
    }
    
    /**
     * @return the isPrivKeySet
     */
    public boolean isPrivKeySet() {
    
        return isPrivKeySet;
    }
    
    /**
     * @param isPrivKeySet the isPrivKeySet to set
     */
    public void setPrivKeySet(boolean isPrivKeySet) {
    
        this.isPrivKeySet = isPrivKeySet;
    }
    
    /**
     * @return the securityLevel
     */
    public SnmpSecurityLevel getSecurityLevel() {
    
        return securityLevel;
    }
    
    /**
     * @param securityLevel the securityLevel to set
     */
    public void setSecurityLevel(SnmpSecurityLevel securityLevel) {
    
        this.securityLevel = securityLevel;
    }
    
    /**
     * @return the sysMonitorCfg
     */
    public SystemMonitorConfigDTO getSysMonitorCfg() {
    
        return sysMonitorCfg;
    }
    
    /**
     * @param sysMonitorCfg the sysMonitorCfg to set
     */
    public void setSysMonitorCfg(SystemMonitorConfigDTO sysMonitorCfg) {
    
        this.sysMonitorCfg = sysMonitorCfg;
    }
}
