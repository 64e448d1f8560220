package com.rsa.ims.util.packaging;

import java.util.Properties;

/**
 * A factory for helping to bundle up packages into secure archives.
 *
 */
public interface PackageManager {
	
	/**
	 * Export the given source from the packager.  Note that this is a one-shot process that writes all
	 * data immediately.
	 * 
	 * @param packageName The name of this package
	 * @param packageType The type of representation for this package.
	 * @param password The password to protect the archive.
	 * @param exportData Extra data to add to the package, as name-value pairs
	 * @throws PackageExportException
	 */
	public PackageMetadata exportPackage(String packageName, String packageType, String password, Properties exportData) throws PackageExportException;
	
	/**
	 * Checks whether the package can be imported.
	 * 
	 * @param packagePath Name of the Package Archive.
	 * @param packageType Type of the Package.
	 * @param password Password with which the package file is encrypted.
	 * @throws PackageImportException
	 */
	public boolean verifyPackage(String packagePath, String packageType, String password) throws PackageImportException;
	
	/**
	 * The package is read and every table inside is dumped sequentially to the database (based on the current topology).
	 * 
	 * @param packagePath Name of the Package Archive.
	 * @param packageType Type of the Package.
	 * @param password Password with which the package file is encrypted.
	 * @param importData Extra data for the import, as name-value pairs
	 * @throws PackageImportException
	 */
	public PackageMetadata importPackage(String packagePath, String packageType, String password, Properties importData) throws PackageImportException;

}
