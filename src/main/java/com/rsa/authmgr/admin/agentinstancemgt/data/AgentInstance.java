/*
 * Holds the data of one agent instance as a mutable bean, where each getter and setter stores and
 * returns the value as given, with no checks. Both constructors set rowVersion to -1. The second
 * constructor also fills the host, address, software, component, last-authentication, logical host
 * and security domain fields, leaving guid, agentId, version, platform and the optional arguments
 * null. Converter reads these getters to build an AgentInstanceDTO.
 */
package com.rsa.authmgr.admin.agentinstancemgt.data;

import java.util.Date;

public class AgentInstance {
        
    private String guid;

    /**
     * Converter does not read this field, so a value set here does not reach the DTO.
     */
    private String agentId;
    
    private String hostName;

    private String lastIpAddress;

    private String softwareID;

    private String component;

    private String version;

    private Date lastAuthentication; // Date of last authentication

    private String logicalHostName;

    private String securityDomainId;
    
    private String platform;
    
    private String optionalArg1; // Optional argument slot
    
    private String optionalArg2; // Optional argument slot
    
    private String optionalArg3; // Optional argument slot
    
    /**
     * Starts at -1 in both constructors and stays so until setRowVersion stores another value;
     * Converter copies it unchanged into the DTO.
     */
    private long rowVersion;
    
    public AgentInstance() {
        this.rowVersion = -1;
    }
    
    /**
     * Fills seven fields from the arguments in the order listed, with lastAuth going into
     * lastAuthentication. Passing null for any argument leaves that field null.
     */
    public AgentInstance(String hostName, String lastIpAddress, String softwareID, String component,
            Date lastAuth, String logicalHostName, String securityDomainId) {
        this.rowVersion = -1;
        this.hostName = hostName;
        this.lastIpAddress = lastIpAddress;
        this.softwareID = softwareID;
        this.component = component;
        this.lastAuthentication = lastAuth;
        this.logicalHostName = logicalHostName;
        this.securityDomainId = securityDomainId;
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getHostName() {
        return this.hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getLastIpAddress() {
        return this.lastIpAddress;
    }

    /**
     * The parameter name differs from the field, but the value is stored in lastIpAddress and read
     * back by getLastIpAddress.
     */
    public void setLastIpAddress(String idConfig) {
        this.lastIpAddress = idConfig;
    }
    
    public String getSoftwareID() {
        return softwareID;
    }

    public void setSoftwareID(String softwareID) {
        this.softwareID = softwareID;
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
    
    public Date getLastAuthentication() {
        return lastAuthentication;
    }

    /**
     * Keeps the caller's Date object itself, not a copy, so later changes to that Date are seen
     * through getLastAuthentication.
     */
    public void setLastAuthentication(Date lastAuthentication) {
        this.lastAuthentication = lastAuthentication;
    }

    public String getLogicalHostName() {
        return logicalHostName;
    }

    public void setLogicalHostName(String logicalHostName) {
        this.logicalHostName = logicalHostName;
    }
    
    public long getRowVersion() {
        return rowVersion;
    }

    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    public String getSecurityDomainId() {
        return securityDomainId;
    }

    public void setSecurityDomainId(String securityDomainId) {
        this.securityDomainId = securityDomainId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getOptionalArg1() {
        return optionalArg1;
    }

    public void setOptionalArg1(String optionalArg1) {
        this.optionalArg1 = optionalArg1;
    }

    public String getOptionalArg2() {
        return optionalArg2;
    }

    public void setOptionalArg2(String optionalArg2) {
        this.optionalArg2 = optionalArg2;
    }

    public String getOptionalArg3() {
        return optionalArg3;
    }

    public void setOptionalArg3(String optionalArg3) {
        this.optionalArg3 = optionalArg3;
    }

    /**
     * @return the agentId
     */
    public String getAgentId() {
        return agentId;
    }

    /**
     * @param agentId the agentId to set
     */
    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

}
