/*
 * Creates a new, empty TrustSecurityBlockImpl on each call.
 */
package com.rsa.ims.admin.impl;

import com.rsa.ims.admin.TrustSecurityBlock;
import com.rsa.ims.admin.TrustSecurityBlockFactory;

public class TrustSecurityBlockFactoryImpl implements
		TrustSecurityBlockFactory {

	public TrustSecurityBlock getTrustSecurityBlock() {
		return new TrustSecurityBlockImpl();
	}
}
