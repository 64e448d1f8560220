/*
 * Schema-typed integer value that adds no behaviour beyond its constructors.
 */
package com.rsa.ims.license.schema.ds;

import com.altova.types.SchemaInteger;

public class HMACOutputLengthType extends SchemaInteger {

	private static final long serialVersionUID = 212972974904785060L;

	public HMACOutputLengthType() {
	}

	public HMACOutputLengthType(SchemaInteger baseObject) {
		super(baseObject);
		initialize();
	}

	public HMACOutputLengthType(String value) {
		super(value);
		initialize();
	}
	
	/**
	 * Empty hook that the copying and string constructors run after super; the no-argument
	 * constructor skips it.
	 */
	public void initialize() {
	}

}
