package com.rsa.authmgr.hotp.data;

import java.io.Serializable;
import java.util.Arrays;

public class HashedOTP implements Serializable{

	private static final long serialVersionUID = -2757105897716992942L;

	/**
	 * Index number of the hash.
	 */
	private int index = 0;

	/**
	 * The hashed passcode at the index value.
	 */
	private byte[] hashedPasscode;

	public HashedOTP() {
		super();
	}

	public HashedOTP(int index) {
		this.index = index;
	}

	/**
	 * Instantiates with hashed passcode value, will have to fill index in later.
	 * @param hashedPasscode
	 */
	public HashedOTP(byte[] hashedPasscode) {
		this.hashedPasscode = hashedPasscode;
	}

	/**
	 * Instantiates with index and hashed passcode value.
	 * @param index
	 * @param hashedPasscode
	 */
	public HashedOTP(int index, byte[] hashedPasscode) {
		this(index);
		this.hashedPasscode = hashedPasscode;
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * @return the hashedPasscode
	 */
	public byte[] getHashedPasscode() {
		return hashedPasscode;
	}

	/**
	 * @param hashedPasscode the hashedPasscode to set
	 */
	public void setHashedPasscode(byte[] hashedPasscode) {
		this.hashedPasscode = hashedPasscode;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("HashedOTP [");
		builder.append("index=");
		builder.append(index);
		builder.append(", ");
		builder.append("hashedPasscode=");
		builder.append(Arrays.toString(hashedPasscode));
		builder.append("]");
		return builder.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + index;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HashedOTP other = (HashedOTP) obj;
		if (index != other.index)
			return false;
		return true;
	}
}
