package com.rsa.ims.util.packaging;

import java.io.OutputStream;
import java.util.Properties;

/**
 * The basic operations required of a secure package.
 *
 */
public interface PackageImporter {

	/**
	 * Initialize the package for import.
	 * 
	 * @param packagePath The path of the package to read.
	 * @param password The password to read the package.
	 * @param properties Additional properties for the import.
	 */
	public void init(String packagePath, String password, Properties properties)
			throws PackageImportException;

	/**
	 * Finish the import process.  This method ends the reading of the metadata and
	 * closes the archive.  Nothing else can be extracted from the package after this call.
	 */
	public void finish() throws PackageImportException;
	
	/**
	 * Returns the metadata for the archive.
	 */
	public PackageMetadata getMetadata();

	/**
	 * Extract a data file from the package and put it into the specific file.
	 * 
	 * @param filename The file name the file to be extracted.
	 * @param targetPath The file in which to write the data.
	 * @throws PackageImportException Thrown if there is a problem locating <code>filename</code> or reading its contents (such
	 * as running out of disk space to write the file into).
	 */
	public void extractFile(String filename, String targetPath) throws PackageImportException;

	/**
	 * Extract a data stream from the package and into the output stream.
	 * 
	 * @param filename The file name the stream to be extracted.
	 * @param dataStream The stream the data will be written to.
	 * @throws PackageImportException Thrown if there is a problem locating <code>filename</code> or reading its contents.
	 */
	public void extractStreamData(String filename, OutputStream dataStream) throws PackageImportException;
}
