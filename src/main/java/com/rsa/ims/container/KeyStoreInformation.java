/*
 * Holds a key store's file name, store type and passphrase, and compares instances by value, so
 * equal settings match in sets and maps; the type falls back to a default when none is given.
 */
package com.rsa.ims.container;

import java.util.Arrays;

public class KeyStoreInformation {
	private String filename;
	private String type;
	private char[] passphrase;
	public static final String DEFAULT_KEYSTORE_TYPE = "jks";
	
	public KeyStoreInformation( String filename, String type,  char[] passPhrase ) {
		this.filename = filename;
		// A null or empty type becomes "jks", so two stores built with null and with "" compare
		// equal.
		this.type = ( ( type != null ) && ( type.length() > 0 ) ) ? type : DEFAULT_KEYSTORE_TYPE;
		this.passphrase = passPhrase;
	}
	public String getFileName() {
		return filename;
	}
	public String getType() {
		return type;
	}
	public char[] getPassPhrase() {
		return passphrase;
	}
	@Override
	public boolean equals( Object obj ) {
		if ( obj == this ) {
			return true;
		}
		if ( !( obj instanceof KeyStoreInformation ) ) {
			return false;
		}
		KeyStoreInformation ksi = (KeyStoreInformation)obj;
		return 
			equals( this.filename, ksi.filename )
			&& equals( this.type, ksi.type ) 
			&& Arrays.equals( this.passphrase, ksi.passphrase );
	}
	private static boolean equals( String lhs, String rhs ) {
		// Null-safe: two nulls are equal, and a null never equals a non-null string.
		return ( lhs == rhs ) || ( lhs != null && lhs.equals( rhs ) );
	}
	@Override
	public int hashCode() {
		// A null field contributes 1, and fields combine as i*31+next, matching the fields equals
		// compares.
		int i = (filename != null) ? filename.hashCode() : 1;
		i = i*31 + ((type != null) ? type.hashCode() : 1);
		i = i*31 + Arrays.hashCode( passphrase );
		return i;
	}
	
	@Override
	public String toString() {
		// Shows only whether a passphrase is set, never its characters.
		return "FileName=" + filename + ", Type=" + type + ", Passphrase Used=" + ( passphrase != null ) ;
	}
}
