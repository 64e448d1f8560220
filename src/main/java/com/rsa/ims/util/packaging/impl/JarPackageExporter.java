package com.rsa.ims.util.packaging.impl;

import com.rsa.ims.util.packaging.PackageExportException;
import com.rsa.ims.util.packaging.PackageExporter;
import com.rsa.ims.util.packaging.PackageMetadata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarException;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipException;

/**
 * This implementation exports data in a JAR file format, without encryption.
 * 
 */
public class JarPackageExporter implements PackageExporter {

	// Static stuff.
	private static final int READ_BUFFER_SIZE = 4096;
	/**
	 * Turns each backslash that is followed by a character other than a backslash into "/", for
	 * example "a\b" becomes "a/b". A trailing backslash is left unchanged.
	 */
	private static final String DIR_SEPARATOR_RE = "[\\\\]([^\\\\])";
	/**
	 * "$1" puts back the character the pattern consumed. Unlike FilenameHelper, a doubled
	 * backslash is not kept: "a\\b" becomes "a\/b".
	 */
	private static final String DIR_SEPARATOR_REPLACE = "/$1";

	/**
	 * Metadata housekeeping.
	 */
	protected PackageMetadata metadata = new PackageMetadata();

	/**
	 * Useful outputstreams.
	 */
	protected FileOutputStream packageOutputStream = null;
	protected JarOutputStream packageData = null;
	protected Manifest manifest = new Manifest();
	protected String jarFilename = null;

	/**
	 * Crypto stuff. (none)
	 */

	protected String secret = null;

	/**
	 * Handy tools.
	 */
	protected Pattern dirSeparatorPattern;

	/**
	 * Constructs the package.
	 */
	public JarPackageExporter() throws PackageExportException {
		this.dirSeparatorPattern = Pattern.compile(DIR_SEPARATOR_RE);
	}

	/**
	 * Preps the Exporter for writing the package.
	 * 
	 * @param packageType
	 *            the type of this package
	 * @param filename
	 *            the export Archive-level file name (where the package
	 *            represents an output filesystem)
	 * @param secret
	 *            This is not used by the APG
	 * @param userInput
	 *            User-specified metadata, etc
	 * @throws PackageExportException
	 *             on error
	 */
	@Override
	public void init(String packageType, String filename, String secret, Properties userInput)
			throws PackageExportException {
		if ((null == filename) || (filename.trim().length() == 0)) {
			throw new PackageExportException("No filename provided.");
		}
		if ((null == packageType) || (packageType.trim().length() == 0)) {
			throw new PackageExportException("No package type provided.");
		}
		this.jarFilename = filename;
		metadata.setPackageType(packageType);
		/**
		 * Store any additional properties & "transient" metadata.
		 * PRECONDITION: The user has been NOTIFIED of the presence of any
		 * package metadata, etc.
		 */
		if (null != userInput) {
			Enumeration<?> e = userInput.propertyNames();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				metadata.setProperty(key, userInput.getProperty(key));
			}
		}
		try {
			File f = new File(jarFilename);
			// FileOutputStream creates the file, or truncates it if it already exists.
			packageOutputStream = new FileOutputStream(f);
			// ZipOutputStream uses DEFLATE compression by default, java.util.jar.JarEntry doesn't seem to allow methodId
			// to be set
			packageData = new JarOutputStream(packageOutputStream);
		} catch (JarException je) {
			throw new PackageExportException("Unexpected Jar Exception.", je);
		} catch (ZipException ze) {
			throw new PackageExportException("Unexpected Zip Exception.", ze);
		} catch (IOException ioe) {
			throw new PackageExportException("Unexpected IO Exception.", ioe);
		}
	}

	/**
	 * Finishes the exporter output.
	 * 
	 * @throws PackageExportException
	 *             on error
	 */
	@Override
	public void finish() throws PackageExportException {
		ByteArrayOutputStream out = null;
		ByteArrayInputStream in = null;
		try {
			// Retrieve the (local/memory-based) metadata as an input stream.
			out = new ByteArrayOutputStream();
			// The metadata is buffered in memory first so it can be written through
			// insertStreamData like any other entry.
			metadata.storeProperties(out);
			out.close();
			in = new ByteArrayInputStream(out.toByteArray());
			// Save the metadata as the last file in the package.
			insertStreamData(in, "PACKAGE_METADATA");
			in.close();
			// finish ends the jar before the finally block closes the streams, so the archive is
			// complete on disk.
			packageData.finish();
		} catch (JarException je) {
			// JarException extends ZipException, which extends IOException, so these catches must
			// stay in this order to compile.
			throw new PackageExportException("Unexpected Jar Exception.", je);
		} catch (ZipException ze) {
			throw new PackageExportException("Unexpected Zip Exception.", ze);
		} catch (IOException ioe) {
			throw new PackageExportException("Unexpected IO Exception.", ioe);
		} finally {
			try {
				if (null != out) {
					out.close();
				}
			} catch (IOException ioe) {
			}
			try {
				if (null != in) {
					in.close();
				}
			} catch (IOException ioe) {
			}
			// Closing packageData also closes packageOutputStream; the close below covers the case
			// where packageData was never created.
			try {
				if (null != packageData) {
					packageData.close();
				}
			} catch (IOException ioe) {
			}
			try {
				if (null != packageOutputStream) {
					packageOutputStream.close();
				}
			} catch (IOException ioe) {
			}
		}
	}

	/**
	 * Returns the set of metadata this package exporter can set.
	 * 
	 * @return a set of metadata mapping filenames -> (key, value) strings.
	 */
	@Override
	public PackageMetadata getMetadata() {
		// The live object is returned, so names added later by insertStreamData appear in it.
		return this.metadata;
	}

	/**
	 * Insert a file's data into an export.
	 * 
	 * @param filename
	 *            Input File's filename
	 * @param storageFilename
	 *            The filename where inserted data will be stored if
	 *            null, uses filename from inputFile.
	 * @throws PackageExportException
	 *             on error
	 */
	@Override
	public void insertFile(String filename, String storageFilename) throws PackageExportException {
		if ((null == filename) || (filename.trim().length() == 0)) {
			throw new PackageExportException("No filename provided.");
		}
		// A null storage name means the input filename is used, but an empty or blank one is
		// rejected.
		if ((null != storageFilename) && (storageFilename.trim().length() == 0)) {
			throw new PackageExportException("Empty storage filename provided.");
		}
		InputStream inStream = null;
		try {
			File in = new File(filename);
			if (!in.exists()) {
				throw new PackageExportException("File " + filename + " does not exist");
			}
			inStream = new FileInputStream(in);
			// With no storage name, the input path as given, including leading directories,
			// becomes the entry name after separator conversion.
			insertStreamData(inStream, null != storageFilename ? storageFilename : filename);
		} catch (IOException ioe) {
			throw new PackageExportException("Unexpected IO Exception.", ioe);
		} finally {
			try {
				if (null != inStream) {
					inStream.close();
				}
			} catch (IOException ioe) {
			}
		}
	}

	/**
	 * Insert an input stream into an export.
	 * 
	 * @param in
	 *            an input stream
	 * @param storageFilename
	 *            the filename where this stream will be stored
	 * @throws PackageExportException
	 *             on error
	 */
	@Override
	public void insertStreamData(InputStream in, String storageFilename) throws PackageExportException {
		if (null == in) {
			throw new PackageExportException("No input stream provided.");
		}
		if ((null == storageFilename) || (storageFilename.trim().length() == 0)) {
			throw new PackageExportException("No storage filename provided.");
		}
		// Convert backslash separators to forward slashes.
		Matcher m = dirSeparatorPattern.matcher(storageFilename);
		String canonicalStorageFilename = m.replaceAll(DIR_SEPARATOR_REPLACE);
		try {
			// A name already in the archive makes putNextEntry throw ZipException. This includes
			// PACKAGE_METADATA, which finish always adds.
			packageData.putNextEntry(new JarEntry(canonicalStorageFilename));
			// Copy the remainder of the input stream into the entry.
			byte[] buf = new byte[READ_BUFFER_SIZE];
			// The loop reads until the input stream reports end of data.
			int nbytes;
			// If reading fails part-way, the partial entry stays in the jar but its name is not
			// added to the metadata.
			while ((nbytes = in.read(buf)) != -1) {
				packageData.write(buf, 0, nbytes);
			}
			// Don't forget to add file this to our metadata.
			metadata.addFilename(canonicalStorageFilename);
		} catch (ZipException ze) {
			throw new PackageExportException("Unexpected Zip Exception.", ze);
		} catch (IOException ioe) {
			throw new PackageExportException("Unexpected IO Exception.", ioe);
		} finally {
			// Always close the entry; failures here are ignored.
			try {
				// The entry is closed even after a failure so the next putNextEntry call begins a
				// new entry.
				packageData.closeEntry();
			} catch (IOException ioe) {
			}
		}
	}
}
