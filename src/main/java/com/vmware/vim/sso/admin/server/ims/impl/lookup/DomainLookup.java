/*
 * Resolves domains either by identity source GUID or by name, giving the GUID, the name and an
 * optional alias of each one.
 */
package com.vmware.vim.sso.admin.server.ims.impl.lookup;

import com.vmware.vim.sso.admin.exception.DomainNotFoundException;
import com.vmware.vim.sso.admin.exception.SystemException;

public interface DomainLookup {

    Domain getDomain(String isGuid)
        throws DomainNotFoundException, SystemException;

    Domain getDomainByName(String name)
        throws SystemException;

    interface Domain {
        String getIdentitySourceGuid();
        String getName();
        String getAlias();
    }

}
