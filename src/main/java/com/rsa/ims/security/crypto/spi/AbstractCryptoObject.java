/*
 * Serializable crypto objects that report the name of their definition.
 */
package com.rsa.ims.security.crypto.spi;

import java.io.Serializable;

public interface AbstractCryptoObject extends Serializable {

	public String getCryptoDefName();

}
