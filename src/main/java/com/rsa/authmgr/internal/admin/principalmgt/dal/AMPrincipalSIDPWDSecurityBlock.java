/*
 * Holds a principal's GUID and a Windows password, and packs them into the version-1 binary layout
 * that the SecurityBlock base class stores. The public setter and getter call readBlock() before
 * using the fields, and the setters report changes through setModified. The password getter also
 * requires the caller's GUID and throws IllegalStateException when it differs from the stored one.
 * dataLength, packData and unpackData must agree on one layout: a 4-byte length and the GUID
 * bytes, then a 4-byte length and the password bytes in DEFAULT_CHARSET.
 */
package com.rsa.authmgr.internal.admin.principalmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlock;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class AMPrincipalSIDPWDSecurityBlock extends SecurityBlock implements Serializable
{
	private static final long serialVersionUID = 6216586046604636663L;
	/**
	 * Passed to the base constructor for new blocks; unpackData reads only layout version 1, so
	 * changing the layout means adding a case there.
	 */
	private static final int VERSION = 1;

	private String principalGUID;
	private String windowsPassword;

	public AMPrincipalSIDPWDSecurityBlock()
	{
		super( VERSION );
	}

	public AMPrincipalSIDPWDSecurityBlock( String plainBlock )
	{
		super( plainBlock );
	}

	public AMPrincipalSIDPWDSecurityBlock( AMPrincipalSIDPWDSecurityBlock other )
	{
		super( other );

		this.principalGUID = other.principalGUID;
		this.windowsPassword = other.windowsPassword;
	}

	public void setWindowsPassword( String password )
	{
		readBlock();

		// Passes false to setModified when the new password equals the stored one, and true only
		// when it differs.
		setModified( !areEqual( this.windowsPassword, password ) );
		this.windowsPassword = password;
	}
	
	public String getWindowsPassword( String principalGUID )
	{
		readBlock();
		
		// The caller must name the GUID held in this block; a mismatch throws rather than
		// returning the password.
		if ( !areEqual( principalGUID, this.principalGUID ) )
		{
			throw new IllegalStateException( "GUID of principal does not match security block" );
		}
		return windowsPassword;
	}

	@Override
	public boolean equals( Object other )
	{
		if ( this == other )
		{
			return true;
		}

		if ( !(other instanceof AMPrincipalSIDPWDSecurityBlock ) )
		{
			return false;
		}

		// When assumeEquals(other) reports true, the fields are not compared at all.
		if ( assumeEquals( other ) )
		{
			return true;
		}

		AMPrincipalSIDPWDSecurityBlock that = (AMPrincipalSIDPWDSecurityBlock) other;

		return super.equals( other ) && areEqual( this.principalGUID, that.principalGUID ) && areEqual( this.windowsPassword, that.windowsPassword );
	}

	@Override
	public int hashCode()
	{
		// HashCodeBuilder needs an odd, non-zero seed and multiplier. It hashes the same fields
		// that equals compares, so equal blocks get equal hashes.
		HashCodeBuilder hcb = new HashCodeBuilder( 115789, 56335 );

		// Must include our parent hash code
		hcb.appendSuper( super.hashCode() );

		hcb.append( this.principalGUID );
		hcb.append( this.windowsPassword );

		return hcb.toHashCode();
	}

	protected void setPrincipalGUID( String principalGUID )
	{
		readBlock();
		
		setModified( !areEqual( this.principalGUID, principalGUID ) );
		this.principalGUID = principalGUID;
	}

	@Override
	protected int dataLength()
	{
		// Worked example: a 3-char GUID and a password that calcStringByteLength counts as 5 bytes
		// give 4 + 3 + 4 + 5 = 16.
		int length = 4 + this.principalGUID.length();

		/* Size of windowsPassword, and windowsPassword itself */
		length += 4;
		if ( this.windowsPassword != null )
		{
			length += calcStringByteLength( this.windowsPassword );
		}

		return length;
	}

	@Override
	protected ByteBuffer packData( ByteBuffer buff ) throws UnsupportedEncodingException
	{
		// A null field is written as length 0 with no bytes after it.
		if ( this.principalGUID == null )
		{
			buff.putInt( 0 );
		}
		else
		{
			buff.putInt( this.principalGUID.length() );
			buff.put( this.principalGUID.getBytes() );
		}

		if ( this.windowsPassword == null )
		{
			buff.putInt( 0 );
		}
		else
		{
			byte[] bytes = this.windowsPassword.getBytes( DEFAULT_CHARSET );
			buff.putInt( bytes.length );
			buff.put( bytes );
		}

		return buff;
	}

	@Override
	protected ByteBuffer unpackData( int vsn, ByteBuffer buff ) throws IOException
	{
		switch ( vsn )
		{
			case 1:
				int length = buff.getInt();
				// A length of 0 or less reads back as null, so an empty string that packData wrote
				// with length 0 returns as null.
				if ( length < 1 )
				{
					this.principalGUID = null;
				}
				else
				{
					byte[] bytes = new byte[length];
					buff.get( bytes, 0, length );
					this.principalGUID = new String( bytes );
				}

				length = buff.getInt();
				if ( length < 1 )
				{
					this.windowsPassword = null;
				}
				else
				{
					byte[] bytes = new byte[length];
					buff.get( bytes, 0, length );
					this.windowsPassword = new String( bytes, SecurityBlock.DEFAULT_CHARSET );
				}

				break;

			default:
				// Any version other than 1 stops the read with an IOException.
				throw new IOException( "Incompatible version" );
		}
		return buff;
	}

}
