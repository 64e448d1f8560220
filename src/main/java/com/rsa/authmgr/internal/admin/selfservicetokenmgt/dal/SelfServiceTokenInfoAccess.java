/*
 * Declares data access for self-service token info records on top of the generic DataObjectAccess.
 * The three lookups by token type, device type and profile throw DataNotFoundException when
 * nothing matches. The search returns a Collection.
 */
package com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;

import java.util.Collection;

public interface SelfServiceTokenInfoAccess extends DataObjectAccess<SelfServiceTokenInfo> {
    String BEAN_NAME = "SelfServiceTokenInfoAccess";

    SelfServiceTokenInfo lookup(GUID selfServiceTokenInfoId) throws DataNotFoundException;

    SelfServiceTokenInfo lookupByTokenType(GUID tokenId) throws DataNotFoundException;

    SelfServiceTokenInfo lookupBySoftTokenDeviceType(GUID deviceTypeId) throws DataNotFoundException;

    SelfServiceTokenInfo lookupBySoftTokenProfile(GUID softTokenProfileId) throws DataNotFoundException;

    Collection<SelfServiceTokenInfo> search(Filter filter);
}
