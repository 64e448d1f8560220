/*
 * Serializable holder for server names: a primary server, a preferred server and a list of
 * servers, each set and read through plain accessors. toString joins all three into one
 * semicolon-separated line.
 */
package com.rsa.authmgr.admin.webtier.data;

import java.io.Serializable;

public class WebTierServerListDTO implements Serializable {

    private static final long serialVersionUID = 7751020507236816958L;

    private String primaryServer;
    private String preferredServer;
    /**
     * The setter stores and the getter returns this same array reference, so changing an element
     * through either call also changes what this object holds.
     */
    private String[] serverList;
    /**
     * @return the primaryServer
     */
    public String getPrimaryServer() {
        return primaryServer;
    }
    /**
     * @param primaryServer the primaryServer to set
     */
    public void setPrimaryServer(String primaryServer) {
        this.primaryServer = primaryServer;
    }
    /**
     * @return the preferredServer
     */
    public String getPreferredServer() {
        return preferredServer;
    }
    /**
     * @param preferredServer the preferredServer to set
     */
    public void setPreferredServer(String preferredServer) {
        this.preferredServer = preferredServer;
    }
    /**
     * @return the serverList
     */
    public String[] getServerList() {
        return serverList;
    }
    /**
     * @param serverList the serverList to set
     */
    public void setServerList(String[] serverList) {
        this.serverList = serverList;
    }

    public String toString() {
        // String concatenation prints a null primary or preferred server as the text "null" rather
        // than failing.
        String retStr = "Primary Server: " + primaryServer + "; Preferred Server: " + preferredServer;

        // A null or empty list adds nothing. Otherwise the first entry carries the label and the
        // loop starts at 1 so separators fall only between entries, e.g. {"a","b"} gives "...;
        // Server List: a; b".
        if (serverList != null && serverList.length > 0) {
            retStr += ("; Server List: " + serverList[0]);
            for (int i = 1; i < serverList.length; i++) {
                retStr += ("; " + serverList[i]);
            }
        }
        return retStr;
    }
}
