package com.rsa.authmgr.internal.admin.smsmgt.impl;

import com.rsa.authmgr.internal.admin.filemgt.FileDataAdministration;
import com.rsa.authmgr.internal.admin.filemgt.FileNotReadableException;
import com.rsa.authmgr.internal.admin.filemgt.FileTooBigException;
import com.rsa.authmgr.internal.admin.filemgt.dal.FileData;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SMS Initial PINs CSV File Handler Implementation. Creates, stores, downloads
 * or deletes the sms_initial_pins.csv file.
 */
public class PINFileHandlerImpl implements PINFileHandler
{

    /**
     * Name of CSV file when uploaded.
     */
    protected static final String CSV_FILE_NAME = "sms_initial_pins"; //$NON-NLS-1$

    /**
     * Extension for CSV file when uploaded.
     */
    protected static final String CSV_FILE_EXT = ".csv"; //$NON-NLS-1$

    /**
     * Name of CSV file when uploaded.
     */
    protected static final String FULL_CSV_FILE_NAME = CSV_FILE_NAME
            + CSV_FILE_EXT;

    /**
     * FileDataAdministration interface
     */
    private FileDataAdministration fileDataAdministration;

    /**
     * Trace log
     */
    private static TraceLog traceLogger = TraceLog
            .getTraceLogger(PINFileHandlerImpl.class);

    /**
     * Create a file handler. This is set up for injection.
     */
    public PINFileHandlerImpl()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FileData getSMSInitialPinFile( GUID fileID )
            throws InvalidArgumentException, InsufficientPrivilegeException,
            DataNotFoundException
    {
        FileData fileData = null;

        /** Verify the authz and fetch the file */
        try
        {
            // The privilege check comes before the lookup, so a caller without DOWNLOAD_FILE never
            // receives file contents.
            fileDataAdministration.checkAccessForFileOperation( fileID,
                    "DOWNLOAD_FILE" ); //$NON-NLS-1$
            fileData = fileDataAdministration.lookup( fileID );
        }
        catch (InvalidArgumentException e)
        {
            if (traceLogger.isEnabled(Level.ERROR))
            {
                traceLogger
                        .log(Level.ERROR,
                             "Got exception while attempting to read sms_initial_pins file", //$NON-NLS-1$
                             e);
            }
            throw e;
        }
        catch (InsufficientPrivilegeException e)
        {
            if (traceLogger.isEnabled(Level.ERROR))
            {
                traceLogger
                        .log(Level.ERROR,
                             "Got exception while attempting to read sms_initial_pins file", //$NON-NLS-1$
                             e);
            }
            throw e;
        }
        catch (DataNotFoundException e)
        {
            if (traceLogger.isEnabled(Level.ERROR))
            {
                traceLogger
                        .log(Level.ERROR,
                             "Unable to locate sms_initial_pins file", //$NON-NLS-1$
                             e);
            }
            throw e;
        }

        return fileData;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteSMSInitialPinFile( GUID fileID )
            throws InsufficientPrivilegeException, DataNotFoundException
    {
        /** Perform the delete */
        try
        {
            // The privilege check must precede delete so an unauthorized caller removes nothing.
            fileDataAdministration.checkAccessForFileOperation( fileID,
                    "DELETE_FILE" ); //$NON-NLS-1$
            fileDataAdministration.delete( fileID );
        }
        catch (DataNotFoundException e)
        {
            if (traceLogger.isEnabled(Level.ERROR))
            {
                traceLogger
                        .log(Level.ERROR,
                             "Got exception while attempting to delete sms_initial_pins file", //$NON-NLS-1$
                             e);
            }
            throw e;
        }
        catch (ObjectInUseException e)
        {
            /** There should be no dependencies so this isn't likely to happen. */
            throw new SystemException(
                    "Failed to delete sms_initial_pins file", //$NON-NLS-1$
                    e);
        }
    }

    /**
     * Prepares a temporary CSV file for storing using admin session. On a
     * resource error, throws SystemException.
     *
     * @return PINFileRef file reference
     * @throws SystemException
     *             an OS or resource error so right now
     */
    @Override
    public PINFileRef prepare() throws SystemException
    {
        // Order matters: the file must exist before a stream opens on it, and the header is
        // written first so it is the first CSV line.
        File file = createFile();
        FileOutputStream fileos = createFileOutputStream(file);
        writeHeader(file, fileos);
        return new PINFileRef(file, fileos);
    }

    /**
     * Creates a temporary file
     *
     * @return the created file
     * @throws SystemException
     */
    private File createFile() throws SystemException
    {
        File file = null;
        try
        {
            // create the file
            file = File.createTempFile(CSV_FILE_NAME, CSV_FILE_EXT);
            // The temp file is removed at JVM exit even if persist is never called; it holds
            // initial PINs in plain text until then.
            file.deleteOnExit();
        }
        catch(IOException e)
        {
            // clean up any resources opened
            cleanupResources(file, null);

            // log and throw exception
            if (traceLogger.isEnabled(Level.ERROR))
            {
                traceLogger
                        .log(Level.ERROR,
                             "Got IO exception creating SMS initial PIN file", //$NON-NLS-1$
                             e);
            }
            throw new SystemException(
                    "IO problem when creating SMS initial PIN file.", e); //$NON-NLS-1$
        }
        return file;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GUID persist( PINFileRef file )
            throws InvalidArgumentException, SystemException
    {
        GUID fileID = null;

        // File must be closed before it is persisted.
        try
        {
            // flush and close
            file.getFileOutputStream().flush();
            file.getFileOutputStream().close();
        }
        catch (IOException e)
        {
            // clean up any open handles or resources
            cleanupResources(file.getFile(), file.getFileOutputStream());

            // log and throw exception
            if (traceLogger.isEnabled(Level.ERROR))
            {
                traceLogger.log(Level.ERROR,
                        "Got IO exception closing SMS initial PIN file", e); //$NON-NLS-1$
            }
            throw new SystemException(
                    "IO problem when closing SMS initial PIN file.", e); //$NON-NLS-1$
        }

        try
        {
            // The stored name is always sms_initial_pins.csv, regardless of the random temp file
            // name.
            fileID = fileDataAdministration.persistFile(file.getFile()
                    .getAbsolutePath(),
                    CSV_FILE_NAME + CSV_FILE_EXT);
        }
        catch (FileTooBigException e)
        {
            if (traceLogger.isEnabled(Level.ERROR))
            {
                traceLogger
                        .log(Level.ERROR,
                             "Got file too big exception storing SMS initial PIN file", //$NON-NLS-1$
                             e);
            }
            // Storage problems caused by the file itself are reported as InvalidArgumentException
            // with a reason key, so callers need not import file-management exceptions.
            throw new InvalidArgumentException(
                    "File size problem when storing SMS initial PIN file.", //$NON-NLS-1$
                    "SMS_INITIAL_PIN_FILE_TOO_BIG", //$NON-NLS-1$
                    e);
        }
        catch (FileNotReadableException e)
        {
            if (traceLogger.isEnabled(Level.ERROR))
            {
                traceLogger
                        .log(Level.ERROR,
                             "Got file not readable exception storing SMS initial PIN file", //$NON-NLS-1$
                             e);
            }
            throw new InvalidArgumentException(
                    "File unreadable when storing SMS initial PIN file.", //$NON-NLS-1$
                    "SMS_INITIAL_PIN_FILE_NOT_READABLE", //$NON-NLS-1$
                    e);
        }
        catch (DuplicateDataException e)
        {
            if (traceLogger.isEnabled(Level.ERROR))
            {
                traceLogger
                        .log(Level.ERROR,
                             "Got duplicate data exception storing SMS initial PIN file", //$NON-NLS-1$
                             e);
            }
            throw new InvalidArgumentException(
                    "Duplicate data when storing SMS initial PIN file.", //$NON-NLS-1$
                    "SMS_INITIAL_PIN_FILE_DUPLICATE_DATA", //$NON-NLS-1$
                    e);
        }

        return fileID;
    }

    /**
     * Opens an output stream to the file. On a resource error, throws
     * SystemException.
     *
     * @param file
     *            the file to write to.
     * @return an output stream to the file
     * @throws SystemException
     */
    public FileOutputStream createFileOutputStream( File file )
            throws SystemException
    {
        FileOutputStream fileos = null;
        try
        {
            // create the output stream to the file
            fileos = new FileOutputStream(file);
        }
        catch (IOException e)
        {
            // clean up any resources opened
            cleanupResources(file, fileos);

            // log and throw an exception
            if (traceLogger.isEnabled(Level.ERROR))
            {
                traceLogger
                        .log(Level.ERROR,
                             "Got IO exception creating SMS initial PIN file", //$NON-NLS-1$
                             e);
            }
            throw new SystemException(
                    "IO problem when creating SMS initial PIN file.", e); //$NON-NLS-1$
        }

        return fileos;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeEntry( PINFileRef fileRef,
            SMSAuthenticator smsAuthenticator,
            String pin )
            throws SystemException
    {
        // Column order must match the header written in writeHeader.
        StringBuffer entry = new StringBuffer();

        /**
         * The userID, last name, first name, etc. ultimately come from the end
         * user as uploaded through the administrative interface. Values are
         * quoted as needed so they cannot break the CSV record.
         */
        appendIfNotNull(entry, smsAuthenticator.getPrincipal().getUserID(), false );
        appendIfNotNull(entry, smsAuthenticator.getPrincipal().getLastName(), false );
        appendIfNotNull(entry, smsAuthenticator.getPrincipal().getFirstName(), false );
        appendIfNotNull(entry, pin, false );
        appendIfNotNull(entry, smsAuthenticator.getPrincipal().getEmail(), false );

        // Destination is last, so its append ends the record with a newline.
        appendIfNotNull(entry, smsAuthenticator.getDeliveryMechanism().name(), false);
        appendIfNotNull(entry, smsAuthenticator.getDestination().getValue(), true);

        try
        {
            // getBytes uses the platform default charset, as the header does, so non-ASCII names
            // encode per server settings.
            fileRef.getFileOutputStream().write( entry.toString().getBytes() );
        }
        catch (IOException e)
        {
            // clean up any resources opened
            cleanupResources( fileRef.getFile(), fileRef.getFileOutputStream() );

            // log and throw an exception
            if (traceLogger.isEnabled(Level.ERROR))
            {
                traceLogger.log(Level.ERROR,
                        "Got IO exception writing to SMS initial PIN file", e); //$NON-NLS-1$
            }
            throw new SystemException(
                    "IO problem when writing to SMS initial PIN file.", e); //$NON-NLS-1$
        }
    }

    /**
     * Writes the header for the sms_initial_pins csv file.
     *
     * @param file
     *            the file to write the header to.
     * @param fileos
     *            the file output stream
     * @throws SystemException
     */
    public void writeHeader(File file, FileOutputStream fileos)
            throws SystemException
    {
        // Seven columns; writeEntry must emit fields in this same order.
        String header = "User ID,Last Name,First Name,PIN,E-mail Address,On-Demand Tokencode Transmission Mechanism,On-Demand Tokencode Destination\n"; //$NON-NLS-1$
        try
        {
            fileos.write( header.getBytes() );
        }
        catch (IOException e)
        {
            // clean up any resources opened
            cleanupResources(file, fileos);

            // log and throw an exception
            if (traceLogger.isEnabled(Level.ERROR))
            {
                traceLogger
                        .log(Level.ERROR,
                             "Got IO exception writing to SMS initial PIN file", //$NON-NLS-1$
                             e);
            }
            throw new SystemException(
                    "IO problem when writing to SMS initial PIN file.", e); //$NON-NLS-1$
        }
    }

    /**
     * Utility method for appending values to the buffer based on whether or not
     * it is the last value to be appended.  Values containing a delimiter,
     * quote or line break are quoted.
     *
     * @param buffer
     *            the buffer to append to
     * @param value
     *            the value to append if not null
     * @param isLastElement
     *            true if this is the last value, false otherwise
     * @return the buffer which was appended to
     */
    private StringBuffer appendIfNotNull(
                            StringBuffer buffer,
                            String value,
                            boolean isLastElement )
    {
        if ( value != null )
        {
            // quote values that would otherwise break the CSV record
            if ( value.indexOf( ',' ) >= 0 || value.indexOf( '"' ) >= 0
                    || value.indexOf( '\n' ) >= 0 || value.indexOf( '\r' ) >= 0 )
            {
                buffer.append( '"' ).append( value.replace( "\"", "\"\"" ) ).append( '"' ); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else
            {
                buffer.append( value );
            }
        }

        // The delimiter is appended even for a null value, keeping column positions fixed.
        if ( !isLastElement )
        {
            buffer.append( "," ); //$NON-NLS-1$
        }
        else
        {
            // end CSV record
            buffer.append( "\n" ); //$NON-NLS-1$
        }
        return buffer;
    }

    /**
     * Cleans up any resources opened with the specified file
     *
     * @param file
     *            the file
     * @param fileos
     *            the file output stream
     */
    private void cleanupResources(File file, FileOutputStream fileos)
    {
        // clean up any open handles or resources
        try
        {
            // close the output stream
            if (fileos != null)
            {
                fileos.close();
            }
        }
        catch (IOException ignore)
        {
            // delete the file
            if (file != null && file.exists())
            {
                file.delete();
            }
        }
    }

    /**
     * @param fileDataAdministration
     *            the fileDataAdministration to set
     */
    public void setFileDataAdministration(
            FileDataAdministration fileDataAdministration )
    {
        this.fileDataAdministration = fileDataAdministration;
    }
}
