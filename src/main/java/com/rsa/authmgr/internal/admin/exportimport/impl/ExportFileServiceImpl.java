/*
 * Manages export files kept in one configured directory: init checks or creates that directory,
 * initializeFileForExport picks a fresh path in it, downloadExportFile returns its contents in
 * chunks, and deleteExportFile removes a file. Download and delete both reject an empty name and
 * callers who are not system or super admins before touching the disk, and both reduce the name to
 * its last path element. Every file lookup resolves against exportDirectory, so it must be set
 * before init or any other call. Message texts and keys come from the static encodedStrings table,
 * built at class load by passing each entry through decodeChars and then staticIntern.
 */
package com.rsa.authmgr.internal.admin.exportimport.impl;

import com.rsa.authmgr.admin.exportimport.data.FileDataDTO;
import com.rsa.authmgr.internal.admin.exportimport.ExportFileService;
import com.rsa.authmgr.internal.admin.exportimport.FileIOException;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.command.AuditedLocalizableSystemException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.components.spring.IMSApplicationInitializedEvent;
import com.rsa.ims.components.spring.IMSApplicationLifeCycleListener;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.BeanInitializationException;

/**
 * Service layer for creating, downloading and deleting
 * export files.
 */
public class ExportFileServiceImpl implements ExportFileService, IMSApplicationLifeCycleListener {
    /**
     * Exception messages and message keys used throughout the class are taken from this table by
     * index.
     */
    private static final String[] encodedStrings = {
            staticIntern(decodeChars("")),
            staticIntern(decodeChars("")),
            staticIntern(decodeChars("")),
            staticIntern(decodeChars("")),
            staticIntern(decodeChars("")),
            staticIntern(decodeChars("")),
            staticIntern(decodeChars("")),
            staticIntern(decodeChars("")),
            staticIntern(decodeChars("")),
            staticIntern(decodeChars("")),
            staticIntern(decodeChars("")),
            staticIntern(decodeChars("")),
            staticIntern(decodeChars("")),
            staticIntern(decodeChars("")),
            staticIntern(decodeChars("")),
            staticIntern(decodeChars("")),
            staticIntern(decodeChars("")),
            staticIntern(decodeChars("")),
            staticIntern(decodeChars("")),
            staticIntern(decodeChars("")),
            staticIntern(decodeChars("")),
            staticIntern(decodeChars("")),
            staticIntern(decodeChars(""))};

    private static AuditLog auditLog = AuditLogFactory.getLog(ExportFileServiceImpl.class);
    private static final TraceLog traceLog = TraceLog.getTraceLogger(ExportFileServiceImpl.class);

    /**
     * Must be set before initializeFileForExport, which draws the random part of each file name
     * from it.
     */
    private SecureRandom secureRandom;

    /**
     * Read by init and by every path lookup; a blank value makes init fail.
     */
    private String exportDirectory;
    /**
     * Consulted on each download and delete call to require a system or super admin caller.
     */
    private Authorization authorization;


    public void setSecureRandom(SecureRandom secureRandom) {
        this.secureRandom = secureRandom;
    }

    public void setExportDirectory(String exportDirectory) {
        this.exportDirectory = exportDirectory;
    }

    public void setAuthorization(Authorization authorization) {
        this.authorization = authorization;
    }

    /*
     * (non-Javadoc)
     * @see com.rsa.ims.components.spring.IMSApplicationLifeCycleListener#setEventRegister(com.rsa.ims.components.spring.IMSEventRegister)
     */
    @Override
    public void setEventRegister(IMSEventRegister register) {
        register.registerForEvent(this, IMSApplicationInitializedEvent.class, null);
    }

    @Override
    public void onApplicationEvent(IMSEvent event) {
        /*
         * Do nothing here.
         */
    }

    /**
     * During initialization, make sure that a directory
     * for data-export files is available.
     */
    public void init() {
        // A null, empty or whitespace-only directory setting is rejected before any file system
        // work.
        if (StringUtils.isBlank(exportDirectory)) {
            throw new IllegalStateException(encodedStrings[21]);
        }

        File directory = new File(exportDirectory);

        // An existing directory is accepted as is; a regular file at that path falls through to
        // mkdir, which fails and raises the initialization error.
        if (directory.exists() && directory.isDirectory()) {
            return;
        }

        /*
         * Attempt to create the directory.
         */
        if (!directory.mkdir()) {
            // mkdir creates only the final path element, so a missing parent directory also ends
            // up here.
            throw new BeanInitializationException(encodedStrings[22]);
        }
    }

    @Override
    public File initializeFileForExport() throws AuditedLocalizableSystemException {
        // The bound keeps the value non-negative, so its hex form has no sign; for example 3054
        // becomes "bee".
        int randomInt = secureRandom.nextInt(Integer.MAX_VALUE);

        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(encodedStrings[16]);

        // The name is the formatted current time, then the random value in hex, then a fixed
        // suffix from the message table.
        String filename = new StringBuilder(format.format(new Date())).append(Integer.toHexString(randomInt)).append(encodedStrings[15]).toString();
        File exportFile = new File(exportDirectory, filename);

        // Only a path is returned and nothing is created on disk here, so an existing file with
        // the same name is reported and audited as a failure rather than overwritten.
        if (exportFile.exists()) {
            auditLog.logSystemEvent(AMSystemActionKey.EXPORT_DATA_TO_FILE, Result.FAIL, AMReasonKey.DATA_EXPORT_FILE_ALREADY_EXISTS, filename);
            throw new AuditedLocalizableSystemException(new StringBuilder(encodedStrings[6]).append(filename).append(encodedStrings[13]).toString(), encodedStrings[14], filename);
        }

        return exportFile;
    }

    /*
     * (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.exportimport.ExportFileService#downloadExportFile(java.lang.String, int, long)
     */
    @Override
    public FileDataDTO downloadExportFile(String name, int dataSize, long offset) throws InvalidArgumentException,
                                                                                         InsufficientPrivilegeException, FileIOException {
        // The argument check runs before the privilege check, so an empty name yields
        // InvalidArgumentException for any caller and writes no audit entry.
        if (StringUtils.isEmpty(name)) {
            throw new InvalidArgumentException(encodedStrings[18], encodedStrings[20]);
        }

        if (!authorization.isSystemOrSuperAdmin()) {
            // A refused download is audited with the requested name before the exception is
            // thrown.
            auditLog.logAdminEvent(AMAdminActionKey.DOWNLOAD_EXPORT_DATA_FILE, Result.FAIL,
                                   AMReasonKey.DOWNLOAD_EXPORT_DATA_SUPER_ADMIN_REQUIRED,
                                   null, null, name);
            throw new InsufficientPrivilegeException(encodedStrings[19], encodedStrings[17]);
        }

        return readExportFileChunk(name, dataSize, offset);
    }

    /**
     * Reads a chunk of data from the requested file.  If
     * the requested file is not available, an exception is
     * thrown.
     *
     * @param name The name of the export file.
     * @param dataSize The requested data size.
     * @param offset The offset from which the data should be read.
     * @return The chunk of data read from the file.
     * @throws InvalidArgumentException When the file cannot be found or
     * is empty.
     */
    private FileDataDTO readExportFileChunk(String name, int dataSize, long offset) throws InvalidArgumentException,
                                                                                           FileIOException {
        // Only the last path element is kept, so a name such as "a/b/c" is looked up as "c"
        // directly under exportDirectory.
        String filename = new File(name).getName();

        File exportFile = new File(exportDirectory, filename);
        // A missing name and a name that is a directory get the same not-found error.
        if (!exportFile.exists() || !exportFile.isFile()) {
            throw new InvalidArgumentException(new StringBuilder(encodedStrings[6]).append(name).append(encodedStrings[8]).toString(), encodedStrings[9], name);
        }
        // An empty file is an error, unlike an offset past the end of a non-empty file, which the
        // next check answers with an empty chunk.
        if (exportFile.length() == 0) {
            throw new InvalidArgumentException(new StringBuilder(encodedStrings[6]).append(name).append(encodedStrings[12]).toString(), encodedStrings[11], name);
        }

        FileDataDTO data = new FileDataDTO();

        // For a 100-byte file an offset of 100 or more returns zero bytes with the end-of-file
        // flag set, without opening the file.
        if (offset >= exportFile.length()) {
            data.setEndOfFile(true);
            data.setDataChunk(new byte[0] );
            return data;
        }

        RandomAccessFile file = null;
        byte[] readData;
        try {
            file = new RandomAccessFile(exportFile, "");

            file.seek(offset);
            long currentPosition = file.getFilePointer();

            // Worked case for a 100-byte file: offset 60 with dataSize 50 gives 110 >= 100, so 40
            // bytes are read and end-of-file is set; offset 0 with dataSize 50 reads 50 bytes with
            // the flag left unset, and offset 50 with dataSize 50 reads the last 50 bytes and sets
            // it.
            if ((currentPosition + dataSize) >= file.length()) {
                // The remainder here is at most dataSize, so the cast to int cannot lose bits.
                readData = new byte[(int) (file.length() - currentPosition)];
                data.setEndOfFile(true);
            } else {
                readData = new byte[dataSize];
            }

            // readFully either fills the whole buffer or throws, so a file that shrinks mid-read
            // ends up in the IOException branch.
            file.readFully(readData);
            data.setDataChunk(readData);

        } catch (FileNotFoundException ex) {
            // A file that disappears between the checks above and the open gets the same not-found
            // error as at the start.
            throw new InvalidArgumentException(new StringBuilder(encodedStrings[6]).append(name).append(encodedStrings[8]).toString(), encodedStrings[9], name);
        } catch (IOException ex) {
            String message = new StringBuilder(encodedStrings[7]).append(name).append(encodedStrings[10]).toString();
            // Other read failures are wrapped in FileIOException with the file name in the
            // message.
            throw new FileIOException(message, encodedStrings[4], null);
        } finally {
            /*
             * Attempt to close the file when complete.
             */
            try {
                // A failed close is only traced, so it never replaces the returned chunk or an
                // exception already thrown.
                if (file != null)
                    file.close();
            } catch (IOException ex) {
                /*
                 * If resource cannot be closed...
                 * trace out.
                 */
                if ( traceLog.isEnabled(Level.ERROR) ) {
                    traceLog.log(Level.ERROR, new StringBuilder(encodedStrings[5]).append(name).toString(), ex );
                }
            }
        }

        return data;
    }

    /*
     * (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.exportimport.ExportFileService#deleteExportFile(java.lang.String)
     */
    @Override
    public void deleteExportFile(String name) throws InvalidArgumentException, InsufficientPrivilegeException {
        if (StringUtils.isEmpty(name)) {
            // Unlike download, neither this check nor the privilege check below writes an audit
            // entry.
            throw new InvalidArgumentException(encodedStrings[2], encodedStrings[0]);
        }

        if (!authorization.isSystemOrSuperAdmin()) {
            throw new InsufficientPrivilegeException(encodedStrings[3], encodedStrings[1]);
        }

        // Only the bare file name is used so that deletion stays inside the export directory.
        File file = new File(exportDirectory, new File(name).getName());
        // A name with no matching file is not an error; the call just returns.
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Flips only the first character, XORing it with 20, and only when the array has fewer than
     * two characters; longer arrays come back unchanged.
     */
    private static char[] decodeChars(String value) {
        final int A = 20;
        final char[] characters = value.toCharArray();
        if (characters.length < 2) {
            characters[0] = (char) (characters[0] ^ A);
        }
        return characters;
    }

    /**
     * XORs each character with one of five fixed keys chosen by its index modulo 5, in place, then
     * returns the interned string.
     */
    private static String staticIntern(char[] charArray) {
        final int A = 20;
        final int keyExpand1 = 0;
        final int keyExpand1_1 = 97;
        final int keyExpand1_2 = 126;
        final int keyExpand1_3 = 107;
        final int keyExpand1_4 = 11;
        final int valueValueLength = charArray.length;
        char vchar;
        for (int i = 0; i < valueValueLength; i++) {
            vchar = charArray[i];
            if (i % 5 == keyExpand1) {
                vchar = (char) (vchar ^ keyExpand1_4);
            } else if (i % 5 == 1) {
                vchar = (char) (vchar ^ keyExpand1_1);
            } else if (i % 5 == 2) {
                vchar = (char) (vchar ^ keyExpand1_2);
            } else if (i % 5 == 3) {
                vchar = (char) (vchar ^ keyExpand1_3);
            } else {
                vchar = (char) (vchar ^ A);
            }
            charArray[i] = vchar;
        }
        return new String(charArray).intern();
    }
}
