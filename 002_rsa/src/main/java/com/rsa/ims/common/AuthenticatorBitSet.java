package com.rsa.ims.common;

import java.io.Serializable;

/**
 * This class provides a bit map utility that is based on 64 bit masks.
 * The intent is to make it easy to add more bit values to the 64 possibilities.
 *
 */
public class AuthenticatorBitSet implements Serializable, Cloneable {
	private static final long serialVersionUID = 4325703413026750705L;

	/// place holder for setting hashCode
	private static final int HASH_SHIFT = 32;
	private static final int SEED = 23;
	private static final int PRIME = 37;

	/// place holder for setting bits and ensuring 64 bit shift
	private static final long SHIFTER = 1L;
	private static final long ALL_BIT_MASK = 0xFFFFFFFFFFFFFFFFL;
	private static final long EMPTY_BITS = 0L;
	public static final byte NULL_BIT_INDEX = -1;
	
	/**
	 * This value is static, so setMaxBitIndex changes validation for every instance. Values above
	 * 63 would pass validation, but Java masks a long shift to its low 6 bits, so index 64 would
	 * alias bit 0.
	 */
	private static int maxBitIndex = 63;
	
	private long bits;

	/**
	 * Creates an authenticator bit set initialized with an empty bit set
	 */
	public AuthenticatorBitSet() {
		this.bits = EMPTY_BITS;
	}

	/**
	 * Creates an authenticator bit set initialized with the specified bit set
	 * @param initialBits The initial setting of the bits
	 */

	public AuthenticatorBitSet (long initialBits) {
		this.bits = initialBits;
	}

	/**
	 * Set the indicated bit at a position between 0 (LSB) and maxBitIndex
	 * @param bitIndex
	 * @throws IllegalArgumentException if the bit value is > maxBitIndex or < 0
	 */
	public void set(int bitIndex) {
		validateBitPosition(bitIndex);
		// SHIFTER is a long, so the shift is done in 64 bits. An int 1 would wrap after 31.
		bits = bits | ( SHIFTER << bitIndex );
	}

	/**
	 * @param bitIndex
	 * @return true if the bit is set
	 * @throws IllegalArgumentException if the bit value is > interval size or < 0
	 */
	public boolean isSet (int bitIndex) {
		validateBitPosition(bitIndex);
		return ( ( bits & (SHIFTER << bitIndex) ) != EMPTY_BITS );
	}

	/**
	 * Clears the bit at the indicated position
	 * @param bitIndex
	 * @throws IllegalArgumentException if the bit value is > interval size or < 0
	 */
	public void clear (int bitIndex) {
		validateBitPosition(bitIndex);
		// XOR with all ones inverts the single bit, giving a mask that keeps every other bit. For
		// example, clearing bit 2 ANDs with ...11111011.
		bits = bits & (  ALL_BIT_MASK ^ ( SHIFTER << bitIndex ) );	
	}

	public AuthenticatorBitSet AND(AuthenticatorBitSet bitSet) {
		return new AuthenticatorBitSet(bitSet.getBitSet() & this.bits);
	}

	public AuthenticatorBitSet OR(AuthenticatorBitSet bitSet) {
		return new AuthenticatorBitSet(bitSet.getBitSet() | this.bits);
	}

	public AuthenticatorBitSet XOR(AuthenticatorBitSet bitSet) {
		return new AuthenticatorBitSet(bitSet.getBitSet() ^ this.bits);
	}

	public AuthenticatorBitSet ANDNOT(AuthenticatorBitSet bitSet) {
		// This keeps the bits of this set that are not in the argument, for example 0b1101 ANDNOT
		// 0b0101 gives 0b1000.
		return new AuthenticatorBitSet(bits & ( ALL_BIT_MASK ^ bitSet.getBitSet() ) );
	}

	public boolean equals(Object object) {
		if (object == null) return false;
		// The exact-class check means a subclass instance is never equal to this class.
		if (object.getClass() != AuthenticatorBitSet.class) return false;
		
		return ( ((AuthenticatorBitSet)object).getBitSet() == bits );			
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// The high word is folded into the low word so that bits above 31 affect the hash. The
		// constant offset does not change how values collide.
		return SEED*PRIME + (int)(bits ^ (bits >>> HASH_SHIFT));
	}
	
	/**
	 * @return the number of bits set.
	 */
	public int getNumberOfBitsSet () {
		int setBits = 0;
		// This scans only up to maxBitIndex, so set bits above it are not counted or listed.
		for (int bit = 0; bit <= maxBitIndex; bit++ ) {
			if ( isSet(bit) ) setBits++;
		}		
		return setBits;
	}
	
    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone () {
        Object bitClone = null;
        
        try {
            // A shallow copy is enough because the only state is a primitive long.
            bitClone = super.clone();
        }
        catch ( CloneNotSupportedException ex ) {
            //
            // We control the class that is being cloned so this should never happen.
            // But if it does happen wrap with an ISE as we can't do much
            // about this situation
            //
            throw new IllegalStateException( "Unexpected clone failure" );
        }
        
        return bitClone;
    }

	public String toString() {
		// An empty set prints as "[  ]".
		StringBuffer buff = new StringBuffer("[ ");
		int [] setBits = getSetBits();
		for ( int i = 0; i < setBits.length; i++ ) {
			buff.append(setBits[i]);
			if ( i < setBits.length - 1) buff.append(", ");
		}
		buff.append(" ]");
		return buff.toString();
	}

	/**
	 * @return long the bit set value
	 */
	public long getBitSet() {
		return this.bits;
	}

	/**
	 * Returns an array of integer describing which bits are set.
	 * @return
	 */
	public int[] getSetBits() {
		int[] bits = new int[getNumberOfBitsSet()];
		
		// The same bound is used here as in getNumberOfBitsSet, so the array is filled exactly.
		for (int i=0, bitNum = 0; bitNum <= maxBitIndex; ++bitNum) 
			if ( isSet(bitNum) ) bits[i++] = bitNum;
		
		return bits;
	}

	/// Private
	private void validateBitPosition(int bitIndex) {
		if (bitIndex < 0 || bitIndex > maxBitIndex)
			throw new IllegalArgumentException ("specified bit must be between 0 and " + maxBitIndex);
	}

	public static void setMaxBitIndex(int maxBitIndex) {
		AuthenticatorBitSet.maxBitIndex = maxBitIndex;		
	}
	
	public static int getMaxBitIndex() {
		return maxBitIndex;
	}
}
