package com.rsa.authmgr.internal.admin.smsmgt.impl;

import com.rsa.authmgr.internal.admin.filemgt.dal.FileData;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;

import java.io.File;
import java.io.FileOutputStream;

/**
 * FileHandler for SMS Initial PINs CSV File. Creates, stores, downloads or
 * deletes the sms_initial_pins.csv file.
 */
public interface PINFileHandler
{
    /**
     * Name under which the handler is looked up as a bean.
     */
    public static final String BEAN_NAME = "PINFileHandler";
    
    /**
     * Determines if you have access to download the file and then retrieves the
     * file.
     * 
     * @param fileID
     * @return FileData containing metadata and binary data
     * 
     * @throws InvalidArgumentException
     *             if GUID is absent or null
     * @throws com.rsa.common.InsufficientPrivilegeException
     *             if user does not have privilege to DOWNLOAD_FILE
     * @throws com.rsa.common.DataNotFoundException
     *             if file does not exist
     */
    public FileData getSMSInitialPinFile(GUID fileID)
            throws InvalidArgumentException, InsufficientPrivilegeException,
            DataNotFoundException;
    
    /**
     * Determines if you have access to delete the file and then deletes it.
     * 
     * @param fileID
     * @throws com.rsa.common.InsufficientPrivilegeException
     *             if user does not have privilege to DELETE_FILE
     * @throws com.rsa.common.DataNotFoundException
     *             if file doesn't exist.
     */
    public void deleteSMSInitialPinFile(GUID fileID)
            throws InsufficientPrivilegeException, DataNotFoundException;
    
    /**
     * prepares repository file for storing using admin session. On a resource
     * error, throws SystemException.
     * 
     * @return PINFileRef local file reference
     * @throws SystemException
     *             An OS or resource error so right now
     */
    public abstract PINFileRef prepare() throws SystemException;
    
    /**
     * Writes an entry for the authenticator and PIN to the repository file. On a
     * resource error, throws SystemException but exceptions are
     * implementation-specific. Assume SystemException in the callers.
     * 
     * @param fileHandle
     *            local file handle from prepare() method
     * @param smsAuthenticator
     *            authenticator whose details are written to the file
     * @param pin
     *            pin to write to the file
     * @throws SystemException
     *             An OS or resource error so right now
     */
    public abstract void writeEntry(PINFileRef fileHandle, SMSAuthenticator smsAuthenticator, String pin)
            throws SystemException;
    
    /**
     * Copies the initial import file to the repository (database) using admin
     * session. Return a GUID to it. This method will throw
     * SystemException on a resource problem. This is done because the error is
     * usually implementation specific and the caller shouldn't have to import
     * which specific library.
     * 
     * @param file2write
     *            local file handle from prepare() method
     * @return GUID filehandle to stored file.
     * @throws InvalidArgumentException
     *             if something about the byte stream is bad
     * @throws SystemException
     *             An OS or resource error so right now
     */
    public abstract GUID persist(PINFileRef file2write)
            throws InvalidArgumentException, SystemException;
    
    /**
     * File handle based on whatever implementation is in use. This represents a
     * temp file for catching initial content; caller must eventually call
     * persist() on it to make it permanent in the database.
     */
    public static class PINFileRef
    {
        /**
         * temporary file on local file system for initialization only
         */
        File             file;
        
        /**
         * file output stream temporary file
         */
        FileOutputStream fileos;
        
        /**
         * Package-private so only handlers in this package create references, pairing the temp
         * file with its open stream.
         */
        PINFileRef(File file, FileOutputStream fos)
        {
            this.file = file;
            this.fileos = fos;
        }
        
        public File getFile()
        {
            return file;
        }
        
        public FileOutputStream getFileOutputStream()
        {
            return fileos;
        }
    }
}
