package com.rsa.instrumentation.config;

import java.io.Serializable;

/**
 * Serializable thresholds for the system monitor. A threshold that is crossed sends an SNMP trap.
 */
public final class SystemMonitorConfigDTO implements Serializable {
	
  	// attributes

	private static final long serialVersionUID = -6070377717211758089L;

	// is system monitor enabled?
	private boolean enabled;
	
	// minimum free disk space in percent. If falling 
	// below this SNMP trap will be sent.
	private int minFreeDiskSpacePercent;
	
	// minimum free memory in percent. If falling 
	// below this SNMP trap will be sent.
	private int minFreeMemPercent;
		
	// maximum system load average during the last minute.
	// If exceeding this SNMP trap will be sent.
	private float systemLoadAverageMAX1;

	// maximum system load average during the last 5 minutes.
	// If exceeding this SNMP trap will be sent.
	private float systemLoadAverageMAX5;
	
	// maximum system load average during the last 15 minutes.
	// If exceeding this SNMP trap will be sent.
	private float systemLoadAverageMAX15;
		
	// Sample interval in minutes
	private int sampleIntervalInMinutes;
	
	// public

	/**
	 * Default constructor.
	 */
	public SystemMonitorConfigDTO() {
		
		super();		
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
	
		return enabled;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
	
		this.enabled = enabled;
	}

	/**
	 * @return the minFreeDiskSpacePercent
	 */
	public int getMinFreeDiskSpacePercent() {
	
		return minFreeDiskSpacePercent;
	}

	/**
	 * @param minFreeDiskSpacePercent the minFreeDiskSpacePercent to set
	 */
	public void setMinFreeDiskSpacePercent(int minFreeDiskSpacePercent) {
	
		this.minFreeDiskSpacePercent = minFreeDiskSpacePercent;
	}

	/**
	 * @return the minFreeMemPercent
	 */
	public int getMinFreeMemPercent() {
	
		return minFreeMemPercent;
	}

	/**
	 * @param minFreeMemPercent the minFreeMemPercent to set
	 */
	public void setMinFreeMemPercent(int minFreeMemPercent) {
	
		this.minFreeMemPercent = minFreeMemPercent;
	}

	/**
	 * @return the systemLoadAverageMAX1
	 */
	public float getSystemLoadAverageMAX1() {
	
		return systemLoadAverageMAX1;
	}

	/**
	 * @param systemLoadAverageMAX1 the systemLoadAverageMAX1 to set
	 */
	public void setSystemLoadAverageMAX1(float systemLoadAverageMAX1) {
	
		this.systemLoadAverageMAX1 = systemLoadAverageMAX1;
	}

	/**
	 * @return the systemLoadAverageMAX5
	 */
	public float getSystemLoadAverageMAX5() {
	
		return systemLoadAverageMAX5;
	}

	/**
	 * @param systemLoadAverageMAX5 the systemLoadAverageMAX5 to set
	 */
	public void setSystemLoadAverageMAX5(float systemLoadAverageMAX5) {
	
		this.systemLoadAverageMAX5 = systemLoadAverageMAX5;
	}

	/**
	 * @return the systemLoadAverageMAX15
	 */
	public float getSystemLoadAverageMAX15() {
	
		return systemLoadAverageMAX15;
	}

	/**
	 * @param systemLoadAverageMAX15 the systemLoadAverageMAX15 to set
	 */
	public void setSystemLoadAverageMAX15(float systemLoadAverageMAX15) {
	
		this.systemLoadAverageMAX15 = systemLoadAverageMAX15;
	}

	/**
	 * @return the sampleIntervalInMinutes
	 */
	public int getSampleIntervalInMinutes() {
	
		return sampleIntervalInMinutes;
	}

	/**
	 * @param sampleIntervalInMinutes the sampleIntervalInMinutes to set
	 */
	public void setSampleIntervalInMinutes(int sampleIntervalInMinutes) {
	
		this.sampleIntervalInMinutes = sampleIntervalInMinutes;
	}
}
