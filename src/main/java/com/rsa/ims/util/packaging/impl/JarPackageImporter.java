package com.rsa.ims.util.packaging.impl;

import com.rsa.ims.util.packaging.PackageImportException;
import com.rsa.ims.util.packaging.PackageImporter;
import com.rsa.ims.util.packaging.PackageMetadata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarException;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipException;

/**
 * This implementation reads an JAR Package.
 * This class is packaging format and protection (null) crypto agnostic unless
 * it needs to know the where on the underlying transport/storage (file) the
 * data is (physically) located.
 * 
 */
public class JarPackageImporter implements PackageImporter {

	// Static stuff.
	private static final int BUFFER_SIZE = 4096;
	/**
	 * Metadata housekeeping.
	 */
	protected PackageMetadata metadata = new PackageMetadata();
	/**
	 * Pointers to the Package (file).
	 */
	protected JarFile jar = null;
	protected Manifest manifest = null;
	protected String jarFilename = null;
	protected String secret = null;

	/**
	 * Default constructor.
	 */
	public JarPackageImporter() throws PackageImportException {
	}

	/**
	 * Methods that must be implemented.
	 */
	/**
	 * Unlocks the package for reading.
	 * At the same time, get all of the filename locations and provide metadata.
	 * 
	 * @param filename
	 *            the input archive where the package is located
	 * @param secret
	 *            This is not used by the APG
	 * @param userInput
	 *            User-specified Metadata, etc
	 * @throws PackageImportException
	 *             on error
	 */
	@Override
	public void init(String filename, String secret, Properties userInput) throws PackageImportException {
		if ((null == filename) || (filename.length() == 0)) {
			throw new PackageImportException("Bad package filename given.");
		}
		ByteArrayOutputStream out = null;
		ByteArrayInputStream in = null;
		try {
			// This'll kick open the jar package data stream.
			File f = new File(filename);
			if (!f.exists()) {
				throw new PackageImportException("Unable to open " + filename);
			}
			// JarFile allows random access by name, so this importer needs no stream reset logic.
			jar = new JarFile(f);
			Enumeration<JarEntry> e = jar.entries();
			while (e.hasMoreElements()) {
				metadata.addFilename(e.nextElement().getName());
			}
			// The metadata file is read only after every name is listed, because extractStreamData
			// rejects names not yet recorded.
			if (metadata.getFilenames().contains("PACKAGE_METADATA")) {
				out = new ByteArrayOutputStream();
				extractStreamData("PACKAGE_METADATA", out);
				out.close();
				in = new ByteArrayInputStream(out.toByteArray());
				metadata.loadProperties(in);
				in.close();
			}
		} catch (JarException je) {
			throw new PackageImportException("Unexpected Jar Exception.", je);
		} catch (ZipException ze) {
			throw new PackageImportException("Unexpected Zip Exception.", ze);
		} catch (IOException ioe) {
			throw new PackageImportException("Unexpected IO Exception.", ioe);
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
		}
		/**
		 * Only after all is said & done...
		 * Store any additional properties & "transient" metadata.
		 * PRECONDITION: The user has been notified of the presence of any
		 * package metadata, etc.
		 */
		if (null != userInput) {
			// User properties are applied last, so they override values loaded from the package.
			Enumeration<?> e = userInput.propertyNames();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				metadata.setProperty(key, userInput.getProperty(key));
			}
		}
	}

	/**
	 * Finishes with the importer.
	 * 
	 * @throws PackageImportException
	 *             on error
	 */
	@Override
	public void finish() throws PackageImportException {
		try {
			if (null != jar) {
				jar.close();
			}
		} catch (JarException je) {
			throw new PackageImportException("Unexpected Jar Exception.", je);
		} catch (ZipException ze) {
			throw new PackageImportException("Unexpected Zip Exception.", ze);
		} catch (IOException ioe) {
			throw new PackageImportException("Unexpected IO Exception.", ioe);
		}
	}

	/**
	 * Returns the set of metadata stored in this package.
	 * 
	 * @return a set of metadata mapping filenames -> (key, value) strings.
	 */
	@Override
	public PackageMetadata getMetadata() {
		return this.metadata;
	}

	/**
	 * Extract a file from this package.
	 * 
	 * @param filename
	 *            the full path of the file to extract from the package
	 * @param outputFilename
	 *            the path and name where the file shall created
	 * @throws PackageImportException
	 *             on error
	 */
	@Override
	public void extractFile(String filename, String outputFilename) throws PackageImportException {
		if ((null == filename) || (filename.trim().length() == 0)) {
			throw new PackageImportException("No filename provided.");
		}
		if ((null == outputFilename) || (outputFilename.trim().length() == 0)) {
			throw new PackageImportException("No output filename provided.");
		}
		if (!metadata.getFilenames().contains(filename)) {
			throw new PackageImportException("Requested file " + filename + " does not exist in the package.");
		}
		FileOutputStream out = null;
		try {
			File f = new File(outputFilename);
			if (f.exists()) {
				throw new PackageImportException("Specified output file already exists!");
			}
			File p = f.getParentFile();
			// Try to create any directories if needed.
			if ((null != p) && (!p.exists())) {
				// The result of mkdirs is not checked; a failure shows up as an IOException when
				// the output stream is opened.
				p.mkdirs();
			}
			out = new FileOutputStream(f);
			extractStreamData(filename, out);
		} catch (IOException ioe) {
			throw new PackageImportException("Unexpected IO Exception.", ioe);
		} finally {
			try {
				if (null != out) {
					out.close();
				}
			} catch (IOException ioe) {
			}
		}
	}

	/**
	 * Extract a file from this package into an output stream.
	 * 
	 * @param filename
	 *            the full path of the file to extract from the package
	 * @param out
	 *            the output stream where the data shall be written
	 * @throws PackageImportException
	 *             on error
	 */
	@Override
	public void extractStreamData(String filename, OutputStream out) throws PackageImportException {
		if ((null == filename) || (filename.trim().length() == 0)) {
			throw new PackageImportException("No filename provided.");
		}
		if (null == out) {
			throw new PackageImportException("No output stream provided.");
		}
		if (!metadata.getFilenames().contains(filename)) {
			throw new PackageImportException("Requested file " + filename + " does not exist in the package.");
		}
		InputStream in = null;
		try {
			JarEntry entry = jar.getJarEntry(filename);
			if (null == entry) {
				throw new PackageImportException("File in metadata but not package!");
			}
			in = jar.getInputStream(entry);
			if (null == in) {
				throw new PackageImportException("Unable to get input stream for requested file!");
			}
			byte[] buf = new byte[BUFFER_SIZE];
			int totalRead = 0;
			int nbytes = 0;
			// The copy stops at the entry's declared size or at end of stream. When the size is
			// unknown, getSize returns -1 and nothing is copied.
			while (totalRead < entry.getSize() && nbytes > -1) {
				nbytes = in.read(buf);
				if (nbytes > -1) {
					out.write(buf, 0, nbytes);
					totalRead += nbytes;
				}
			}
		} catch (ZipException ze) {
			throw new PackageImportException("Unexpected Zip exception.", ze);
		} catch (IOException ioe) {
			throw new PackageImportException("Unexpected IO exception.", ioe);
		} finally {
			try {
				if (null != in) {
					in.close();
				}
			} catch (IOException ioe) {
			}
		}
	}
}
