package com.rsa.authmgr.internal.admin.license.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;

import java.util.Collection;

/**
 * Access object for BCOActivation entities
 *
 */
public interface BCOActivationAccess extends DataObjectAccess<BCOActivation> {

    String BEAN_NAME = "BCOActivationAccess";

    @Override
    Collection<BCOActivation> search(Filter filter, int maxResults);

    Collection<BCOActivation> search(Filter filter, int firstResult, int maxResults);

    public Collection<BCOActivation> search(Filter filter, GUID afterId, String sortField, int maxResults);

    public Collection<BCOActivation> search(Filter filter, GUID last, String sortField, int firstResult, int maxResults);

    BCOActivation getBCOActivationByLicenseUID(String licenseUID) throws DataNotFoundException;
}
