/*
 * Wraps another DomainLookup and remembers every result it returns, including failures and, for
 * name lookups, misses. Entries stay for the life of the object and there is no eviction. It keeps
 * four maps, one for domains and one for SystemExceptions, for each of the two lookup keys: GUID
 * and name. The system domain from ServerConstants is stored at construction, so it is resolved
 * without ever calling the delegate. A domain found by GUID is also indexed by its lowercased name
 * and alias, and one found by name is also indexed by GUID.
 */
package com.vmware.vim.sso.admin.server.ims.impl.lookup;

import com.vmware.vim.sso.admin.exception.DomainNotFoundException;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;
import com.vmware.vim.sso.admin.server.ims.impl.ServerConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DomainLookupCacheImpl implements DomainLookup {

    private static final Log log = LogFactory.getLog(DomainLookupCacheImpl.class);

    /**
     * Maps an identity source GUID to its resolved domain.
     */
    private final Map<String, Domain>       _isGuidKDomainVal = new HashMap<String, Domain>();
    /**
     * Maps a GUID to the SystemException its lookup threw, so the same failure is rethrown without
     * asking the delegate again.
     */
    private final Map<String, SystemException>  _isGuidKExVal = new HashMap<String, SystemException>();

    /**
     * Maps a lowercased domain name or alias to its domain, or to null when a name lookup found
     * nothing.
     */
    private final Map<String, Domain>       _isNameKDomainVal = new HashMap<String, Domain>();
    private final Map<String, SystemException>  _isNameKExVal = new HashMap<String, SystemException>();

    private final DomainLookup _delegate;

    public DomainLookupCacheImpl(ServerConstants serverInfo, DomainLookup lookup) {
        assert serverInfo != null;
        assert lookup != null;

        _delegate = lookup;

        // Pre-seeds the system domain, whose alias is null, so only its GUID and name become keys.
        cache(new DomainLookupImpl.DomainImpl(serverInfo));
    }

    // ==========================================================================
    //   DomainLookup  methods
    // ==========================================================================

    @Override
    public Domain getDomain(String isGuid)
        throws DomainNotFoundException, SystemException {
        assert !ValidateUtil.isEmpty(isGuid);

        Domain domain;

        if (_isGuidKDomainVal.containsKey(isGuid)) {
            domain = _isGuidKDomainVal.get(isGuid);
        }
        else if (_isGuidKExVal.containsKey(isGuid)) {
            // The very exception instance from the first failed attempt is rethrown on every later
            // call for this GUID.
            throw _isGuidKExVal.get(isGuid);
        }
        else {
            try {
                domain = _delegate.getDomain(isGuid);
                // Caching by GUID also fills the name map, so a later getDomainByName for that
                // name needs no delegate call.
                cache(domain);
            }
            catch (SystemException e) {
                _isGuidKExVal.put(isGuid, e);
                throw e;
            }
        }

        return domain;
    }

    @Override
    public Domain getDomainByName(String name)
        throws SystemException {
        assert !ValidateUtil.isEmpty(name);

        Domain domain;

        // containsKey is needed here because a remembered miss is stored as a null value, and get
        // alone could not tell it apart from an absent key.
        if (_isNameKDomainVal.containsKey(name)) {
            domain = _isNameKDomainVal.get(name);
        }
        else if (_isNameKExVal.containsKey(name)) {
            throw _isNameKExVal.get(name);
        }
        else {
            try {
                domain = _delegate.getDomainByName(name);
                if (domain != null) {
                    cache(domain);
                } else {
                    // The null result is both cached and returned, so repeated lookups of an
                    // unknown name stay at one delegate call.
                    cacheNoHit(name); // remember the miss as well
                }
            }
            catch (SystemException e) {
                _isNameKExVal.put(name, e);
                throw e;
            }
        }

        return domain;
    }

    private void cache(Domain domain) {
        String guid = domain.getIdentitySourceGuid();
        // Name and alias keys are lowercased before storing.
        String domainName = domain.getName().toLowerCase();
        String domainAlias = domain.getAlias() != null ? domain.getAlias().toLowerCase() : null;

        Object prevByGuid = _isGuidKDomainVal.put(guid, domain);
        Object prevByDomainName = _isNameKDomainVal.put(domainName, domain);
        // A domain is expected to be new or known under both GUID and name at once, never under
        // just one of them.
        assert (prevByGuid == null) == (prevByDomainName == null);
        // An alias is stored only when it differs from the name after lowercasing; for example,
        // name "corp.local" with alias "CORP" adds the key "corp".
        if (domainAlias != null && ! domainAlias.equals(domainName)) {
            Object prevByDomainAlias = _isNameKDomainVal.put(domainAlias, domain);
            assert (prevByDomainAlias == null) == (prevByDomainName == null);
        }

        // The trace is written only the first time a GUID is cached, not when a domain is
        // re-stored.
        if (prevByGuid == null && log.isTraceEnabled()) {
            log.trace(String.format("Domain {guid='%s', name='%s', alias='%s' was resolved",
                                    guid, domainName, domainAlias));
        }
    }

    private void cacheNoHit(String domainName) {
        // we hash no-hit with null domain.
        Object prevByDomainName = _isNameKDomainVal.put(domainName, null);
        // This assert expects no prior entry under this name, since a miss is cached only after
        // the containsKey check found nothing.
        assert prevByDomainName == null;
    }

}
