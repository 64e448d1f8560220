package com.rsa.authmgr.internal.admin.exportimport;

import com.rsa.authmgr.admin.exportimport.data.FileDataDTO;
import com.rsa.command.AuditedLocalizableSystemException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

import java.io.File;

/**
 * Class that encapsulates the details of where and how the export file is saved to disk
 * and provides uniform operations on it via the interface.
 */
public interface ExportFileService {

    /**
     * Name the implementation is registered under; callers look it up by this string, so it must
     * stay stable.
     */
    public static final String BEAN_NAME = "ExportFileService";

    /**
     * Initializes the file for export
     * @throws AuditedLocalizableSystemException
     */
    public abstract File initializeFileForExport() throws AuditedLocalizableSystemException;

    /**
     * 
     * @param fileSessionId
     * @param offSet
     * @param len
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     * @throws FileIOException
     */
    public abstract FileDataDTO downloadExportFile(String fileSessionId, final int offSet, final long len)
            throws InvalidArgumentException, InsufficientPrivilegeException, FileIOException;

    /**
     * 
     * @param fileSessionId
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     */
    public abstract void deleteExportFile(String fileSessionId) throws InvalidArgumentException,
            InsufficientPrivilegeException;

}
