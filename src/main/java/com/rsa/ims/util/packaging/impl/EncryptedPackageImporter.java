package com.rsa.ims.util.packaging.impl;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.utils.Password2Key;
import com.rsa.ims.util.packaging.PackageImportException;
import com.rsa.ims.util.packaging.PackageImporter;
import com.rsa.ims.util.packaging.PackageMetadata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;

/**
 * This implementation reads an Encrypted Package.
 * This class is packaging format and PBE crypto (PBKDF, AES256, etc) agnostic
 * unless it needs to know the where on the underlying transport/storage (file)
 * the data is (physically) located.
 * To get ordering of content right, Importer parses the the metadata before
 * providing it to the higher-level APG.
 */
public class EncryptedPackageImporter extends AbstractEncryptedPackage implements PackageImporter {
	/**
	 * Metadata housekeeping.
	 */
	protected PackageMetadata metadata = new PackageMetadata();
	
	/**
	 * Pointers to the Package (file).
	 */
	protected FileInputStream packageInputStream = null;
	/**
	 * Wraps the decrypting stream and reads forward only; reaching an earlier entry means
	 * reopening the file through initPackageStream.
	 */
	protected ZipInputStream packageData = null;
	/**
	 * Kept so initPackageStream can reopen the same file on every reset; init sets it before the
	 * first open.
	 */
	protected String packageFilename = null;
	/**
	 * Replaced on every reset, together with cipher and packageData.
	 */
	protected CipherInputStream cipherInputStream = null;
	
	/**
	 * The entry the package stream is currently positioned at.
	 */
	protected ZipEntry currentEntry = null;
	
	/**
	 * PBE crypto.
	 */
	protected SecretKey pbeKey = null;
	/**
	 * Holds the 8 salt bytes read from the start of the package file; initPackageStream refills it
	 * on every reset.
	 */
	protected byte[] salt = new byte[8];
	/**
	 * Holds the 16 IV bytes that follow the salt in the file, so the ciphertext starts at byte
	 * offset 24.
	 */
	protected byte[] aesIV = new byte[16];
	/**
	 * Built anew on every open, so decryption always starts from the IV again rather than
	 * mid-stream.
	 */
	protected Cipher cipher = null;

	/**
	 * Default constructor.
	 */
	public EncryptedPackageImporter() throws PackageImportException {
	}

	/**
	 * Methods that must be implemented.
	 */

	/**
	 * Initializes the importer.
	 * 
	 * @param filename
	 *            the input archive where the package is located
	 * @param secret
	 *            the password for unlocking the package
	 * @param userInput
	 *            user-specified metadata, etc
	 * @throws PackageImportException
	 *             on error
	 * @exception IllegalArgumentException
	 *                on encryption key or secret generation stages
	 */
	@Override
	public void init(String filename, String secret, Properties userInput) throws PackageImportException {
		// Only null and "" are rejected here; a name made of spaces passes and is left to the
		// existence check in initPackageStream.
		if ((null == filename) || (filename.length() == 0)) {
			throw new PackageImportException("Bad package filename given.");
		}
		// Must be set before initPackageStream, which opens the file by this name.
		this.packageFilename = filename;
		ByteArrayOutputStream out = null;
		ByteArrayInputStream in = null;
		try {
			// The first open needs a non-null secret to derive pbeKey; a null one raises
			// IllegalArgumentException, which none of the catch blocks below wrap.
			initPackageStream(secret);
			/**
			 * Walk the package to get the metadata and compile a list of files.
			 * The metadata is a special "file" in the exported package:
			 * "PACKAGE_METADATA".
			 * At this point we have to replace what we think we know about the
			 * package as represented in the metadata (if it's there) with what
			 * is actually in the package (including leading directories).
			 */
			currentEntry = packageData.getNextEntry();
			// Every entry name is recorded before the stream can be used for extraction, because
			// extractStreamData rejects any name not in this list.
			while (null != currentEntry) {
				// PACKAGE_METADATA itself is also recorded, so it can later be extracted like any
				// other entry.
				metadata.addFilename(currentEntry.getName());
				if (currentEntry.getName().equals("PACKAGE_METADATA")) {
					out = new ByteArrayOutputStream();
					// currentEntry already names PACKAGE_METADATA here, so extractStreamData reads
					// in place and the walk then goes on from the same stream position.
					extractStreamData("PACKAGE_METADATA", out);
					out.close();
					in = new ByteArrayInputStream(out.toByteArray());
					metadata.loadProperties(in);
					in.close();
				}
				// extractStreamData left currentEntry null after reading the metadata entry, but
				// getNextEntry still advances from the stream's own position.
				currentEntry = packageData.getNextEntry();
			}
		} catch (CryptoException ce) {
			throw new PackageImportException("Failed to initialize crypto.", ce);
		} catch (InvalidKeyException ike) {
			throw new PackageImportException("Failed to generate acceptable key from provided secret", ike);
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
			// User properties are applied after the package metadata is loaded, so a user value
			// overrides a stored one with the same key.
			Enumeration<?> e = userInput.propertyNames();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				metadata.setProperty(key, userInput.getProperty(key));
			}
		}
	}

	/**
	 * Finishes the importer.
	 * 
	 * @throws PackageImportException
	 *             on error
	 */
	@Override
	public void finish() throws PackageImportException {
		// Closing packageData also closes the cipher and file streams beneath it. Close failures
		// are ignored.
		try {
			// packageData is still null if init failed before the first open or was never called.
			if (null != packageData) {
				packageData.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Returns the metadata stored in the package.
	 * 
	 * @return a set of metadata mapping filenames -> (key, value) strings.
	 */
	@Override
	public PackageMetadata getMetadata() {
		// The live object is returned, so changes made by the caller also change which names
		// extraction accepts.
		return this.metadata;
	}

	/**
	 * Extract a file from the package.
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
		// Checked before the output file is created, so an unknown name leaves nothing on disk.
		if (!metadata.getFilenames().contains(filename)) {
			throw new PackageImportException("Requested file " + filename + " does not exist in the package.");
		}
		FileOutputStream out = null;
		try {
			File f = new File(outputFilename);
			// Existing files are never overwritten.
			if (f.exists()) {
				throw new PackageImportException("Specified output file already exists!");
			}
			File p = f.getParentFile();
			// Try to create any directories if needed.
			if ((null != p) && (!p.exists()) && (!p.mkdirs())) {
				throw new PackageImportException("Unable to create:" + f.getAbsolutePath());
			}
			// From here on, a failed extraction leaves the partly written file in place.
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
	 * Extract a file from the package into an output stream.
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
		try {
			// Entries can only be read in order; a request for any entry other than the current
			// one scans forward and wraps to the start of the file at most once.
			if ((null == currentEntry) || (!currentEntry.getName().equals(filename))) {
				/**
				 * Rather than maintaining all of the "offsets" ourselves, let's
				 * just "reset" the stream and consume it again.
				 */
				String filenameMatch = filename;
				// Remembers where the scan began; meeting this name again means the whole package
				// was passed without a match.
				String prevEntryName = "";
				// With no current entry, prevEntryName stays "" and the scan stops only on a match
				// or after one reset. If the wanted entry is simply the next one in order, no
				// reset is needed.
				if (null != currentEntry) {
					prevEntryName = currentEntry.getName();
				}
				boolean fileReset = false;
				do {
					// Moving to the next entry skips any unread data of the current one.
					currentEntry = packageData.getNextEntry();
					if (null == currentEntry) {
						// Edge case
						if (fileReset) {
							// A second end of stream after one reset means the name is absent,
							// which stops the scan from looping forever.
							throw new PackageImportException("Cannot find requested file; package may be corrupted.");
						}
						// A null secret works here only because pbeKey was already derived during
						// init.
						initPackageStream(null);
						fileReset = true;
					}
				} while ((null == currentEntry) || // Back to the beginning of the stream after a reset.
						((!currentEntry.getName().equals(filenameMatch)) && // Not the requested file yet.
						(!currentEntry.getName().equals(prevEntryName)))); // Wrapped around without finding it.

				// If we've wound up back at the same filename (rare case?), we
				// didn't find the file...
				if ((null == currentEntry) || (currentEntry.getName().equals(prevEntryName))) {
					// The target was not found before the scan came back round to the entry it
					// started from.
					throw new PackageImportException("File in metadata but not package!");
				}
			}
			byte[] buf = new byte[4096];
			int nbytes = 0;
			// Copies until ZipInputStream returns -1 at the end of the current entry, not the end
			// of the file.
			while (nbytes > -1) {
				nbytes = packageData.read(buf);
				if (nbytes > -1) {
					out.write(buf, 0, nbytes);
				}
			}
			// The entry has been read to its end, so a later request for it must scan again.
			currentEntry = null;
		} catch (CryptoException ce) { // Should never happen on resetting the
										// stream
			throw new PackageImportException("Unexpected Crypto exception on file reset.", ce);
		} catch (InvalidKeyException ike) { // Should never happen on resetting
											// the stream
			throw new PackageImportException("Unexpected Crypto exception on file reset", ike);
		} catch (ZipException ze) {
			throw new PackageImportException("Unexpected Zip exception.", ze);
		} catch (IOException ioe) {
			throw new PackageImportException("Unexpected IO exception.", ioe);
		}
	}

	/**
	 * Use this method for resetting the file (from a "dried-up" stream state)
	 * or for intializing it.
	 * 
	 * @throws CryptoException
	 *             on crypto errors
	 * @throws InvalidKeyException
	 *             if PBE fails to generate a valid encryption key
	 * @throws IOException
	 *             on general I/O exceptions
	 * @throws IllegalArgumentException
	 *             If this stream is to be initialized (rather than reset)
	 *             there's no secret passed in
	 */
	private void initPackageStream(String secret) throws CryptoException, InvalidKeyException, IOException,
			PackageImportException {
		// Closing the old ZipInputStream closes the cipher and file streams under it before the
		// file is opened again.
		if (null != packageData) {
			// On the first call packageData is null and nothing is closed.
			packageData.close();
		}
		File f = new File(packageFilename);
		if (!f.exists()) {
			throw new PackageImportException("Unable to open " + packageFilename);
		}
		packageInputStream = new FileInputStream(f);

		// Read in the Salt & IV (crypto housekeeping).
		if (packageInputStream.read(salt) != salt.length) {
			// A file shorter than 8 bytes always fails here.
			throw new PackageImportException("Error retrieving salt");
		}
		if (packageInputStream.read(aesIV) != aesIV.length) {
			throw new PackageImportException("Error retrieving IV");
		}

		// Generate the PBEKey (this should only happen once.).
		if (null == pbeKey) {
			if (null == secret) {
				throw new IllegalArgumentException("secret required for inital stream setup");
			}
			// Key derivation uses 256-bit keys and 100000 iterations, so it is slow on purpose and
			// is not repeated.
			Password2Key keyGen = new Password2Key(256, 100000, "AES/CBC/PKCS5Padding");
			// The key comes from the salt of the first open; later resets read the salt again but
			// never derive the key again.
			pbeKey = keyGen.generateKey(secret.toCharArray(), salt);
		}
		cipher = initCipher(pbeKey, aesIV, Cipher.DECRYPT_MODE);

		// Fire up this mess.
		cipherInputStream = new CipherInputStream(packageInputStream, cipher);
		// The first 16 decrypted bytes come before the zip data and are read and discarded before
		// the stream is wrapped.
		byte[] prefix = new byte[16];
		// "Kickstart" the crypto
		cipherInputStream.read(prefix);
		// getNextEntry on this stream sees only the decrypted bytes that follow the discarded
		// 16-byte prefix.
		packageData = new ZipInputStream(cipherInputStream);
	}
}
