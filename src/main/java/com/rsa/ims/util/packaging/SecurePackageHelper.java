package com.rsa.ims.util.packaging;

import java.io.OutputStream;
import java.util.Collection;

/**
 * A factory for helping to bundle up packages into secure archives.
 *
 */
public interface SecurePackageHelper {
	
	/**
	 * Creates an archive (<code>packagePath</code>) using the file <code>packageName</code>.
	 * @param packagePath
	 * @param packageName
	 * @param packageFormat
	 * @param password
	 * @throws SecurePackageException
	 */
	@Deprecated
	public void createPackage(String packagePath, String packageName,
			String packageFormat, String password)
			throws SecurePackageException;
	/**
	 * Creates an archive (<code>packagePath</code>) using the file <code>packageName</code>.
	 * @param packagePath
	 * @param packageName
	 * @param packageFormat
	 * @param password
	 * @throws SecurePackageException
	 */
	public void createPackage(String packagePath, String packageName,
			String packageFormat, byte[] password)
			throws SecurePackageException;

	/**
	 * Retrieves the table of contents (list of installed fileNames) for the given <code>packagePath</code>.
	 * @param packagePath Full path to the archive.
	 * @param password String to unprotect the package (must be the same as was used to create it).
	 * @return The list of the names stored in the archive.
	 * @throws SecurePackageException
	 */
	@Deprecated
	public Collection<String> getPackageTableOfContents(String packagePath,
			String password) throws SecurePackageException;
	/**
	 * Retrieves the table of contents (list of installed fileNames) for the given <code>packagePath</code>.
	 * @param packagePath Full path to the archive.
	 * @param passwordData Password to unprotect the package (must be the same as was used to create it).
	 * @return The list of the names stored in the archive.
	 * @throws SecurePackageException
	 */
	public Collection<String> getPackageTableOfContents(String packagePath,
			byte[] passwordData) throws SecurePackageException;

	/**
	 * Explodes a package stored as <code>packagePath</code> onto the target directory <code>targetDirPath</code>.
	 * 
	 * @param packagePath Full path to the archive.
	 * @param password String to unprotect the package (must be the same as was used to create it).
	 * @param targetDirPath Full path to the directory that will fill up.
	 * @param tagetFileSuffix
	 * @throws SecurePackageException
	 */
	@Deprecated
	public void explodePackage(String packagePath, String password,
			String targetDirPath, String tagetFileSuffix)
			throws SecurePackageException;
	/**
	 * Explodes a package stored as <code>packagePath</code> onto the target directory
	 * <code>targetDirPath</code>.
	 * 
	 * @param packagePath
	 *            Full path to the archive.
	 * @param passwordData
	 *            Password to unprotect the package (must be the same as was
	 *            used to create it).
	 * @param targetDirPath
	 *            Full path to the directory that will fill up.
	 * @param tagetFileName
	 * @throws SecurePackageException
	 */
	public void explodePackage(String packagePath, byte[] passwordData,
			String targetDirPath, String tagetFileName)
			throws SecurePackageException;

	/**
	 * Extracts a single file from a package file.
	 * @param packagePath Full path to the archive.
	 * @param password String to unprotect the package (must be the same as was used to create it).
	 * @param fileName The name of the file to extract.
	 * @param targetFilePath The path in which <code>fileName</code> should be stored.
	 * @throws SecurePackageException
	 */
	@Deprecated
	public void extractSingleFile(String packagePath, String password,
			String fileName, String targetFilePath) throws SecurePackageException;
	/**
	 * Extracts a single file from a package file.
	 * @param packagePath Full path to the archive.
	 * @param passwordData password to unprotect the package (must be the same as was used to create it).
	 * @param fileName The name of the file to extract.
	 * @param targetFilePath The path in which <code>fileName</code> should be stored.
	 * @throws SecurePackageException
	 */
	public void extractSingleFile(String packagePath, byte[] passwordData,
			String fileName, String targetFilePath)
			throws SecurePackageException;

	/**
	 * Extracts a single file from a package file.
	 * @param packagePath Full path to the archive.
	 * @param passwordData Byte array to unprotect the package (must be the same as was used to create it).
	 * @param fileName The name of the file to extract.
	 * @param targetStream The stream into which <code>fileName</code> should be written.
	 * @throws SecurePackageException
	 */
	public void extractSingleFile(String packagePath, byte[] passwordData,
			String fileName, OutputStream targetStream)
			throws SecurePackageException;
	/**
	 * Extracts a single file from a package file.
	 * @param packagePath Full path to the archive.
	 * @param password String to unprotect the package (must be the same as was used to create it).
	 * @param fileName The name of the file to extract.
	 * @param targetStream The stream into which <code>fileName</code> should be written.
	 * @throws SecurePackageException
	 */
	@Deprecated
	public void extractSingleFile(String packagePath, String password,
			String fileName, OutputStream targetStream)
			throws SecurePackageException;

}
