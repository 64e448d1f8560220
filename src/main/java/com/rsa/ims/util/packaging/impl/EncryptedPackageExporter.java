/*
 * Writes an encrypted zip package. init opens the target file and writes an 8-byte random salt and
 * a 16-byte random IV in the clear. It then wraps the file in an AES encrypting stream, which
 * starts with 16 random bytes and carries a ZipOutputStream. Each insertFile or insertStreamData
 * call adds one zip entry and records its name in the metadata, and finish stores the metadata as
 * a last entry named PACKAGE_METADATA before closing the stream chain. Calls must run in that
 * order, because the zip stream is null until init has run.
 */
package com.rsa.ims.util.packaging.impl;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.util.packaging.PackageExportException;
import com.rsa.ims.util.packaging.PackageExporter;
import com.rsa.ims.util.packaging.PackageMetadata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * Class exposing functionality for bundling data into an encrypted package.
 * 
 * The encrypted path uses a ZipOutputStream to stream data to a file.  
 * 
 */
public class EncryptedPackageExporter extends AbstractEncryptedPackage implements PackageExporter
{
    /**
     * Matches a backslash followed by any other character, so replacing with "/$1" turns
     * "dir\sub\a.txt" into "dir/sub/a.txt"; a backslash at the very end has no following character
     * and stays.
     */
    private static final String DIR_SEPARATOR_RE = "[\\\\]([^\\\\])";
    private static final String DIR_SEPARATOR_REPLACE = "/$1";
    
	
	protected PackageMetadata metadata = new PackageMetadata();

	protected FileOutputStream packageOutputStream = null;
	protected ZipOutputStream packageData = null;

	protected String            packageFilename = null;
    protected Pattern dirSeparatorPattern = Pattern.compile(DIR_SEPARATOR_RE);
	
	protected CipherOutputStream cipherOutputStream = null;
	protected Cipher cipher = null;
	/**
	 * Filled with fresh random bytes in initCipherStream and written at the head of the file, so a
	 * reader can derive the same key; its length is SALT_LEN, 8 bytes.
	 */
	protected byte[] salt = new byte[ SALT_LEN ];
	protected byte[] aesIV = new byte[ IV_LENGTH ];

	public EncryptedPackageExporter( ) throws PackageExportException
	{ }

	public void init( String packageType, String filename, String secret, Properties userInput ) throws PackageExportException {
		if( filename == null || filename.trim( ).length( ) == 0 ){
			throw new PackageExportException( "No filename provided." );
		}

		if( secret == null || secret.trim( ).length( ) == 0 ){
			throw new PackageExportException( "No secret provided." );
		}
		
		if( packageType == null || packageType.trim().length() == 0 ) {
		    throw new PackageExportException( "No package type provided." );
		}

		this.packageFilename = filename;
		metadata.setPackageType(packageType);
		
		// load the user input from provided properties
		if( userInput != null ) {
	        // Every user property name, including any defaults the Properties object carries, is
	        // copied into the metadata that finish later writes out.
	        Enumeration e = userInput.propertyNames( );
	        while( e.hasMoreElements( ) ){
	            String key = (String)e.nextElement( );
	            metadata.setProperty( key, userInput.getProperty( key ) );
	        }
		}
        
        try {
            File f = new File( this.packageFilename );
            // The order matters: file, then an encrypting stream that has already written salt and
            // IV, then the zip stream on top, so every zip byte passes through the cipher.
            this.packageOutputStream = new FileOutputStream(f);
            this.cipherOutputStream = initCipherStream( this.packageOutputStream, secret );
            this.packageData = new ZipOutputStream( this.cipherOutputStream );
        } catch( CryptoException ce ) {
            throw new PackageExportException( "Failed to initialize crypto.", ce );
        } catch( InvalidKeyException ike ) {
			throw new PackageExportException( "Failed to generate acceptable key from provided secret", ike );
        }catch( IOException ioe ) {
            throw new PackageExportException( "Unexpected IO Exception.", ioe );
        }
	}

    public void finish() throws PackageExportException {
        // package the metadata AFTER all other elements are packaged
		ByteArrayOutputStream out = null;
		ByteArrayInputStream in = null;
        try {
            // The metadata is serialized to memory so it can go through insertStreamData like any
            // other entry; that method adds the entry name only after the bytes are written, so
            // the stored copy does not list itself.
            out = new ByteArrayOutputStream();
            this.metadata.storeProperties( out );
            out.close();
            in = new ByteArrayInputStream( out.toByteArray() );
            
			insertStreamData( in, "PACKAGE_METADATA" );
			in.close();
			this.packageData.finish();
			this.packageData.flush();
			// Closing the zip stream also closes the encrypting stream beneath it, which writes
			// the final padded block; without this close the file would end with incomplete
			// ciphertext.
			this.packageData.close();
		} catch( ZipException ze ) {
	        throw new PackageExportException( "Unexpected Zip Exception.", ze );
		} catch( IOException ioe ) {
		    throw new PackageExportException( "Unexpected IO Exception.", ioe );
	    } finally {
			// These closes run even after a failure, so the file handle is released whichever step
			// threw; their own exceptions are ignored so they cannot replace the one already
			// thrown.
			try { if( out != null ) out.close(); } catch( IOException ioe ) { }
			try { if( in != null ) in.close(); } catch( IOException ioe ) { }
	        try { if( this.packageData != null ) this.packageData.close(); } catch( IOException ioe ) { }
	        try { if( this.cipherOutputStream != null ) this.cipherOutputStream.close(); } catch( IOException ioe ) { }
	        try { if( this.packageOutputStream != null ) this.packageOutputStream.close(); } catch( IOException ioe ) { }
	    }
    }

    public PackageMetadata getMetadata() {
        return this.metadata;
    }    
    
	public void insertFile( String filename, String storageFilename ) throws PackageExportException {
		if( filename == null || filename.trim( ).length( ) == 0 )
		    throw new PackageExportException( "No filename provided." );

		// A null storage name falls back to the source path, while a blank one is rejected rather
		// than producing an unnamed entry.
		if( storageFilename != null && storageFilename.trim( ).length( ) == 0 )
		    throw new PackageExportException( "Empty storage filename provided." );

		InputStream inStream = null;
        try {
        	File in = new File( filename );
        	if( !in.exists( ) ) throw new PackageExportException( "File " + filename + " does not exist" );
    		inStream = new FileInputStream( in );
    		insertStreamData( inStream, storageFilename != null? storageFilename : filename );

        } catch( IOException ioe ) {
    	    throw new PackageExportException( "Unexpected IO Exception.", ioe );
        } finally {
			try { if( inStream != null ) inStream.close( ); } catch( IOException ioe ) { }
        }
	}

	public void insertStreamData( InputStream in, String storageFilename ) throws PackageExportException {
		if (in == null) {
			throw new PackageExportException( "No input stream provided." );
        }
		  
		if( storageFilename == null || storageFilename.trim().length() == 0 ) {
		    throw new PackageExportException( "No storage filename provided." );
		}

        Matcher m = dirSeparatorPattern.matcher(storageFilename);
        String canonicalStorageFilename = m.replaceAll(DIR_SEPARATOR_REPLACE);
        
        try {
        	this.packageData.putNextEntry( new ZipEntry( canonicalStorageFilename ) );
        	byte[] buf = new byte[BUFFER_SIZE];
        	int nbytes;
        	// The loop reads until the stream reports its end of data.
        	while((nbytes = in.read( buf )) > -1) {
        		this.packageData.write(buf, 0, nbytes);
        	}
        	// Recorded only after the whole stream was copied, so a failed copy leaves its name
        	// out of the metadata.
        	this.metadata.addFilename( canonicalStorageFilename );
        } catch( ZipException ze ) {
            throw new PackageExportException( "Unexpected Zip Exception.", ze );
        } catch( IOException ioe ) {
            throw new PackageExportException( "Unexpected IO Exception.", ioe );
        } finally {
            // Closing the entry in finally lets a later putNextEntry proceed even when this copy
            // failed.
            try { this.packageData.closeEntry( ); } catch( IOException ioe ) { }
        }
    }

    private CipherOutputStream initCipherStream( OutputStream out, String secret )
		throws CryptoException, InvalidKeyException, IOException {

        this.initRandom();
	// Salt and IV are drawn fresh for each package, so the same secret yields a different key and
	// different ciphertext every time.
	this.random.nextBytes( this.salt );
	this.random.nextBytes( this.aesIV );

        this.cipher = initCipher( secret, this.salt, this.aesIV, Cipher.ENCRYPT_MODE );
        
        out.write( this.salt );
        out.write( this.aesIV );

        CipherOutputStream cos = new CipherOutputStream( out, this.cipher );

        // Write 16 byte random prefix; its purpose is to change ciphertext even if the
        // cleartext data is all the same
        byte[] prefix = new byte[RANDOM_PREFIX_LENGTH];
        random.nextBytes( prefix );
        cos.write(prefix);
        
        return cos;
    }
}
