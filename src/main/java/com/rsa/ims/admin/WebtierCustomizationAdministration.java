/*
 * Reads and updates the web-tier customization; only the default one is reachable, since the
 * lookup takes no key.
 */
package com.rsa.ims.admin;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.data.WebtierCustomization;

public interface WebtierCustomizationAdministration {
  public static final String BEAN_NAME = "WebtierCustomizationAdministration";

  public WebtierCustomization lookupDefaultCustomization() throws DataNotFoundException, InsufficientPrivilegeException;

  /**
   * Writes a whole WebtierCustomization back. ConcurrentUpdateException and DuplicateDataException
   * are declared alongside privilege and validation failures.
   */
  public void update(final WebtierCustomization xcustomization)
  throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException, ConcurrentUpdateException, DataNotFoundException;
}
