/*
 * Schema-typed base64 binary value that adds no behaviour beyond its constructors.
 */
package com.rsa.ims.license.schema.ds;

import com.altova.types.SchemaBase64Binary;

public class DigestValueType extends SchemaBase64Binary {

	private static final long serialVersionUID = -3661684103274931930L;

	public DigestValueType() {
	}

	public DigestValueType(SchemaBase64Binary baseObject) {
		super(baseObject);
		initialize();
	}

	public DigestValueType(String value) {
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
