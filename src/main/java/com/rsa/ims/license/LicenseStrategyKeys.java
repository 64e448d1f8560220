/*
 * Holds string keys for strategy name, status and id, and for limit and current values of a
 * generic limit, expiration date, CPU count and user count. Each constant's value is identical to
 * its own name, so a key prints the same as the constant that holds it.
 */
package com.rsa.ims.license;

public final class LicenseStrategyKeys {
	
	public static final String	STRATEGY_NAME	= "STRATEGY_NAME";
	
	public static final String	STRATEGY_STATUS	= "STRATEGY_STATUS";
	
	public static final String	STRATEGY_ID	= "STRATEGY_ID";	
	
	/** Expiration Date Keys */
	public static final String	LIMIT_KEY	= "LIMIT_KEY";
	/**
	 * Unlike the pairs below, LIMIT_KEY and CURRENT_KEY name no particular kind of limit.
	 */
	public static final String	CURRENT_KEY	= "CURRENT_KEY";
	public static final String	LIMIT_EXPIRATION_DATE	= "LIMIT_EXPIRATION_DATE";
	public static final String	CURRENT_EXPIRATION_DATE	= "CURRENT_EXPIRATION_DATE";	
	
	/** Number of CPUs Keys */
	public static final String	LIMIT_CPU_COUNT		= "LIMIT_CPU_COUNT";
	public static final String	CURRENT_CPU_COUNT	= "CURRENT_CPU_COUNT";	
	
	/** Feature/product count keys. */
	public static final String LIMIT_USER_COUNT = "LIMIT_USER_COUNT";
	public static final String CURRENT_USER_COUNT = "CURRENT_USER_COUNT";

}
