/*
 * Holds a principal's GUID and a static password, and packs them into the version-1 binary layout
 * that the SecurityBlock base class stores. Accessors call readBlock() before touching the fields.
 * The setters pass setModified whether the value actually changed. The password getter checks the
 * caller's GUID against the stored one and throws IllegalStateException on a mismatch. The packed
 * form is a 4-byte length and the GUID bytes, then a 4-byte length and the password encoded in
 * DEFAULT_CHARSET, which dataLength, packData and unpackData must all follow.
 */
package com.rsa.authmgr.internal.admin.principalmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlock;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class AMPrincipalStaticPWDSecurityBlock extends SecurityBlock implements Serializable
{
	private static final long serialVersionUID = -87838276923256090L;
	/**
	 * Passed to the base constructor for new blocks; unpackData handles only version 1.
	 */
	private static final int VERSION = 1;

	private String principalGUID;
	private String staticPassword;

	public AMPrincipalStaticPWDSecurityBlock()
	{
		super( VERSION );
	}

	public AMPrincipalStaticPWDSecurityBlock( String plainBlock )
	{
		super( plainBlock );
	}

	public AMPrincipalStaticPWDSecurityBlock( AMPrincipalStaticPWDSecurityBlock other )
	{
		super( other );

		this.staticPassword = other.staticPassword;
		this.principalGUID = other.principalGUID;
	}

	public void setStaticPassword( String password )
	{
		readBlock();
		
		// An unchanged password passes false to setModified; only a differing one passes true.
		setModified( !areEqual( this.staticPassword, password ) );
		this.staticPassword = password;
	}
	
	public String getStaticPassword( String principalGUID )
	{
		readBlock();
		
		// Refuses to hand the password to a caller whose GUID differs from the one stored here.
		if ( !areEqual( principalGUID, this.principalGUID ) )
		{
			throw new IllegalStateException( "GUID of principal does not match security block" );
		}

		return staticPassword;
	}

	@Override
	public boolean equals( Object other )
	{
		if ( this == other )
		{
			return true;
		}

		if ( !(other instanceof AMPrincipalStaticPWDSecurityBlock) )
		{
			return false;
		}

		// A true result from assumeEquals(other) ends the check without comparing fields.
		if ( assumeEquals( other ) )
		{
			return true;
		}

		AMPrincipalStaticPWDSecurityBlock that = (AMPrincipalStaticPWDSecurityBlock) other;

		return super.equals( other ) && areEqual( this.staticPassword, that.staticPassword ) && areEqual( this.principalGUID, that.principalGUID );
	}

	@Override
	public int hashCode()
	{
		// The seed and multiplier must be odd and non-zero for HashCodeBuilder. The fields hashed
		// are those equals compares.
		HashCodeBuilder hcb = new HashCodeBuilder( 45229, 56431 );

		// Must include our parent hash code
		hcb.appendSuper( super.hashCode() );

		hcb.append( this.principalGUID );
		hcb.append( this.staticPassword );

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
		// Worked example: a 5-char GUID and a password that calcStringByteLength counts as 8 bytes
		// give 4 + 5 + 4 + 8 = 21.
		int length = 4 + this.principalGUID.length();

		/* Size of staticPassword, and staticPassword itself */
		length += 4;
		if ( this.staticPassword != null )
		{
			length += calcStringByteLength( this.staticPassword );
		}

		return length;
	}

	@Override
	protected ByteBuffer packData( ByteBuffer buff ) throws UnsupportedEncodingException
	{
		if ( this.principalGUID == null )
		{
			buff.putInt( 0 );
		}
		else
		{
			buff.putInt( this.principalGUID.length() );
			buff.put( this.principalGUID.getBytes() );
		}

		// A null password is written as length 0 with no bytes following.
		if ( this.staticPassword == null )
		{
			buff.putInt( 0 );
		}
		else
		{
			byte[] bytes = this.staticPassword.getBytes( DEFAULT_CHARSET );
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
				// A length below 1 yields null, so an empty value written as length 0 returns as
				// null.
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
					this.staticPassword = null;
				}
				else
				{
					byte[] bytes = new byte[length];
					buff.get( bytes, 0, length );
					this.staticPassword = new String( bytes, SecurityBlock.DEFAULT_CHARSET );
				}

				break;

			default:
				// Blocks of any other version are rejected with an IOException.
				throw new IOException( "Incompatible version" );
		}
		return buff;
	}
	
}
