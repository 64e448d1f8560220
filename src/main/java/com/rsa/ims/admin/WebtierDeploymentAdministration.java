/*
 * Batch administration of web-tier deployments keyed by GUID. add returns GUIDs for a collection,
 * update and delete act on GUID collections, and lookup and search take attribute-name lists. All
 * failures use the two Localizable exception types.
 */
package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.data.WebTierDeployment;

import java.util.Collection;
import java.util.List;

public interface WebtierDeploymentAdministration {
  static final String BEAN_NAME = "WebtierDeploymentAdministration";

  /**
   * Returns one GUID collection for the whole batch of added deployments.
   */
  public Collection<GUID> add(final Collection<WebTierDeployment> nwebtiers)
  throws LocalizableException, LocalizableSystemException;

  public WebTierDeployment lookup(final GUID webtierGUID, final List<String> attributeNames)
  throws LocalizableException, LocalizableSystemException;

  public Collection<WebTierDeployment>search(final Filter filter, final List<String> attributeNames, int pageSize)
  throws LocalizableException, LocalizableSystemException;

  /**
   * The same Modification collection is applied across every GUID passed in.
   */
  public void update(final Collection<GUID> webtierGUID, final Collection<Modification> modifications)
  throws LocalizableException, LocalizableSystemException;

  public void delete(final Collection<GUID> webtierGUID)
  throws LocalizableException, LocalizableSystemException;

  /**
   * Generates a package for one deployment using the given password and authorization alias;
   * nothing is returned.
   */
  public void generateDeploymentPackage(final GUID deploymentID, final String password, final String authzAlias)
    throws LocalizableException, LocalizableSystemException;
  
  /**
   * Declares no checked exceptions, so failures can only be unchecked.
   */
  public void syncWebtierKeystoreFromDB();
}
