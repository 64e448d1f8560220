/*
 * Fixed set of keys for TransactionContext, built on the commons-lang Enum base class, which
 * registers each constant under its name; two keys exist, for the JNDI principal and credential.
 */
package com.rsa.ims.common.spring;

import org.apache.commons.lang.enums.Enum;

/**
 * Transaction Context Key
 * 
 *
 */
public class TransactionContextKey extends Enum {

	private static final long serialVersionUID = 4931041764339708767L;

	public final static TransactionContextKey JNDI_PRINCIPAL = new TransactionContextKey("JNDI_PRINCIPAL");
	public final static TransactionContextKey JNDI_CREDENTIAL = new TransactionContextKey("JNDI_CREDENTIAL");
	
	protected TransactionContextKey(String key) {
		
		super(key);
	}
}
