package com.rsa.ims.util.packaging.encryption.impl;

import com.rsa.common.SystemException;
import com.rsa.ims.security.lockbox.crypto.EncoderUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * functionality encapsulation for encoding and decoding passwords and their byte equivalents
 * CAUTION - all input and output to and from these methods should be nulled out immediately
 * as soon as possible to prevent issues with VM snapshots and memory dumps.
 * 
 */
public class SecurePasswordUtils {
	/**
	 * A single shared instance; the class has no state apart from the fixed UTF-8 charset name.
	 */
	private static SecurePasswordUtils instance = new SecurePasswordUtils();
	private static final String ENCODING_NAME = "UTF-8";
	
	private SecurePasswordUtils( ){ 
	    super( ); 
	}
	
	public static SecurePasswordUtils getInstance( ) {
		return instance;
	}

	/**
	 * Null in gives null out, so callers can pass the result through without a check.
	 */
	public char[] byteArrayToCharArray( byte[] ba )
	{
		if( ba == null ) return( null );
		    return EncoderUtils.bytesToChars( ba, Charset.forName(ENCODING_NAME) );
	}

	public byte[] charArrayToByteArray( char[] ca )
	{
		if( ca == null ) return( null );
		    return EncoderUtils.charsToBytes( ca, Charset.forName(ENCODING_NAME) );
	}
	
	public byte[] stringToByteArray( String str )
	{
		if( str == null ) return( null );
		// UTF-8 is always available on the Java platform, so this catch exists only to satisfy the
		// checked signature.
		try {
		    return( str.getBytes(ENCODING_NAME) );
		} catch( UnsupportedEncodingException uee ) {
		    throw new SystemException( uee );
		}
	}

	public void resetArray( byte[] ba ) {
		if( ba == null ) return;
		// Zeroes the array in place; a null array is a no-op.
		Arrays.fill( ba, (byte)0 );
	}
}
