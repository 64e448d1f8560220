package com.rsa.authmgr.internal.admin.exportimport.packaging;

import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.EncryptionKey;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Responsible for writing export data to an output stream where each piece
 * of data is organized into an entry identified by name.
 */
public interface PackageDataExporter {
	public static final String BEAN_NAME = "PackageDataExporter";
	
	/**
	 * Initializes and writes any necessary headers onto the given stream.
	 * @param os OutputStream to initialize.
	 * @param withHeader If the stream needs to be initialized with a header or not 
	 * @param exportKey Key used to encrypt the stream
	 * @throws IOException IO non-recoverable error.
	 */
	void startPackaging(OutputStream os, boolean withHeader, EncryptionKey exportKey) throws IOException,
			CryptoException, InvalidArgumentException;

	/**
	 * Clean up resources and write any necessary final data elements onto the
	 * stream.
	 * 
	 * @throws IOException 	 IO error
	 */
	void stopPackaging() throws IOException;
	
    /**
     * Start writing data to the stream for the given entry. 
     * 
     * @param entryName		The name of the entry.
     * @return OutputStream
     * @throws IOException 	 IO/security errors
     */
    OutputStream startWritingEntry(String entryName) throws IOException;

    /**
     * Stop writing data for this entry.
     */
    void stopWritingEntry() throws IOException;

}
