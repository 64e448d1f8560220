package com.rsa.ims.admin.data;

import java.util.Date;

public class VirtualHost {

    /**
     * Property key for configuring virtualhost 
     */
    public static final String VIRTUAL_HOST_NAME_CONFIG_KEY_PREFIX = "ims.webtier.virtualhost";
    /**
     * Each key is the shared prefix plus a suffix. For example, ".port" gives
     * "ims.webtier.virtualhost.port".
     */
    public static final String VIRTUAL_HOST_NAME_CONFIG_KEY = VIRTUAL_HOST_NAME_CONFIG_KEY_PREFIX + ".name";
    public static final String VIRTUAL_HOST_PORT_CONFIG_KEY = VIRTUAL_HOST_NAME_CONFIG_KEY_PREFIX + ".port";
    public static final String VIRTUAL_HOST_MAX_LBS_CONFIG_KEY = VIRTUAL_HOST_NAME_CONFIG_KEY_PREFIX + ".maxlbs";
    public static final String VIRTUAL_HOST_LAST_UPDATE_DATE_CONFIG_KEY = VIRTUAL_HOST_NAME_CONFIG_KEY_PREFIX + ".last_update_date";

    /**
     * 	This config key is one of the standard properties of the web server and we have to read the value written by the webserver. 
     * 	So that keys should be constants defined in both webtier and admin console and value should be manually synced. 
     */
    public static final String SSO_FILTER_PROPERTIES_KEY = "ims.sso.filter.properties";
    
    private String hostName;
    /**
     * Both ints default to 0 until they are set.
     */
    private int portNumber;
    private int maxLoadBalancers;
    /**
     * Stays null until setLoadBalancers is called. The setter stores the caller's array as given.
     */
    private String[] loadBalancers = null;
    private Date lastUpdateDate;

    /**
     * @return the hostName
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * @param hostName
     *        the hostName to set
     */
    public void setHostName(final String hostName) {
        this.hostName = hostName;
    }

    /**
     * @return the portNumber
     */
    public int getPortNumber() {
        return portNumber;
    }
    
    /**
     * @return the maxLoadBalancers
     */
    public int getMaxLoadBalancers() {
        return maxLoadBalancers;
    }

    /**
     * @param maxLoadBalancers
     *        the maxLoadBalancers to set
     */
    public void setMaxLoadBalancers(final int maxLoadBalancers) {
        this.maxLoadBalancers = maxLoadBalancers;
    }

    /**
     * @param portNumber
     *        the port to set
     */
    public void setPortNumber(final int portNumber) {
        this.portNumber = portNumber;
    }

    /**
     * @return the loadBalancers
     */
    public String[] getLoadBalancers() {
        return this.loadBalancers;
    }

    /**
     * @param loadBalancers
     *        the loadBalancers to set
     */
    public void setLoadBalancers(final String[] loadBalancers) {
        this.loadBalancers = loadBalancers;
    }

    /**
     * @return the lastUpdateDate
     */
    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    /**
     * @param lastUpdateDate
     *        the lastUpdateDate to set
     */
    public void setLastUpdateDate(final Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }
}
