package com.rsa.authmgr.internal.admin.filemgt;

import com.rsa.authmgr.internal.admin.filemgt.dal.FileData;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;

/**
 * Provides all of the methods needed to perform administration of file data
 * 
 */
public interface FileDataAdministration {
	
	public static final String BEAN_NAME = "FileDataAdministration";
	
	/**
	 * Add the provided FileData to the database as a new instance of the
	 * underlying table
     *
	 */
	GUID add(FileData fileData) throws DuplicateDataException, InvalidArgumentException;
	
	/**
	 * Delete the provided FileData from the database
	 * 
	 * @param guid			GUID of the file to delete.
     *
	 */
	public void delete(GUID guid) throws ObjectInUseException, DataNotFoundException;

	/**
	 * Admin lookup of the provided FileData from the database
	 * 
	 * @param guid			GUID of the file to lookup.
     *
	 */
	public FileData lookup(GUID guid) throws DataNotFoundException, InvalidArgumentException;
	
	/**
	 * Proxy lookup of the provided FileData from the database.
	 * 
	 * @param guid			GUID of the file to lookup.
     *
	 */
	public FileData lookupProxy(GUID guid) throws DataNotFoundException, InvalidArgumentException;

    /**
     * Checks access to the given file for the given operation
     * @param guid
     * @param operation
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     */
	public void checkAccessForFileOperation(GUID guid, String operation) throws DataNotFoundException, InsufficientPrivilegeException;
			
	/**
	 * Load a file and persist it.
	 * 
     * @param adminId   adminId used to add the file
     * @param fileName  name of the file
     * @return GUID of the persisted file
     **/
	public GUID persistFile(String adminId, String fileName)
            throws FileTooBigException, FileNotReadableException,
                   DuplicateDataException, InvalidArgumentException;

    /**
     * get the directory used for files
     * @return the directory name
     */
    public String getDirName();

    /**
     * @param dirName is the directory used for files
     */
    public void setDirName(String dirName);

}
