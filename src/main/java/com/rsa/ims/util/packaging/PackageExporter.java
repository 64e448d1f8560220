package com.rsa.ims.util.packaging;

import java.io.InputStream;
import java.util.Properties;

/**
 * The basic operations required of a secure package.
 *
 */
public interface PackageExporter {

	/**
	 * Initialize the package for export.  The <code>properties</code> will be
	 * passed to the package creator and can contain some useful details.
	 * 
	 * @param packageName The name of the package to create.
	 * @param packageType The representation type of the product (which might change how it is sanity-checked)
	 * @param packagePath The path name to write the package to.
	 * @param properties Additional properties to store in the package; can be
	 * used by the package writer, but possibly not required to have a useful package.
	 */
	public void init(String packageName, String packageType, String packagePath, Properties properties) throws PackageExportException;
	
	/**
	 * Finish the export process.  This method finalizes the metadata and write it to the
	 * package.  Nothing else can be written to the package after this call.
	 */
	public void finish() throws PackageExportException;
	
	/**
	 * Returns the temporary metadata for the archive.  It can be changed, but will only
	 * be written to the actual archive on a call to <code>finish</code>.
	 */
	public PackageMetadata getMetadata();

	/**
	 * Add a data file to the package.
	 * 
	 * @param filename The file to be included.
	 * @param mimeType The MIME type that should be associated with the file contents
	 * @throws PackageExportException Thrown if there is a problem fetching the file data or the package can't be written.
	 */
	public void insertFile(String filename, String mimeType) throws PackageExportException;

	/**
	 * Add a stream to the package.
	 * 
	 * @param dataStream The stream that the data will be read from.  Note that it will NOT be closed by this method!
	 * @param mimeType The MIME type that should be associated with the stream contents
	 * @throws PackageExportException 
	 */
	public void insertStreamData(InputStream dataStream, String mimeType) throws PackageExportException;
	
}
