package com.rsa.ims.license;

/**
 * Recounts license usage.
 */
public interface UserLimitCounter {
	/**
	 * Update and counts units in all license.
	 * @throws UnexpectedLicenseException if counting fails unexpectedly (probably system problem, like DB access).
	 */
	public void updateLicenseData() throws UnexpectedLicenseException;
	
	/**
	 * Counts all enabled, active, users for all product licenses.
	 * @throws UnexpectedLicenseException if counting fails unexpectedly (probably system problem, like DB access).
	 */
	public void countLicensedActiveUsers() throws UnexpectedLicenseException;

	/**
	 * Counts all enabled, active, users for RBA ODA features' licenses.
	 * @throws UnexpectedLicenseException if counting fails unexpectedly (probably system problem, like DB access).
	 */
	public void countRbaOdaLicensedActiveUsers() throws UnexpectedLicenseException;
}
