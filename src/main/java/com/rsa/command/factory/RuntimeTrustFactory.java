package com.rsa.command.factory;

import com.rsa.command.RuntimeTrust;
import com.rsa.ims.admin.Trust;

/**
 * This interface defines method(s) for creating and registering a RuntimeTrust
 */
public interface RuntimeTrustFactory {
  /**
   * Polling period in milliseconds for re-checking bad urls: 60 * 1000 = 60000 ms, one minute; the
   * long suffix keeps the product in long arithmetic.
   */
  public static final long BAD_URL_POLLING_PERIOD = 60*1000L;

  /**
   * Gets a RuntimeTrust corresponding to the given Trust
   * @param trust The Trust to be registered
   * @return a RuntimeTrust
   */
   
  RuntimeTrust getRuntimeTrust(Trust trust) throws RuntimeTrustFactoryException;
}
