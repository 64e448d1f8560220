package com.rsa.authmgr.internal.admin.exportimport.packaging;

import com.rsa.authmgr.internal.admin.exportimport.DataPackageFormatException;
import com.rsa.authmgr.internal.admin.exportimport.UnknownDataImportFileException;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.DecryptionKey;
import com.rsa.ims.security.crypto.EncryptionKey;

import java.io.IOException;
import java.io.InputStream;

/**
 * Responsible for reading an AM Export package. 
 * 
 */
public interface PackageDataImporter {

	public static final String BEAN_NAME = "PackageDataImporter";

	/**
	 * Must be called first before you can do any other operations on this
	 * object.
	 * 
	 * @param is
	 *            The input stream.
	 */
	void init(InputStream is, boolean isEncrypted, boolean headerExpected, DecryptionKey decryptionKey, EncryptionKey signVerificationKey) 
			throws DataPackageFormatException, IOException, CryptoException, 
		       IllegalStateException, IllegalArgumentException, UnknownDataImportFileException;

	/**
	 * Reads the header for the next piece of data in the current export
	 * package. Either it returns null, indicating there are no more entries, or
	 * the name of the next entry.
	 * 
	 * @return null, or the name of the next entry.
	 * @throws IllegalStateException
	 * @throws DataPackageFormatException
	 * @throws IOException
	 */
	String getNextEntry() throws IllegalStateException, DataPackageFormatException, IOException;

	/**
	 * Returns a stream for reading the current entry.
	 */
	InputStream readEntry() throws IllegalStateException;

	void closeEntry() throws IOException, IllegalStateException, DataPackageFormatException;

	/**
	 * Ends the import.
	 * 
	 * @throws IOException
	 */
	void finish() throws IOException;

}
