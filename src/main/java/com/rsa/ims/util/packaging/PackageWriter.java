package com.rsa.ims.util.packaging;

import java.io.InputStream;

/**
 * The basic operations required of a secure package.
 *
 */
public interface PackageWriter {

	/**
	 * Returns the temporary metadata for the archive.
	 */
	public PackageMetadata getMetadata();

	/**
	 * Changes a value in the metadata.
	 * 
	 * @param name The name of the metadata value.
	 * @param value The value associated with the name for this package.
	 * @return The old metadata value (or possibly null).
	 * @throws PackageExportException Thrown if the name or value can't be stored.
	 */
	public Object setMetadataValue(String name, String value)
			throws PackageExportException;

	/**
	 * Add a data file to the package.
	 * 
	 * @param filename The file to be included.
	 * @param entryName The package entry name for the file.
	 * @throws PackageExportException Thrown if there is a problem fetching the file data or the package can't be written.
	 */
	public void insertFile(String filename, String entryName) throws PackageExportException;

	/**
	 * Add a stream to the package.  The stream will be placed into the package under archive entry
	 * <code>entryName</code>.  The stream will NOT be closed by this method.
	 * 
	 * @param dataStream The stream that the data will be read from.  Note that it will NOT be closed by this method!
	 * @param entryName The package entry name for the data source.
	 * @throws PackageExportException Thrown if the data source can't be read from or the package can't be written.
	 */
	public void insertStreamData(InputStream dataStream, String entryName) throws PackageExportException;
	
}
