/*
 * Searches principals for a security domain, either in one identity source or in every identity
 * source of the domain, and merges the results by GUID. `search` resolves the sources and calls
 * `searchSingleIS` for each one. `searchSingleIS` checks that the source belongs to the domain
 * root and works out which security domains the caller may see. It then takes one of two paths:
 * query the external source and match each result against local registration data from
 * `principalSQLDAO`, or query local registration data first and confirm each record in the
 * external source. On both paths, local inner filter objects write into one shared `principals`
 * map while the DAO search runs, and that map is what the method returns. For sources without
 * native enable support, an enable-flag condition in the logical filter is copied into the system
 * filter so that local data decides it.
 */
package com.rsa.ims.admin.impl;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.InstanceFilter;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SearchContext;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.dal.PrincipalAccess;
import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.dal.ldap.ConnectionException;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.ldap.LDAPDN;
import com.rsa.ims.common.search.FilterAttributes;
import com.rsa.ims.common.search.FilterIsEnabled;
import com.rsa.ims.common.search.FilterPhysical;
import com.rsa.ims.common.search.FilterPrinter;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrincipalAdministrationImpl implements PrincipalAdministration {

    /**
     * Resolves the domain root GUID and the related domains for realm searches, and confirms that
     * the requested domain can be looked up.
     */
    private SecurityDomainAdministration securityDomainAdmin;
    /**
     * Supplies the domain root's attribute definitions, which turn filter attribute names into
     * GUIDs for the visibility checks.
     */
    private AttributeDefinitionAdministration attributeDefAdmin;
    /**
     * Lists the identity sources of a domain and looks up single sources and the internal source.
     */
    private IdentitySourceAdministration idsrcAdmin;

    /**
     * Passed as the core logical attribute set whenever the system filter is translated to
     * physical names with FilterPhysical.
     */
    private static final Set<String> SYSTEM_ATTR_SET = new HashSet<String>();
    /**
     * Decides, per identity source and domain, which filter attributes and which domains the
     * caller may see.
     */
    private Authorization authz;
    /**
     * Access to local principal registration data such as owner domain, registration flag and
     * enable flag. It is used both to look up registrations for external results and to run the
     * join search.
     */
    private SystemISPrincipalAccess principalSQLDAO;
    /**
     * Records connection failures per identity source and per-principal read warnings without
     * stopping the search.
     */
    private final AuditLog auditLog = AuditLogFactory.getLog(PrincipalAdministrationImpl.class);

    /**
     * Searches the given identity source, or every identity source of the security domain,
     * and merges the matching principals.
     */
    private Principal[] search(GUID securityDomainId, boolean isRealm, GUID identitySourceId,
           Filter logicalFilter, Filter systemFilter, boolean excludeRegistered, int limit, String[] rtnSet, SearchContext cachedObjects)
           throws InvalidArgumentException, DataNotFoundException, UnexpectedDataStoreException,
                    InsufficientPrivilegeException {

        // Validate arguments
        if (limit <= 0) {
            // A zero or negative limit is rejected before any identity source is contacted.
            throw new InvalidArgumentException("Search limit must be greater than zero.", "SEARCH_INVALID_LIMIT");
        }

        if (securityDomainId == null) {
            throw new InvalidArgumentException("Security domain required for principal search", "SEARCH_MISSING_SECURITY_DOMAIN");
        }

        // identitySourceId may be the ALL_IDENTITY_SOURCES_ID marker, which means every identity
        // source of the domain.
        if (identitySourceId == null) {
            throw new InvalidArgumentException("Identity source required for principal search", "SEARCH_MISSING_IDENTITY_SOURCE");
        }

        // Both filters are required even when they add nothing; callers pass an empty filter
        // rather than null.
        if ((logicalFilter == null) || (systemFilter == null)) {
            throw new InvalidArgumentException("Search filter cannot be null.", "SEARCH_FILTER_REQUIRED");
        } else {
            // A non-empty system filter is allowed only for a single identity source, so the
            // all-sources marker combined with one fails before any lookup.
            if ((systemFilter != null) && (systemFilter.checkEmpty() == false) &&
                    (IMSGUID.ALL_IDENTITY_SOURCES_ID.equals(identitySourceId))) {
                throw new InvalidArgumentException("System filter not supported when searching multiple identity sources", "PRINCIPAL_SEARCH_UNSUPPORTED_COMBINATION");
            }
        }

        IdentitySource[] identitySourceArray = null;

        // For the all-sources marker every identity source of the domain is searched. Otherwise
        // the one source is resolved with trustedLookup and wrapped in a one-element array, so the
        // loop below treats both cases alike.
        if (IMSGUID.ALL_IDENTITY_SOURCES_ID.equals(identitySourceId)) {
            identitySourceArray = idsrcAdmin.getIdentitySources(securityDomainId, true);
        } else {
            IdentitySource externalIdentitySource = idsrcAdmin.trustedLookup(identitySourceId);
            identitySourceArray = new IdentitySource[]{externalIdentitySource};
        }

        // Results are merged by GUID, so a principal returned by two sources appears once, and
        // putAll keeps the entry from the later source.
        Map principalMap = new HashMap();
        // Holds only the most recent connection failure; earlier ones are audited but never
        // rethrown.
        ConnectionException conErr = null;
        for (IdentitySource currentIdentitySource : identitySourceArray) {
            // Each source is searched with the full limit, so the merged result can hold up to
            // limit times the number of sources.
            try {
                Map<GUID, Principal> idSourcePrincipalMap = searchSingleIS(securityDomainId, isRealm, currentIdentitySource, logicalFilter, systemFilter, excludeRegistered, limit, rtnSet, cachedObjects);
                principalMap.putAll(idSourcePrincipalMap);
            } catch (ConnectionException ex) {
                auditLog.logAdminEvent(AdminActionKey.LOOKUP_PRINCIPALS, Result.WARN,
                        ReasonKey.LDAP_CONNECTION_FAILED, currentIdentitySource.getDomainObjectDetails(), null);
                conErr = ex;
            }
        }

        // If every lookup failed due to LDAP connection problems, then signal an error.
        if (principalMap.size() == 0 && conErr != null) {
            // The failure is thrown only when no source produced any principal. Example: of three
            // sources, two fail to connect and one returns 5 principals, so the 5 are returned and
            // nothing is thrown. If one source returns nothing and another fails, the failure is
            // thrown.
            throw conErr;
        }

        // The order of the returned array follows HashMap iteration, not source order or search
        // order.
        return ((Principal[]) principalMap.values().toArray(new Principal[principalMap.size()]));
    }

    /**
     * Searches one identity source and returns the matching principals visible in the
     * security domain, keyed by their GUID.
     */
    private Map<GUID, Principal> searchSingleIS(GUID securityDomainId, boolean isRealm, IdentitySource identitySource, Filter logicalFilter, Filter systemFilter, boolean excludeRegistered, int limit, String[] rtnSet, SearchContext cachedObjects)
           throws InvalidArgumentException, DataNotFoundException, UnexpectedDataStoreException,
                    InsufficientPrivilegeException {

        // Validate arguments
        if (limit <= 0) {
            // These are the same argument checks as in search, so this method also rejects bad
            // input when given one already resolved IdentitySource.
            throw new InvalidArgumentException("Search limit must be greater than zero.", "SEARCH_INVALID_LIMIT");
        }

        if (securityDomainId == null) {
            throw new InvalidArgumentException("Security domain required for principal search", "SEARCH_MISSING_SECURITY_DOMAIN");
        }

        if (identitySource == null) {
            throw new InvalidArgumentException("Identity source required for principal search", "SEARCH_MISSING_IDENTITY_SOURCE");
        }

        if ((logicalFilter == null) || (systemFilter == null)) {
            throw new InvalidArgumentException("Search filter cannot be null.", "SEARCH_FILTER_REQUIRED");
        }

        // Returned on each early exit where this source or domain yields nothing visible, and by
        // the batch callbacks that match nothing.
        Map EmptyMap = new HashMap(0);

        IdentitySource externalIdentitySource = identitySource;

        IdentitySource sqlIS;
        // The internal identity source supplies the physical mappings for the system filter and is
        // passed to convertPrincipal as the local source.
        IdentitySource internalIdentitySource = idsrcAdmin.trustedGetInternalIdentitySource();
        sqlIS = internalIdentitySource;

        // Make sure external identity source (if one is provided) belongs to selected domain
        GUID securityDomainRootGuid = securityDomainAdmin.getSecurityDomainRootId(securityDomainId);

        // A source whose domain is not the root of the requested domain gives an empty result, not
        // an error.
        if (securityDomainRootGuid.equals(externalIdentitySource.getSecurityDomainGuid()) == false) {
            return EmptyMap;
        }

        boolean enabledFilter = false;
        Filter extraFilter = systemFilter;
        // When the source cannot report enabled state itself, an enable-flag condition in the
        // logical filter is copied into the system filter as ENABLE_FLAG. Example: the logical
        // filter asks for enabled principals and systemFilter is empty, so extraFilter becomes
        // ENABLE_FLAG = true. With a non-empty systemFilter it becomes ENABLE_FLAG = true AND
        // systemFilter.
        if (externalIdentitySource.isNativeEnable() == false) {
            FilterIsEnabled enabledFilterVisitor = new FilterIsEnabled(logicalFilter);

            if (enabledFilterVisitor.isEnabledFlagUsed()) {
                Filter systemEnabledFilter = Filter.equal("ENABLE_FLAG", enabledFilterVisitor.enabledFlagValue());
                extraFilter = (systemFilter.checkEmpty()) ?
                        Filter.equal("ENABLE_FLAG", enabledFilterVisitor.enabledFlagValue()) :
                        Filter.and(systemEnabledFilter, systemFilter);
            }
            // enabledFilter is true only for an LDAP source without native enable, with an empty
            // original system filter and a logical filter asking for enabled principals. A request
            // for disabled principals leaves it false.
            enabledFilter = ((externalIdentitySource.isLDAP()) && externalIdentitySource.isNativeEnable() == false &&
                    systemFilter.checkEmpty() && enabledFilterVisitor.isEnabledFlagUsed())
                    ? enabledFilterVisitor.enabledFlagValue() : false;

        }
        // A final copy so the inner LDAP filter can read it; there it drops registered principals
        // whose local enable flag is off.
        final boolean unregNativeEnabledFlagA = enabledFilter;

        // Turn the logicalFilter into a filterList of GUIDs.
        //
        // Create an list of attributeGUIDs to check.
        //
        AttributeDefinition[] adefs = this.attributeDefAdmin.trustedGetAttributesForSecurityDomain(securityDomainAdmin.getSecurityDomainRootId(securityDomainId), false);
        // Names used in the logical filter are matched against the domain root's attribute
        // definitions to get the GUIDs needed for the visibility checks below.
        List filterAttributes = new FilterAttributes(logicalFilter).getFilterAttributes();
        // Slots are filled in the order of adefs, not in the order of the filter's attributes.
        GUID[] attributeGUIDs = new GUID[filterAttributes.size()];
        int filterAttributeIndex = 0;
        for (int i = 0; i < adefs.length; i++) {
            if (filterAttributes.contains(adefs[i].getName())) {
                attributeGUIDs[filterAttributeIndex++] = adefs[i].getGuid();
            }
        }
        GUID[] visisbleSecurityDomainGUIDs = null;
        // For a realm search, each related domain is kept only if every filter attribute is
        // visible in it. The survivors are then narrowed again by domain visibility.
        if (isRealm) {
            Collection<GUID> relatedDomains;
            relatedDomains = securityDomainAdmin.trustedGetRelations(securityDomainId);
            List allowedDomains = new LinkedList();
            for (GUID domain : relatedDomains) {
                // Comparing lengths means one hidden filter attribute is enough to drop the
                // domain.
                if (authz.filterVisibleAttributes("PRINCIPAL", externalIdentitySource.getGuid(), domain, attributeGUIDs).length == attributeGUIDs.length) {
                    allowedDomains.add(domain);
                }
            }
            visisbleSecurityDomainGUIDs = authz.filterVisibleDomains("PRINCIPAL", externalIdentitySource.getGuid(), (GUID[]) allowedDomains.toArray(new GUID[allowedDomains.size()]));
        } else {
            // For a single domain, any hidden filter attribute ends the search of this source with
            // an empty result.
            if (authz.filterVisibleAttributes("PRINCIPAL", externalIdentitySource.getGuid(), securityDomainId, attributeGUIDs).length != attributeGUIDs.length) {
                return EmptyMap;
            }
            visisbleSecurityDomainGUIDs = authz.filterVisibleDomains("PRINCIPAL", externalIdentitySource.getGuid(), new GUID[]{securityDomainId});
        }
        // With no visible domain nothing can be returned, so the source is never queried.
        if (visisbleSecurityDomainGUIDs.length <= 0) {
            return EmptyMap;
        }
        //only find principals in the appropriate identity source.
        Filter externalIdentitySourceFilter = Filter.equal("IDENTITY_SRC_ID", externalIdentitySource.getGuid().getId());

        // The shared result map, keyed by principal GUID. The inner filter objects below add to it
        // while the DAO calls them, and it is what this method returns.
        HashMap principals = new HashMap();

        // See if the external identity source is a runtime identity source
        // Should not be allowed to do a search against a runtime identity source.
        if (externalIdentitySource.isRuntimeOnly()) {
            // This check runs after the visibility checks, so a runtime-only source that is
            // hidden, or that belongs to another domain, returns empty instead of failing.
            throw new InvalidArgumentException("A runtime identity source cannot be used as a search parameter.", "IDENTITY_SOURCE_IS_RTONLY");
        }

        // make sure the security domain can be looked up
        securityDomainAdmin.trustedLookup(securityDomainId);

        // Translates the logical filter into the external source's attribute names using its core
        // logical set and its mappings.
        Filter filter = new FilterPhysical(logicalFilter, externalIdentitySource.getPrincipalCoreLogical(), externalIdentitySource.getPrincipalMappings()).getFilter();
        // The system filter, including any copied enable flag, is mapped with the internal
        // source's mappings because it applies to local registration data.
        FilterPhysical sysFilter = new FilterPhysical(extraFilter, SYSTEM_ATTR_SET, sqlIS.getPrincipalMappings());
        // Returned attributes are limited to the extended attributes authorized for this source
        // and domain plus the intrinsic ones authorized for the domain.
        Set<AttributeDefinition> attributeDefSet = getAuthorizedExtendedAttributeDefs(identitySource.getGuid(), securityDomainId);
        attributeDefSet.addAll(getAuthorizedIntrinsicAttributeDefs(securityDomainId));

        // These local fields are appended to a caller-supplied return set so that the ownership
        // and registration checks below have their data. Example: an rtnSet of 2 names gives a
        // 6-element array, the 2 names followed by these 4.
        String[] additionalReqFields = new String[]{"EXPIRE_LOCKOUT_DATE", "REGISTRATION_FLAG", "OWNER_ID", "IDENTITY_SOURCE_KEY"};
        String[] requestedAttrforSearch = null;
        // With a null rtnSet the request stays null, and the mask is built with no explicit name
        // list.
        if (rtnSet != null) {
            requestedAttrforSearch = new String[rtnSet.length + additionalReqFields.length];
            System.arraycopy(rtnSet, 0, requestedAttrforSearch, 0, rtnSet.length);
            System.arraycopy(additionalReqFields, 0, requestedAttrforSearch, rtnSet.length, additionalReqFields.length);
        }
        PrincipalAccessAttributeMask attributes = new PrincipalAccessAttributeMask(requestedAttrforSearch, attributeDefSet);
        // Intrinsic mappings are set on the mask before any DAO call uses it.
        attributes.setIntrinsicMappings(getIntrinsicMap());
        // This path is taken when the system filter is empty, the source is SQL, or enabledFilter
        // is set, and in each case only if the mapped system filter names no attribute. In every
        // other case the search starts from local data.
        if ((extraFilter.checkEmpty() == true || externalIdentitySource.isSQL() || enabledFilter) && sysFilter.containsAttribute() == false) {
            //
            // We are not doing a join, so search the identity source and check each result
            // against its local registration.
            //

            //
            // Create list of visible principal security domain GUIDs
            //
            HashSet visisbleDomainSet = new HashSet(visisbleSecurityDomainGUIDs.length);
            // Domain ids are stored as strings so they compare directly with the owner ids from
            // local data.
            for (GUID id : visisbleSecurityDomainGUIDs) {
                visisbleDomainSet.add(id.getId());
            }

            // Matches one external result at a time. It looks up the local registration and keeps
            // the principal if a visible domain owns it and it is not excluded as registered;
            // without a registration it may build an unregistered principal.
            class InstanceFilterImpl implements InstanceFilter {
                /**
                 * Computed once when the filter object is created: whether this source's own
                 * domain is visible, which decides if unregistered principals may be shown.
                 */
                boolean realmVisible = visisbleDomainSet.contains(externalIdentitySource.getSecurityDomainGuid().getId());

                public boolean matches(Object o) throws InvalidArgumentException {

                    //sanity check
                    if (o instanceof PrincipalAccessDTO == false) {
                        // An object of any other type is rejected without a lookup.
                        return (false);
                    }

                    //cast to principal.
                    PrincipalAccessDTO principalDTO = (PrincipalAccessDTO) o;

                    try {
                        String key = principalDTO.getGuid().getId();
                        // LDAP keys are normalized DNs so that they match the stored key; other
                        // sources use the id as given.
                        if (externalIdentitySource.isLDAP()) {
                            key = DNGUID.normalize(key);
                        }
                        // This throws DataNotFoundException when the principal has no local
                        // registration, and the catch below handles that case.
                        PrincipalDataAccessDTO userDTO = principalSQLDAO.lookupPrincipalData(externalIdentitySource, key, attributes);
                        if (visisbleDomainSet.contains(userDTO.getOwnerId())) {
                            // With excludeRegistered set, only principals whose registration flag
                            // is off are kept.
                            if (excludeRegistered == false || userDTO.isRegistrationFlag() == false) {
                                principals.put(userDTO.getGuid(), convertPrincipal(userDTO, principalDTO, externalIdentitySource, sqlIS));
                                return (true);
                            }
                        }
                    } catch (com.rsa.common.DataNotFoundException oops) {
                        // No registration found: log it for SQL sources, otherwise build an
                        // unregistered principal when the identity source's realm is visible
                        if (externalIdentitySource.isSQL()) {
                            // For SQL sources a missing registration is only audited, and the
                            // principal is not returned.
                            auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN, ReasonKey.MISSING_PRINCIPAL_REGISTRATION, oops, securityDomainId.getId(), externalIdentitySource.getGuid().getId(), FilterPrinter.toString(logicalFilter), FilterPrinter.toString(systemFilter), principalDTO.getUserID());
                        } else {
                            if (realmVisible) {
                                // The unregistered principal gets defaults: enabled, not locked,
                                // keyed by the external GUID and owned by the source's domain.
                                Principal called = convertPrincipal(null, principalDTO, externalIdentitySource, sqlIS);
                                called.setGuid(principalDTO.getGuid());
                                called.setEnabled(true);
                                called.setLockoutFlag(false);
                                called.setEmergencyLockoutFlag(false);
                                called.setIdentitySourceKey(principalDTO.getGuid().getId());
                                called.setIdentitySource(externalIdentitySource.getGuid());
                                called.setSecurityDomain(externalIdentitySource.getSecurityDomainGuid());
                                principals.put(called.getGuid(), called);
                                return (true);
                            }
                        }
                    }

                    // Reached when the owner domain is hidden, the principal is excluded as
                    // registered, or an unregistered principal cannot be shown.
                    return (false);
                }

                /**
                 * In this class the batch form adds nothing and returns the empty map.
                 */
                public Map<GUID, Principal> matches(ArrayList<PrincipalAccessDTO> values) throws InvalidArgumentException, DataNotFoundException {
                    return (EmptyMap);
                }
            }

            //
            // Section of code that fetches external attribute data and then validates each dataset against local data
            // data as required.
            //
            class MyInstanceFilterImpl extends InstanceFilterImpl implements SystemISPrincipalAccess.PrincipalFilter {
                /**
                 * LDAP results are accepted one by one without a lookup and are checked against
                 * local data in the batch form below. Other sources fall back to the per-item
                 * lookup.
                 */
                @Override
                public boolean matches(Object o) throws InvalidArgumentException {
                    if (externalIdentitySource.isLDAP()) {
                        return (true);
                    } else {
                        return super.matches(o);
                    }
                }

                /**
                 * Given an external record and its local registration, this applies the same
                 * owner-domain and registration rules as the single form, without a lookup.
                 */
                public boolean matches(PrincipalAccessDTO extPrincipalDTO, PrincipalDataAccessDTO locPrincipalDTO)
                        throws InvalidArgumentException {
                    if (visisbleDomainSet.contains(locPrincipalDTO.getOwnerId())) {
                        if (excludeRegistered == false || locPrincipalDTO.isRegistrationFlag() == false) {
                            principals.put(locPrincipalDTO.getGuid(), convertPrincipal(locPrincipalDTO, extPrincipalDTO, externalIdentitySource, sqlIS));
                            return (true);
                        }
                    }

                    return (false);
                }

                @Override
                public Map<GUID, Principal> matches(ArrayList<PrincipalAccessDTO> queryList)
                        throws InvalidArgumentException, DataNotFoundException {
                    PrincipalDataAccessDTO userDTO = null;
                    Map realmPrincipalMap = new HashMap();
                    // Only LDAP sources are handled here; other sources get an empty map.
                    if (externalIdentitySource.isLDAP()) {
                        boolean realmVisible = visisbleDomainSet.contains(externalIdentitySource.getSecurityDomainGuid().getId());
                        if (queryList.size() == 0) {
                            return (EmptyMap);
                        }
                        // All keys are normalized and looked up in one call, limited to visible
                        // owner domains.
                        String[] guids = new String[queryList.size()];
                        for (int i = 0; i < queryList.size(); i++) { //add the users that match the query list
                            PrincipalAccessDTO queryItem = queryList.get(i);
                            guids[i] = DNGUID.normalize(queryItem.getGuid().getId());
                        }
                        Map fetch = principalSQLDAO.lookupPrincipalData(externalIdentitySource, guids, visisbleDomainSet, attributes);
                        // More local records than queried keys means some external key matched
                        // several local principals, and that is treated as a data store error.
                        if (fetch.size() > queryList.size()) {
                            throw new UnexpectedDataStoreException("Multiple principals in identity source:" + externalIdentitySource.getGuid());
                        }

                        // Instead of iterating over 1st list then 2nd, iterate over 1st and lookup 2nd
                        for (int i = 0; i < queryList.size() && principals.size() < limit; i++) { //add the users that match the query list
                            PrincipalAccessDTO queryItem = queryList.get(i);
                            // A null result means this key has no local registration in a visible
                            // domain.
                            userDTO = (PrincipalDataAccessDTO) fetch.get(DNGUID.normalize(queryItem.getGuid().getId()));
                            try {
                                if (userDTO == null) {
                                    if (realmVisible) {
                                        Principal called = null;
                                        try {
                                            // A conversion failure for one unregistered principal
                                            // is audited, and the loop skips to the next key.
                                            called = convertPrincipal(null, queryItem, externalIdentitySource, sqlIS);
                                        } catch (InvalidArgumentException oops) {
                                            auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN, ReasonKey.UNEXPECTED_EXCEPTION, oops, identitySource.getName(), null);
                                            continue;
                                        }
                                        // The GUID is rebuilt as a DNGUID from the external id.
                                        called.setGuid(new DNGUID(queryItem.getGuid().getId()));
                                        // Enabled state comes from the directory when the source
                                        // supports native enable; otherwise it defaults to true.
                                        if (externalIdentitySource.isNativeEnable()) {
                                            called.setEnabled(queryItem.isNativeEnabled());
                                        } else {
                                            called.setEnabled(true);
                                        }
                                        called.setLockoutFlag(false);
                                        called.setEmergencyLockoutFlag(false);
                                        called.setIdentitySourceKey(queryItem.getGuid().getId());
                                        called.setIdentitySource(externalIdentitySource.getGuid());
                                        called.setSecurityDomain(externalIdentitySource.getSecurityDomainGuid());
                                        realmPrincipalMap.put(called.getGuid(), called);
                                    }
                                } else {
                                    // Registered principals need a visible owner domain and, when
                                    // excludeRegistered is set, a cleared registration flag.
                                    if (visisbleDomainSet.contains(userDTO.getOwnerId()) && (excludeRegistered == false || userDTO.isRegistrationFlag() == false)) {
                                        // When enabledFilter is set, only locally enabled
                                        // principals pass. Example: an enabled-only search on LDAP
                                        // without native enable drops a user whose local flag is
                                        // false.
                                        if (unregNativeEnabledFlagA == false || userDTO.isEnabled()) {
                                            // for LDAP, result set matched filter, so do not re-evaluate filter
                                            realmPrincipalMap.put(userDTO.getGuid(), convertPrincipal(userDTO, queryItem, externalIdentitySource, sqlIS));
                                        }
                                    }
                                }
                            } catch (InvalidArgumentException oops) {
                                // A failure converting one principal is audited, and the rest of
                                // the batch continues.
                                auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN, ReasonKey.UNEXPECTED_EXCEPTION, oops, identitySource.getName(), queryItem.getUserID());
                            }

                        }

                    }

                    return (realmPrincipalMap);

                }
            }

            // One filter object serves the single, pair and batch callbacks of whichever DAO
            // search runs below.
            MyInstanceFilterImpl searchExternalResults = new MyInstanceFilterImpl();
            Map ldapResults = null;
            // LDAP uses a match search whose returned map is merged after the call; other sources
            // rely on the filter writing into principals.
            if (externalIdentitySource.isLDAP()) { // Already did realm filter above
                PrincipalAccess principalDAO = getPrincipalAccess(externalIdentitySource);
                ldapResults = principalDAO.searchPrincipalMatch(externalIdentitySource, filter, limit, true, searchExternalResults, attributes, cachedObjects);
            } else {
                // Without a system filter the external source is searched directly. With one, the
                // local DAO runs the search using both the transformed system filter and the
                // external filter.
                if (extraFilter.checkEmpty()) {
                    PrincipalAccess principalDAO = getPrincipalAccess(externalIdentitySource);
                    principalDAO.searchPrincipal(externalIdentitySource, filter, limit, true, searchExternalResults, attributes, cachedObjects);
                } else {
                    Filter transformedFilter = new FilterSpecial(extraFilter).getFilter();
                    principalSQLDAO.searchPrincipal(externalIdentitySource, transformedFilter, filter, limit, true, searchExternalResults, attributes, cachedObjects);
                }
            }
            if (externalIdentitySource.isLDAP()) {
                // Merged after the search, so the LDAP results join any entries the callbacks
                // already added.
                principals.putAll(ldapResults);
            }

        } else {
            //
            // We need to do a join between an external search and a local principal search. This local
            // search will restrict the search to visible realms.
            //
            Filter ownerFilter = Filter.equal("OWNER_ID", visisbleSecurityDomainGUIDs[0].getId());
            // Builds OWNER_ID = d0 OR d1 and so on. Example: visible domains A and B give
            // (OWNER_ID = A) OR (OWNER_ID = B). The array has at least one entry here because an
            // empty one returned earlier.
            for (int i = 1; i < visisbleSecurityDomainGUIDs.length; i++) {
                ownerFilter = Filter.or(ownerFilter, Filter.equal("OWNER_ID", visisbleSecurityDomainGUIDs[i].getId()));
            }

            // Each local principal found is checked against the external identity source.
            InstanceFilter getInternalResults = new InstanceFilter() {
                // The DAO for the external source, fetched once when the filter object is created
                // and reused for every local record.
                PrincipalAccess access = getPrincipalAccess(externalIdentitySource);
                // The key attribute used to find the external record: ID for SQL sources, DN
                // otherwise.
                String keyAttribute = externalIdentitySource.isSQL() ? "ID" : "DN";

                // On this path the batch form adds nothing and returns the empty map.
                public Map<GUID, Principal> matches(ArrayList<PrincipalAccessDTO> queryList)
                        throws InvalidArgumentException, DataNotFoundException {
                    return (EmptyMap);
                }

                public boolean matches(Object o) throws InvalidArgumentException {
                    // Only local registration records are matched; anything else is rejected.
                    if (o instanceof PrincipalDataAccessDTO == false) {
                        return (false);
                    }
                    PrincipalDataAccessDTO userDTO = (PrincipalDataAccessDTO) o;
                    String identitySourceKey = userDTO.getIdentitySourceKey();
                    PrincipalAccessDTO principalDTO = null;
                    boolean found = false;
                    // With no external filter the record only needs to exist in the source, so it
                    // is loaded directly by key, and a missing record means no match.
                    if (filter.checkEmpty()) {
                        try {
                            principalDTO = loadAccessDTO(externalIdentitySource.getGuid(), new IMSGUID(identitySourceKey), true);
                            found = true;
                        } catch (DataNotFoundException oops) {
                            found = false;
                        }
                    } else {
                        // Otherwise the external filter is ANDed with a key equality, and the
                        // search is capped at 100 results.
                        List results = access.searchPrincipal(externalIdentitySource,
                                Filter.and(filter, Filter.equal(keyAttribute, identitySourceKey)), 100, true, attributes);
                        // For non-SQL sources the key is compared case-insensitively with each
                        // normalized DN, and the first match wins.
                        if (!externalIdentitySource.isSQL()) {
                            for (int i = 0; i < results.size(); i++) {
                                if (identitySourceKey.equalsIgnoreCase(LDAPDN.normalize(((PrincipalAccessDTO) results.get(i)).getGuid().getId()))) {
                                    found = true;
                                    principalDTO = (PrincipalAccessDTO) results.get(i);
                                    break;
                                }
                            }
                        } else if (results.size() == 1) {
                            found = true;
                            principalDTO = (PrincipalAccessDTO) results.get(0);
                        }
                    }
                    if (found) {
                        // Only confirmed records are added, converted from both the local and the
                        // external data.
                        principals.put(userDTO.getGuid(), convertPrincipal(userDTO, principalDTO, externalIdentitySource, sqlIS));
                    }
                    // The boolean tells the local search whether this record matched.
                    return (found);
                }
            };

            // The system filter is mapped again with the internal source's mappings for the local
            // query.
            Filter transformedSysFilter = new FilterPhysical(extraFilter, SYSTEM_ATTR_SET, sqlIS.getPrincipalMappings()).getFilter();
            // Mappings are set again on the same mask before the local search uses it.
            attributes.setIntrinsicMappings(getIntrinsicMap());
            // The local search is restricted to visible owner domains and to this identity source,
            // then narrowed by the transformed system filter. Each hit is passed to
            // getInternalResults.
            principalSQLDAO.searchPrincipalData(Filter.and(ownerFilter, externalIdentitySourceFilter, new FilterSpecial(transformedSysFilter).getFilter()),
                    limit, getInternalResults, attributes, cachedObjects);
        }
        // Both paths return the shared map; the early exits above return the empty map instead.
        return (principals);
    }

}
