package com.rsa.ims.util.packaging;

/**
 * The basic operations required of a data packager.  It will export and import all of the data required
 * for its particular data set and decide if such data is consistent.
 *
 */
public interface Packager {

	/**
	 * Exports the desired data (normally a user-selected subset of the data).  
	 * 
	 * @param packPackager Writer into which the data will be written.
	 */
	public void exportContent(PackageWriter packPackager) throws PackageExportException;
	
	/**
	 * Based on the package metadata, decide whether this software can successfully
	 * import the data within.
	 * @param metadata the key-value properties for this package.
	 * 
	 * @return Whether the data can be used.
	 */
	public boolean verifyContent(PackageMetadata metadata);
	
	/**
	 * Given a correctly-decrypted package, read all of the data and import it.
	 * 
	 * @param packageReader Reader from which the data will be read.
	 */
	public void importContent(PackageReader packageReader) throws PackageImportException;
	
}
