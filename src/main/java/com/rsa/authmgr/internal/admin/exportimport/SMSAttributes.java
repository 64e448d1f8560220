/*
 * Carries a principal's SMS-related values, such as delivery mechanism, PIN and its status,
 * expiration date, last login and new-PIN mode, as a serializable bean so they can be written into
 * export data and read back on import.
 */
package com.rsa.authmgr.internal.admin.exportimport;

import java.io.Serializable;
import java.util.Date;

public class SMSAttributes implements Serializable{

	/**
	 * These fields are package-private, so code in this package can read and change them without
	 * the accessors.
	 */
	boolean odaEnabled;
	String deliveryMechanism;
	boolean pinStatus;
	Date expirationDate;
	String PIN;
	Date lastLogin;
	boolean newPINMode;
	
	/**
	 * Setting the three flags to false only restates Java's defaults; every reference field starts
	 * null.
	 */
	public SMSAttributes ()
	{
		odaEnabled = false;
		pinStatus = false;
		newPINMode = false;
	}

	public boolean isOdaEnabled() {
		return odaEnabled;
	}

	public void setOdaEnabled(boolean odaEnabled) {
		this.odaEnabled = odaEnabled;
	}

	public String getDeliveryMechanism() {
		return deliveryMechanism;
	}

	public void setDeliveryMechanism(String deliveryMechanism) {
		this.deliveryMechanism = deliveryMechanism;
	}

	public boolean isPinStatus() {
		return pinStatus;
	}

	public void setPinStatus(boolean pinStatus) {
		this.pinStatus = pinStatus;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getPIN() {
		return PIN;
	}

	public void setPIN(String pin) {
		PIN = pin;
	}

	public Date getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(Date lastLogin) {
		this.lastLogin = lastLogin;
	}

	public boolean isNewPINMode() {
		return newPINMode;
	}

	public void setNewPINMode(boolean newPINMode) {
		this.newPINMode = newPINMode;
	}
	
	
	
}
