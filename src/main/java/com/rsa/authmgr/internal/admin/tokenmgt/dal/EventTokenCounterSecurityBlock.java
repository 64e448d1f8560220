/*
 * Stores an event token's counter as a one-int security block. The SecurityBlock base handles the
 * byte form through the dataLength, packData and unpackData hooks. Both accessors call readBlock
 * before they touch the field.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlock;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The event counter is serialized as:
 * 
 * 4 bytes : current counter, int
 * 
 */
public class EventTokenCounterSecurityBlock extends SecurityBlock {
	private static final long serialVersionUID = 982591765891850276L;

	private static final int NUMBER_OF_INT = 1;

	// VERSION 1 : 1 int
	public static final int VERSION1 = 1;

	private int currentCounter;

	public EventTokenCounterSecurityBlock() {
		super(VERSION1);
		currentCounter = 0;
	}

	public EventTokenCounterSecurityBlock(String blockString) {
		super(blockString);
	}

	/**
	 * Copies the base state first, then the counter field itself.
	 */
	public EventTokenCounterSecurityBlock(EventTokenCounterSecurityBlock tokenAttributesSecurityBlock) {
		super(tokenAttributesSecurityBlock);
		currentCounter = tokenAttributesSecurityBlock.currentCounter;
	}
	
	// set and get methods


	public void setCurrentCounter(int currentCounter) {
		readBlock();
		
		// Setting 7 when the counter is already 7 passes false.
		boolean modified = (this.currentCounter != currentCounter);

		// mark as dirty only if the value changes
		setModified(modified);

		this.currentCounter = currentCounter;

	}

	public int getCurrentCounter() {
		readBlock();
		return currentCounter;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof EventTokenCounterSecurityBlock))
			return false;

		if (assumeEquals(obj))
			return true;

		EventTokenCounterSecurityBlock other = (EventTokenCounterSecurityBlock) obj;

		if ((super.equals(other)) && (this.currentCounter == other.currentCounter))
				return true;
		
		return false;
	}

	@Override
	public int hashCode() {
		// Both seeds are odd and nonzero, as HashCodeBuilder requires; the base hash is mixed in
		// before the counter.
		return new HashCodeBuilder(767335, 678343).appendSuper(super.hashCode()).
				append(currentCounter).toHashCode();
	}

	@Override
	protected int dataLength() {
		// One int times 4 bytes gives 4, which must match the single putInt in packData.
		return (NUMBER_OF_INT * 4);
	}


	@Override
	protected ByteBuffer packData(ByteBuffer buffer) {
		buffer.putInt(currentCounter);
		return buffer;
	}

	@Override
	protected ByteBuffer unpackData(int version,ByteBuffer buffer) throws IOException {

		// Only the version 1 layout is known; any other version fails with an IOException instead
		// of reading bytes.
		if (version == VERSION1) {
			currentCounter = buffer.getInt();
			return buffer;
		}

		throw new IOException("Incompatible version");
	}


}
