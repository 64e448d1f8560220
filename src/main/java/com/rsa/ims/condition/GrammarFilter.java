/*
 * Exposes two character arrays, one of operator codes and one of data-type codes.
 */
package com.rsa.ims.condition;

public interface GrammarFilter {
	char [] getOperators();
	char [] getDataTypes();
}
