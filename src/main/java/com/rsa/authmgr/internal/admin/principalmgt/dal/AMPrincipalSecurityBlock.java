/*
 * Holds a principal's GUID, a user secret with its integer version, and a next user secret, and
 * packs them into the version-1 binary layout that the SecurityBlock base class stores. Setters
 * call readBlock() first and tell setModified whether the value changed, comparing arrays by
 * content. Each getter also takes the caller's GUID and throws IllegalStateException if it differs
 * from the stored one. Fields are packed in the order GUID, secret, version, next secret, so
 * dataLength, packData and unpackData must keep that order and the 4-byte length prefixes in step.
 */
package com.rsa.authmgr.internal.admin.principalmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlock;

import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class AMPrincipalSecurityBlock extends SecurityBlock implements Serializable
{
	private static final long serialVersionUID = -277677071268252828L;
	/**
	 * Passed to the base constructor for new blocks; unpackData accepts only layout version 1.
	 */
	private static final int VERSION = 1;

	private String principalGUID;
	/**
	 * Packed as a bare 4-byte int between the two secrets, with no length prefix.
	 */
	private int userSecretVersion;
	private byte[] userSecret;
	private byte[] nextUserSecret;

	public AMPrincipalSecurityBlock()
	{
		super( VERSION );
	}

	public AMPrincipalSecurityBlock( String plainBlock )
	{
		super( plainBlock );
	}

	public AMPrincipalSecurityBlock( AMPrincipalSecurityBlock other )
	{
		super( other );

		this.principalGUID = other.principalGUID;
		// The arrays are cloned, so a change to one block's array does not show in the other.
		this.userSecret = other.userSecret == null ? null : other.userSecret.clone();
		this.userSecretVersion = other.userSecretVersion;
		this.nextUserSecret = other.nextUserSecret == null ? null : other.nextUserSecret.clone();
	}
	
	public void setNextUserSecret( byte[] nextUserSecret )
	{
		readBlock();
		
		setModified(!Arrays.equals(this.nextUserSecret, nextUserSecret));
		// The caller's array is kept as given, not copied.
		this.nextUserSecret = nextUserSecret;
	}

	public byte[] getNextUserSecret( String principalGUID )
	{
		readBlock();
		
		if (!areEqual(principalGUID, this.principalGUID))
			throw new IllegalStateException("GUID of principal does not match security block");
		// Returns the stored array itself, not a copy.
		return nextUserSecret;
	}

	public void setUserSecret( byte[] userSecret )
	{
		readBlock();
		
		setModified(!Arrays.equals(this.userSecret, userSecret));
		this.userSecret = userSecret;
	}

	public byte[] getUserSecret( String principalGUID )
	{
		readBlock();
		
		if (!areEqual(principalGUID, this.principalGUID))
			throw new IllegalStateException("GUID of principal does not match security block");
		return userSecret;
	}

	public void setUserSecretVersion( int version )
	{
		readBlock();
		
		// Any differing int marks the block modified; an equal value passes false.
		setModified(this.userSecretVersion != version);
		this.userSecretVersion = version;
	}

	public int getUserSecretVersion( String principalGUID )
	{
		readBlock();
		
		if (!areEqual(principalGUID, this.principalGUID))
			throw new IllegalStateException("GUID of principal does not match security block");
		return userSecretVersion;
	}

	@Override
	public boolean equals( Object other )
	{
		if ( this == other )
		{
			return true;
		}

		if ( !(other instanceof AMPrincipalSecurityBlock) )
		{
			return false;
		}

		if ( assumeEquals( other ) )
		{
			return true;
		}

		AMPrincipalSecurityBlock that = (AMPrincipalSecurityBlock) other;

		// Secrets are compared by content with Arrays.equals. This matches hashCode, because
		// HashCodeBuilder.append on a byte[] folds in each element.
		return super.equals( other ) && areEqual( this.principalGUID, that.principalGUID ) && this.userSecretVersion == that.userSecretVersion && Arrays.equals( this.userSecret, that.userSecret ) && Arrays.equals( this.nextUserSecret, that.nextUserSecret );
	}

	@Override
	public int hashCode()
	{
		HashCodeBuilder hcb = new HashCodeBuilder( 124465, 64531 );

		// Must include parent hash code
		hcb.appendSuper( super.hashCode() );

		hcb.append( this.principalGUID );
		hcb.append( this.userSecretVersion );
		hcb.append( this.userSecret );
		hcb.append( this.nextUserSecret );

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
		// Worked example: a 36-char GUID, a 16-byte secret and no next secret give (4 + 36) + (4 +
		// 16) + 4 + 4 = 68 bytes.
		int length = 4 + this.principalGUID.length();

		/* Length of userSecret, and userSecret itself */
		length += 4;
		if ( this.userSecret != null )
		{
			length += this.userSecret.length;
		}

		// The 4 bytes of userSecretVersion, which packData writes between the two secrets.
		length += 4;

		length += 4;
		if ( this.nextUserSecret != null )
		{
			length += this.nextUserSecret.length;
		}

		return length;
	}

	@Override
	protected ByteBuffer packData( ByteBuffer buff )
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

		if ( this.userSecret == null )
		{
			buff.putInt( 0 );
		}
		else
		{
			buff.putInt( this.userSecret.length );
			buff.put( this.userSecret );
		}

		// Written with no length prefix, so unpackData must read it right after the user secret.
		buff.putInt( this.userSecretVersion );

		if ( this.nextUserSecret == null )
		{
			buff.putInt( 0 );
		}
		else
		{
			buff.putInt( this.nextUserSecret.length );
			buff.put( this.nextUserSecret );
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
				// A length of 0 or less gives null, so an empty GUID or empty array packed as
				// length 0 comes back as null.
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
					this.userSecret = null;
				}
				else
				{
					this.userSecret = new byte[length];
					buff.get( this.userSecret, 0, length );
				}

				this.userSecretVersion = buff.getInt();

				@SuppressWarnings("unused")
				int migratedAMPrincipalID = 0;

				length = buff.getInt();
				if ( length < 1 )
				{
					this.nextUserSecret = null;
				}
				else
				{
					this.nextUserSecret = new byte[length];
					buff.get( this.nextUserSecret, 0, length );
				}

				break;

			default:
				// Any version other than 1 stops the read with an IOException.
				throw new IOException( "Incompatible version" );
		}
		return buff;
	}
	
}
