/*
 * Finds identity source DTOs: the internal one, by one or many GUIDs, by domain name or alias, or
 * all of them.
 */
package com.vmware.vim.sso.admin.server.ims.impl.lookup;

import com.rsa.admin.data.IdentitySourceDTO;
import com.vmware.vim.sso.admin.exception.SystemException;

public interface IdentitySourceDtoLookup {

    IdentitySourceDTO getInternal() throws SystemException;

    IdentitySourceDTO findByGuid(String isGuid) throws SystemException;

    IdentitySourceDTO[] findByGuids(String[] isGuid) throws SystemException;

    IdentitySourceDTO findByDomain(String domain, boolean searchAlias) throws SystemException;

    IdentitySourceDTO[] getAll() throws SystemException;

}
