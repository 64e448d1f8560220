package com.rsa.authmgr.internal.admin.exportimport.impl.packaging;

import com.rsa.authmgr.internal.admin.exportimport.packaging.PackageDataExporter;
import com.rsa.authmgr.internal.admin.exportimport.security.ExportDataEncrypter;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.EncryptionKey;

import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/**
 * This class provides mechanisms for writing data to an output stream via a
 * compressed ZIP archive that is optionally encrypted. The resulting stream
 * is a ZIP archive stream object that contains the data written as entries
 * to the stream.
 */
public class PackageDataExporterImpl implements PackageDataExporter
{   
    private static TraceLog logger = TraceLog.getTraceLogger(PackageDataExporterImpl.class);
    
    /** The ZIP archive instance to write data to */
    private ZipArchiveOutputStream zipOut = null;
    
    /** The encrypter to use to encrypt the ZIP archive */
    private ExportDataEncrypter encrypter = null;

    /** An integer written at the start of the export stream, if set */
    private Integer uniqueMarker;

    
    /**
     * String constants only used in this class.
     *
     */
    private static class Strings
    {
        /** Message used when packaging has not been started */
        protected static final String NOT_STARTED_STR;
        
        /** Message logged when starting an entry fails */
        protected static final String START_ENTRY_ERROR_STR;
                        
        /** Message logged when stopping an entry fails */
        protected static final String STOP_ENTRY_ERROR_STR;
        
        /** Message used when no output stream is given */
        protected static final String NULL_STREAM_STR;
        
        /** Second argument of the exception for a missing encryption key */
        protected static final String MISSING_KEY_DETAIL_STR;
        
        /** First argument of the exception for a missing encryption key */
        protected static final String MISSING_KEY_STR;
        
        /** Message used when no encrypter has been set */
        protected static final String MISSING_ENCRYPTER_STR;
        
        static
        {
            NOT_STARTED_STR = decodeToString(decodeToChars(
                    ""));
            START_ENTRY_ERROR_STR = decodeToString(decodeToChars(
                    ""));
            STOP_ENTRY_ERROR_STR = decodeToString(decodeToChars(
                    ""));
            NULL_STREAM_STR = decodeToString(decodeToChars(
                    ""));
            MISSING_KEY_DETAIL_STR = decodeToString(decodeToChars(
                    ""));
            MISSING_KEY_STR = decodeToString(decodeToChars(
                    ""));
            MISSING_ENCRYPTER_STR = decodeToString(decodeToChars(
                    ""));
            
        }
    }
   
    /**
     * Sets the {@link ExportDataEncrypter} object to provide encryption
     * services during the packaging.
     * 
     * @param exportDataEncrypter  The {@link ExportDataEncrypter} object
     * to use during packaging.
     */
    public void setExportDataEncrypter(ExportDataEncrypter exportDataEncrypter)
    {
        this.encrypter = exportDataEncrypter;
    }
    
    /**
     * Sets the unique marker that is added to the export stream.
     * 
     * @param value Integer holding the unique marker.
     */
    public void setuniqueMarker ( Integer value )
    {
        uniqueMarker = value;
    }
    

    /**
     * @see com.rsa.authmgr.internal.admin.exportimport.packaging.PackageDataExporter#startPackaging(java.io.OutputStream, boolean, com.rsa.ims.security.crypto.EncryptionKey)
     */
    @Override
    public void startPackaging(OutputStream outStream, boolean encrypt,
            EncryptionKey key) throws IOException, CryptoException, InvalidArgumentException
    {
        if (outStream == null)
        {
            throw new IllegalArgumentException(Strings.NULL_STREAM_STR);
        }
        
        /**
         * If encryption has been enabled, then gather the key and encrypter
         * arguments to be applied to the stream.
         */
        OutputStream cipherOut = outStream;
        if (encrypt == true)
        {
            if (key == null)
            {
                throw new InvalidArgumentException(Strings.MISSING_KEY_STR, Strings.MISSING_KEY_DETAIL_STR);
            }
            
            if (this.encrypter == null)
            {   
                /**
                 * An internal error has occurred where the export data encrypter was not provided.
                 */
                throw new IllegalStateException(Strings.MISSING_ENCRYPTER_STR);
            }
            
            /** write the unique marker. */
            writeUniqueMarker ( outStream );

            /** initialize the encrypter. */
            cipherOut = this.encrypter.init(outStream, key);
        }
        else
        {
            /** write the unique marker. */
            writeUniqueMarker ( outStream );
        }
        
        
        /**
         *  Open a new ZIP archive stream over the stream,
         *  which is encrypted if encryption is enabled.
         */
        this.zipOut = new ZipArchiveOutputStream(cipherOut);
        
        /**
         * Set the properties on the archive.
         */
        this.zipOut.setUseZip64(Zip64Mode.Always);
        this.zipOut.setLevel(Deflater.DEFAULT_COMPRESSION);
        this.zipOut.setMethod(Deflater.DEFLATED);
        
        return;
    } //END startPackaging

    /** 
     * If enabled, this method writes the unique identifier to the 
     * stream.  The stream provided to this method will not be closed
     * as this method is just using it to write the value.
     * 
     * @param outStream OutputStream object to write the value to.
     * 
     * @throws IOException
     */
    private void writeUniqueMarker ( OutputStream outStream )
            throws IOException
    {
        if ( this.uniqueMarker != null )
        {
            /** stream does not need to be closed. */
            DataOutputStream dataOutStream = new DataOutputStream ( outStream );
            dataOutStream.writeInt(this.uniqueMarker);
            dataOutStream.flush();
        }
    } //END writeUniqueMarker

    
    /**
     * @see com.rsa.authmgr.internal.admin.exportimport.packaging.PackageDataExporter#stopPackaging()
     */
    @Override
    public void stopPackaging() throws IllegalStateException, IOException
    {
        /** Packaging must have been started. */
        if (this.zipOut == null)
        {
            throw new IllegalStateException(Strings.NOT_STARTED_STR);
        }
        
        /** A failed flush or close reaches the caller; the archive is closed either way. */
        try
        {
            this.zipOut.flush();
        }
        finally
        {
            this.zipOut.close();
        }
        
        return;
    }
    

    /**
     * @see com.rsa.authmgr.internal.admin.exportimport.packaging.PackageDataExporter#startWritingEntry(java.lang.String)
     */
    @Override
    public OutputStream startWritingEntry(String entryName) throws IllegalStateException, IOException
    {
        /**
         * Start a new entry with the given name in the ZIP archive.
         */
        try {
        if (this.zipOut == null)
        {
            throw new IllegalStateException(Strings.NOT_STARTED_STR);
        }
        this.zipOut.putArchiveEntry(new ZipArchiveEntry(entryName));
        }
        catch (IOException e) {
        	if (logger.isEnabled(Level.ERROR)) {
                logger.log( Level.ERROR, Strings.START_ENTRY_ERROR_STR, e);
        	}
        	throw e;
        	
        }
 
        /** 
         * Prevent the stream from being closed so that classes that use this
         * and downstream producers cannot close the stream prematurely and
         * possibly truncate the package output. 
         */
        return new IgnoreCloseOutputStream (this.zipOut);
    }
    

    /**
     * @see com.rsa.authmgr.internal.admin.exportimport.packaging.PackageDataExporter#stopWritingEntry()
     */
    @Override
    public void stopWritingEntry() throws IllegalStateException, IOException
    {
        /**
         * The intention here is that we will the close the current ZIP archive entry
         * so the user can then write another one.
         */
        try
        {
            if (this.zipOut == null)
            {
                throw new IllegalStateException(Strings.NOT_STARTED_STR);
            }
            this.zipOut.flush();
            this.zipOut.closeArchiveEntry();
        }
        catch (IOException ioe)
        {
        	if (logger.isEnabled(Level.ERROR)){
        		logger.log( Level.ERROR, Strings.STOP_ENTRY_ERROR_STR, ioe);
        	}
        	throw ioe;
        }
        
        return;
    }

    /** Decode a string described as a obfuscated character array */
    private static char[] decodeToChars(String decode) {
        char[] chars =  decode.toCharArray();
        if (chars.length < 2)
            chars[0] = (char) (chars[0] ^ 69);
        return chars;
    }

    /** Decode a character array into a String */
    private static String decodeToString(char[] decode) {
        int len = decode.length;
        int key = 0;
        while (len > key) {
            switch (key % 5) {
                case 0:
                    decode[key] = (char) (decode[key] ^ 51);
                    break;
                case 1:
                    decode[key] = (char) (decode[key] ^ 108);
                    break;
                case 2:
                    decode[key] = (char) (decode[key] ^ 68);
                    break;
                case 3:
                    decode[key] = (char) (decode[key] ^ 81);
                    break;
                default:
                    decode[key] = (char) (decode[key] ^ 69);
                    break;
            }
            key++;
            len = decode.length;
        }
        String result = new String(decode);
        return result.intern();
    }
    
    /**
     * This is a simple output stream that just delegates all the calls to an underlying
     * source and does not pass the close operations on to that source.
     *
     */
    private static class IgnoreCloseOutputStream extends FilterOutputStream
    {
        /**
         * Creates a new instance of this class.
         * 
         * @param out The underlying source to delegate to.
         */
        public IgnoreCloseOutputStream(OutputStream out)
        {
            super(out);
            return;
        }

        
        /**
         * @see java.io.FilterOutputStream#close()
         */
        @Override
        public void close()
        {
            /** Do nothing */
            return;
        }
    }
}
