package com.rsa.ims.common;

import java.io.Serializable;

/**
 *   This class uniquely identifies up to 64 "authenticators", or atomic
 * authentication "events".  It keeps a bit mask of these identifiers in
 * a long member variable.  The bit positions of the known authenticators
 * are declared as final static members of this class.<br/>
 *   
 *   Several authenticators can be combined in one set with the bitwise
 * operations, and sets can then be compared with each other.
 *   
 */
public class AuthenticatorBitSet implements Serializable, Cloneable
{
    private static final long serialVersionUID = 4325703413026750705L;
    // the int positions used for hashing
    private static final int HASH_SHIFT = 32;
    /**
     * SEED * PRIME = 23 * 37 = 851, the starting value used in hashCode.
     */
    private static final int SEED = 23;
    private static final int PRIME = 37;
    private static final long SHIFTER = 0x01L;
    private static final long ALL_BIT_MASK = 0xffffffffffffffffL;
    private static final long EMPTY_BITS = 0x0L;
    /**
     * Shared by every instance. Keep it at 63 or below, because a long shift uses only the low six
     * bits of bitPos.
     */
    private static int maxBitIndex = 63;
    
    // existing reserved bits
    private static final int RSA_PASSWORD_BIT = 0;
    private static final int LDAP_PASSWORD_BIT = 1;
    public static final int SECURITY_QUESTION_BIT = 4;
    public static final int ODA_BIT = 5;
    public static final int RBA_BIT = 6;
    
    // singular internal container
    private long bits;

	/**
	 * Construct an instance of bit ordinal addressable
	 * authentication bit set with all bits unset.
	 */
	public AuthenticatorBitSet()
	{
		bits = EMPTY_BITS;
	}

	public AuthenticatorBitSet(long newBits)
	{
		bits = newBits;
	}

	/**
	 * Sets the (zero-based) authenticator bit corresponding to the passed
	 * value.  The valid passed range is from 0 to maxBitIndex set in this
	 * class.
	 * @param bitPos
	 */
	public void set(int bitPos)
	{
		validateBitPosition(bitPos);
		// Example: set(4) then set(6) gives bits 0x50.
		bits |= (SHIFTER << bitPos);
	}
	
	/**
	 * Provided for single bits on/off checking.
	 * @param bitPos
	 * @return true if set
	 */
	public boolean isSet(int bitPos)
	{
		validateBitPosition(bitPos);
		return (((bits & (SHIFTER << bitPos)) != EMPTY_BITS) ? true : false);
	}
	
	/**
	 * @return true if the RSA password bit is on
	 */
	public boolean isSetRSAPasswordBit()
	{
		return isSet(RSA_PASSWORD_BIT);
	}

	/**
	 * @return true if the LDAP password bit is on
	 */
	public boolean isSetLDAPPasswordBit()
	{
		return isSet(LDAP_PASSWORD_BIT);
	}

	/**
	 * @return true if the security question password bit is on
	 */
	public boolean isSetSecurityQuestionBit()
	{
		return isSet(SECURITY_QUESTION_BIT);
	}

	/**
	 * @return true if the risk based authentication bit is on
	 */
	public boolean isSetRBABit()
	{
		return isSet(RBA_BIT);
	}

	/**
	 * @return true if the ODA bit is on
	 */
	public boolean isSetODABit()
	{
		return isSet(ODA_BIT);
	}

	/**
	 * Remove a given bit which may or may not previously have been set.
	 * @param bitPos
	 */
	public void clear(int bitPos)
	{
		validateBitPosition(bitPos);
		// XOR with all ones is the complement, so only bitPos is cleared.
		bits &= (ALL_BIT_MASK ^ (SHIFTER << bitPos));
	}
	
	/**
	 * Bitwise AND the specified set with this set. The bit set of
	 * this object is not changed.  A new bit set is returned.
	 * @param bitSetToAnd
	 * @return a new AuthenticatorBitSet with bits ANDing the other
	 */
	public AuthenticatorBitSet and(AuthenticatorBitSet bitSetToAnd)
	{
		return new AuthenticatorBitSet(bitSetToAnd.getBitSet() & this.bits);
	}
	
	/**
	 * Bitwise OR the specified set with this set. The bit set of
	 * this object is not changed.  A new bit set is returned.
	 * @param bitSetToOr
	 * @return a new AuthenticatorBitSet with bits ORing the other
	 */
	public AuthenticatorBitSet or(AuthenticatorBitSet bitSetToOr)
	{
		return new AuthenticatorBitSet(bitSetToOr.getBitSet() | this.bits);
	}
	
	/**
	 * Bitwise XOR the specified set with this set. The bit set of
	 * this object is not changed.  A new bit set is returned.
	 * @param bitSetToXor
	 * @return a new AuthenticatorBitSet with bits XORing the other
	 */
	public AuthenticatorBitSet xor(AuthenticatorBitSet bitSetToXor)
	{
		return new AuthenticatorBitSet(bitSetToXor.getBitSet() ^ this.bits);
	}
	
	/**
	 * Bitwise remove the specified set (AND with the complement) from this set.
	 * The bit set of this object is not changed.  A new bit set is returned.
	 * @param bitSetToDiff
	 * @return a new AuthenticatorBitSet with bits removed the other
	 */
	public AuthenticatorBitSet andNot(AuthenticatorBitSet bitSetToDiff)
	{
		// Example: 0x50 andNot 0x10 gives 0x40.
		return new AuthenticatorBitSet(this.bits & (~bitSetToDiff.getBitSet()));
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		if(obj == null) return false;
		// Uses the exact class, so a subclass instance never equals an AuthenticatorBitSet.
		if(obj.getClass() != AuthenticatorBitSet.class) return false;
		if(((AuthenticatorBitSet)obj).getBitSet() == bits) return true;
		
		return false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
    {
        int result = 851;
        // Folds the high 32 bits into the low ones. Example: bits 0x50 gives 851 + 80 = 931.
        result += (int)(bits ^ (bits >>> HASH_SHIFT));
        return result;
    }

	/**
	 * Count the number of bits on 
	 * @return the count
	 */
	public int getNumberOfBitsSet()
	{
		int numSet = 0;
		// Bits above maxBitIndex are not counted, although equals, hashCode and getBitSet still
		// see them.
		for(int ii = 0; ii <= maxBitIndex; ii++)
		{
			if(isSet(ii)) numSet++;
		}
		
		return numSet;
	}

	/**
	 * Make a clone of this instance.
	 * @return the clone
	 */
	public Object clone()
	{
		Object o = null;
		
		try
		{
			// A shallow copy suffices because the only state is a primitive long.
			o = super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			// can never happen
			throw new IllegalStateException("Unexpected clone failure");
		}
		
		return o;
	}

	/**
	 * Builds a String in ordinal set bit format.  Example:
	 * [ 4, 6 ]
	 * represents a bit set in which only bits 4 and 6 are on.
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer("[ ");
		int[] values = getSetBits();
		
		for(int ii = 0; ii < values.length; ii++)
		{
			buffer.append(values[ii]);
			if(ii < values.length - 1) buffer.append(", ");
		}
		buffer.append(" ]");
			
		return buffer.toString();
	}

    /**
     * @return public access to the internal bit set
     */
    public long getBitSet()
    {
        return bits;
    }
    
	/**
	 * Return the positions of the on bits.
	 * @return the positions of the set bits in ascending order
	 */
	public int[] getSetBits()
	{
		// The array is sized by one pass and filled by a second, so maxBitIndex must not change in
		// between.
		int retArray[] = new int[getNumberOfBitsSet()];
		int filled = 0;
		
		for(int ii = 0; ii <= maxBitIndex; ii++)
		{
			if(isSet(ii))
			{
				retArray[filled] = ii;
				filled++;
			}
		}
		
		return retArray;
	}
	
	private void validateBitPosition(int bitPos)
	{
		// The range follows the current maxBitIndex, so lowering it makes higher bits unreachable
		// through set, isSet and clear.
		if(bitPos < 0 || bitPos > maxBitIndex)
		{
			throw new IllegalArgumentException("specified bit must be between 0 and " + maxBitIndex);
		}
	}
	
    /**
     * Used to change the largest bit index to use in the set.  This 
     * prevents bits from being processed past a certain point.
     * This method is not intended for general use.
     * @param index the largest index bit number to use
     */
    public static void setMaxBitIndex(int index)
    {
        AuthenticatorBitSet.maxBitIndex = index;
    }

    /**
     * @return the current largest bit index allowed to be managed by 
     * this class.  The default is 63.
     */
    public static int getMaxBitIndex()
    {
        return AuthenticatorBitSet.maxBitIndex;
    }

}
