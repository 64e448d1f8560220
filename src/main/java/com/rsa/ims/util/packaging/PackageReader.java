package com.rsa.ims.util.packaging;

import java.io.OutputStream;

/**
 * The basic operations required to read from a secure package.
 *
 */
public interface PackageReader {

	/**
	 * Returns the metadata for the archive.
	 */
	public PackageMetadata getMetadata();

	/**
	 * Extract a data file from the package and put it into the specific file.
	 * 
	 * @param packageFilename The file name the file to be extracted.
	 * @param outputFilename The file in which to write the data.
	 * @throws PackageImportException Thrown if there is a problem reading from the package archive or the metadata/data
	 */
	public void extractFile(String packageFilename, String outputFilename) throws PackageImportException;

	/**
	 * Extract a data stream from the package and into the output stream.
	 * 
	 * @param filename The file name the stream to be extracted.
	 * @param output The stream the data will be written on.
	 * @throws PackageImportException Thrown if there is a problem reading from the package archive or the metadata/data
	 */
	public void extractStreamData(String filename, final OutputStream output) throws PackageImportException;
}
