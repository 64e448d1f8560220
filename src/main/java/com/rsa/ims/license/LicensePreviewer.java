/*
 * Declares turning license text into a License, or throwing InvalidLicenseException.
 */
package com.rsa.ims.license;

public interface LicensePreviewer {

	License parse(final String licenseText) 
	           throws InvalidLicenseException;
	
}
