package com.rsa.authmgr.admin.configmgt.data;

import java.io.Serializable;

/**
 * A server connection entry sent to agents.
 */
public class AgentServerConnectionDTO implements Serializable {
    /**
     * Keep this value fixed so that serialized connection entries stay compatible.
     */
    private static final long serialVersionUID = -1634424485664403006L;
    private String addressHostname = null;
    /**
     * 0 until set. No unit or range is enforced here.
     */
    private int waitTime = 0;
    private String version;
    private boolean isPrimary = false;
    private String guid = null;
    /**
     * -1 stands until a stored row version is set.
     */
    private long rowVersion = -1;

    public AgentServerConnectionDTO() {
    }

    /**
     * @param theGuid
     */
    public void setGuid(String theGuid) {
        this.guid = theGuid;
    }

    /**
     * @return agentServerConnection guid
     */
    public String getGuid() {
        return guid;
    }

    /**
     * @param rowVersion
     */
    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    /**
     * @return rowVersion long
     */
    public long getRowVersion() {
        return this.rowVersion;
    }

    /**
     * @param hostname
     */
    public void setAddressHostname(String hostname) {
        this.addressHostname = hostname;
    }

    /**
     * @return agentServerConnection address or hostname
     */
    public String getAddressHostname() {
        return addressHostname;
    }

    /**
     * @param waitTime
     */
    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    /**
     * @return agentServerConnection wait time
     */
    public int getWaitTime() {
        return waitTime;
    }

    /**
     * @param theVersion
     */
    public void setVersion(String theVersion) {
        this.version = theVersion;
    }

    /**
     * @return agentServerConnection version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param isPrimary
     */
    public void setPrimary(boolean isPrimary) {
        // The field name matches the parameter, so the this. prefix is required for the assignment
        // to take effect.
        this.isPrimary = isPrimary;
    }

    /**
     * @return agentServerConnection is primary
     */
    public boolean isPrimary() {
        return isPrimary;
    }

}
