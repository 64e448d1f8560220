/*
 * Turns identity source DTOs into Domain values by querying an IdentitySourceDtoLookup. It does no
 * caching and makes one query per call. A lookup by GUID throws when nothing is found, while a
 * lookup by name returns null. DomainImpl is an immutable holder that is built either from the
 * server's system settings or from an identity source DTO.
 */
package com.vmware.vim.sso.admin.server.ims.impl.lookup;

import com.rsa.admin.data.IdentitySourceDTO;
import com.vmware.vim.sso.admin.exception.DomainNotFoundException;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;
import com.vmware.vim.sso.admin.server.ims.impl.DtoUtil;
import com.vmware.vim.sso.admin.server.ims.impl.ServerConstants;

public class DomainLookupImpl implements DomainLookup {

    private final IdentitySourceDtoLookup _isLookup;

    // ==========================================================================
    //   Inner types
    // ==========================================================================

    static final class DomainImpl implements Domain {

        /** ID of the domain (aka Identity Source GUID) */
        private final String _isGuid;

        /** Name of the domain */
        private final String _name;

        /** Alias of the domain. NULL for system identity source */
        private final String _alias;

        /**
         * Describes the system identity source taken from the server constants, and it has no
         * alias.
         */
        DomainImpl(ServerConstants serverInfo) {
            _isGuid = serverInfo.getInternalIdentitySource();
            _name = serverInfo.getSystemDomainName();
            _alias = null;
        }

        DomainImpl(IdentitySourceDTO isDTO) {
            _isGuid = DtoUtil.getGuid(isDTO);
            // GUID and domain name are pulled out through DtoUtil rather than read directly from
            // the DTO.
            _name = DtoUtil.getDomainName(isDTO);
            String alias = isDTO.getAlias();
            // An empty alias is stored as null, so callers such as the cache see a single "no
            // alias" form.
            _alias = ("".equals(alias)) ? null : alias;
        }

        @Override
        public String getIdentitySourceGuid() {
            return _isGuid;
        }

        @Override
        public String getName() {
            return _name;
        }

        @Override
        public String getAlias() {
            return _alias;
        }
    }

    // ==========================================================================
    //   Construction
    // ==========================================================================

    public DomainLookupImpl(IdentitySourceDtoLookup isLookup) {
        assert isLookup != null;

        _isLookup = isLookup;
    }

    // ==========================================================================
    //   DomainLookup  methods
    // ==========================================================================

    @Override
    public Domain getDomain(String isGuid)
        throws DomainNotFoundException, SystemException {

        IdentitySourceDTO isDTO = _isLookup.findByGuid(isGuid);
        // A null result from the GUID search means no identity source matches, which is reported
        // as DomainNotFoundException carrying the requested GUID.
        if (isDTO == null) {
            DomainNotFoundException e = new DomainNotFoundException(isGuid);

            throw e;
        }

        return new DomainImpl(isDTO);
    }

    @Override
    public Domain getDomainByName(String name)
        throws SystemException {
        assert !ValidateUtil.isEmpty(name);

        // Passing true makes the search match the name against aliases as well as domain names,
        // and a null DTO becomes a null Domain.
        IdentitySourceDTO isDTO = _isLookup.findByDomain(name, true);

        return (isDTO != null) ? new DomainImpl(isDTO) : null;
    }

}
