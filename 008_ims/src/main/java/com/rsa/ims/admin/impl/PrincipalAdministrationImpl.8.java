package com.rsa.ims.admin.impl;
import com.rsa.common.ConnectionException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.InstanceFilter;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.PrincipalConverter;
import com.rsa.ims.admin.SearchFilterHandler;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityQuestionsHelper;
import com.rsa.ims.admin.dal.PrincipalAccess;
import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.ldap.DNHelper;
import com.rsa.ims.common.search.FilterAttributes;
import com.rsa.ims.common.search.FilterIsEnabled;
import com.rsa.ims.common.search.FilterIsLockout;
import com.rsa.ims.common.search.FilterPhysical;
import com.rsa.ims.common.search.FilterPrinter;
import com.rsa.ims.components.spring.IMSStartStopListener;
import com.rsa.ims.configuration.ConfigurationChangeListener;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Principal lookups across identity sources, routed either to the directory first with a join on
 * registration data, or to the registered-principal tables first with a lookup back into the
 * directory.
 */
public class PrincipalAdministrationImpl implements PrincipalAdministration,
    ConfigurationChangeListener, IMSStartStopListener {
  private static final Set<String> SYSTEM_ATTR_SET = new HashSet<String>();
  private static final AuditLog AUDIT_LOG;
  private SecurityDomainAdministration securityDomainAdmin;
  private Authorization authz;
  private AttributeDefinitionAdministration attributeDefAdmin;
  private SystemISPrincipalAccess principalSQLDAO;
  private IdentitySourceAdministration idsrcAdmin;
  private AuthenticatorAdministration authnAdmin;

  private SecurityQuestionsHelper securityQuestionsHelper = null;

  /**
   * {@inheritDoc}
   */
  public Principal[] search(GUID securityDomain, boolean searchSubDomain,
      GUID identitySource, Filter filter, Filter systemFilter,
      int limit, String[] attributeMask) throws InsufficientPrivilegeException,
      InvalidArgumentException, DataNotFoundException {
    return search(securityDomain, searchSubDomain, identitySource, filter, systemFilter, false, limit, attributeMask);
  }

  /**
   * {@inheritDoc}
   */
  public Principal[] searchRegistered(GUID securityDomain,
      boolean searchSubDomain, GUID identitySource,
      Filter filter, Filter systemFilter, int limit, String[] attributeMask)
            throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException {
    // A registered search is the plain search with REGISTRATION_FLAG = true added to the caller's
    // system filter.
    return search(securityDomain, searchSubDomain, identitySource, filter,
        Filter.and(systemFilter, Filter.equal("REGISTRATION_FLAG", true)), false, limit, attributeMask);
  }

  /**
   * {@inheritDoc}
   */
  public Principal[] searchRegistered(GUID securityDomain,
      boolean searchSubDomain, GUID identitySource,
      Filter filter, Filter systemFilter, GUID[] withPrincipals, int limit, String[] attributeMask)
            throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException {
    // An empty withPrincipals array skips the loop and returns an empty array.
    if (filter == null || systemFilter == null) {
      throw new InvalidArgumentException("Search filter cannot be null.", "SEARCH_FILTER_REQUIRED");
    } else {
      List<Principal> principals = new ArrayList<Principal>();
      // principal ids are queried in batches of at most 100
      Collection<String> batch = new HashSet<String>(100);
      // Ids are flushed when the batch reaches 100 or at the last element, so 250 ids give batches
      // of 100, 100 and 50. Duplicate ids in one batch collapse in the set. The limit applies to
      // each batch on its own, so the combined result can hold more than limit principals.
      for (int i = 0; i < withPrincipals.length; i++) {
        batch.add(withPrincipals[i].getId());
        if ((batch.size() >= 100) || (i >= withPrincipals.length - 1)) {
          Filter criteriaId = Filter.in("ID", batch);
          batch.clear();
          criteriaId = Filter.and(systemFilter, criteriaId);
          criteriaId = Filter.and(criteriaId, Filter.equal("REGISTRATION_FLAG", true));
          Principal[] princes;
          // With no identity source given, the search is driven from the registered-principal data
          // across all sources, which requires the non-empty system filter built here.
          if (identitySource != null) {
            princes = search(securityDomain, searchSubDomain,
                                      identitySource, filter, criteriaId, false, limit, attributeMask);
          } else {
            princes = search(securityDomain, searchSubDomain, filter, criteriaId, false, limit, attributeMask);
          }
          principals.addAll(Arrays.asList(princes));
        }
      }
      return principals.toArray(new Principal[principals.size()]);
    }
  }

  /**
   * {@inheritDoc}
   */
  public Principal[] searchUnregistered(GUID securityDomain,
      boolean searchSubDomain, GUID identitySource,
      Filter filter, Filter systemFilter, int limit, String[] attributeMask)
            throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException {
    return search(securityDomain, searchSubDomain, identitySource, filter, systemFilter, true, limit, attributeMask);
  }

  private Principal[] search(GUID securityDomain, boolean searchSubDomain,
      GUID identitySource, Filter filter, Filter systemFilter, boolean excludeRegistered,
      int limit, String[] attributeMask) throws InvalidArgumentException,
          DataNotFoundException, UnexpectedDataStoreException {
    if (limit <= 0) {
      throw new InvalidArgumentException("Search limit must be greater than zero.", "SEARCH_INVALID_LIMIT");
    } else if (securityDomain == null) {
      throw new InvalidArgumentException("Security domain required for principal search",
                                         "SEARCH_MISSING_SECURITY_DOMAIN");
    } else if (identitySource == null) {
      throw new InvalidArgumentException("Identity source required for principal search",
                                         "SEARCH_MISSING_IDENTITY_SOURCE");
    } else if (filter == null || systemFilter == null) {
      throw new InvalidArgumentException("Search filter cannot be null.", "SEARCH_FILTER_REQUIRED");
    }

    // A non-empty system filter is rejected when every identity source is searched at once.
    if (!systemFilter.checkEmpty() && IMSGUID.ALL_IDENTITY_SOURCES_ID.equals(identitySource)) {
      throw new InvalidArgumentException("System filter not supported when searching multiple identity sources",
          "PRINCIPAL_SEARCH_UNSUPPORTED_COMBINATION");
    }

    IdentitySource[] identitySources = null;
    if (IMSGUID.ALL_IDENTITY_SOURCES_ID.equals(identitySource)) {
      identitySources = idsrcAdmin.getIdentitySources(securityDomain, true);
    } else {
      identitySources = new IdentitySource[] { idsrcAdmin.trustedLookup(identitySource) };
    }

    Map<GUID, Principal> results = new HashMap<GUID, Principal>();
    ConnectionException ce = null;

    // Each source is still queried with the full limit. Once the collected count reaches limit,
    // the remaining sources are skipped.
    for (IdentitySource is : identitySources) {
      if (results.size() >= limit) {
        break;
      }

      try {
        // Results are keyed by principal GUID, so a principal returned by more than one source
        // appears only once.
        Map<GUID, Principal> singleISMap = searchSingleIS(securityDomain, searchSubDomain,
            is, filter, systemFilter, excludeRegistered, limit, attributeMask);
        Iterator<Map.Entry<GUID, Principal>> it = singleISMap.entrySet().iterator();
        while (it.hasNext() && (results.size() <= limit)) {
          Map.Entry<GUID, Principal> pairs = it.next();
          results.put(pairs.getKey(), pairs.getValue());
        }
      } catch (ConnectionException e) {
        AUDIT_LOG.logAdminEvent(AdminActionKey.LOOKUP_PRINCIPALS, Result.WARN, ReasonKey.LDAP_CONNECTION_FAILED, is.getDomainObjectDetails(), null);
        ce = e;
      }
    }
    // The last connection failure is rethrown only when no source returned anything; otherwise
    // partial results are returned.
    if (results.size() == 0 && ce != null) {
      throw ce;
    }

    // Order follows the HashMap, not the order of the sources.
    return results.values().toArray(new Principal[results.size()]);
  }

  private Map<GUID, Principal> searchSingleIS(GUID securityDomain, boolean searchSubDomain,
      IdentitySource is, Filter filter, Filter systemFilter, boolean excludeRegistered,
      int limit, String[] attributeMask) throws InvalidArgumentException,
          DataNotFoundException, UnexpectedDataStoreException {
    if (limit <= 0) {
      throw new InvalidArgumentException("Search limit must be greater than zero.", "SEARCH_INVALID_LIMIT");
    } else if (securityDomain == null) {
      throw new InvalidArgumentException("Security domain required for principal search",
                                         "SEARCH_MISSING_SECURITY_DOMAIN");
    } else if (is == null) {
      throw new InvalidArgumentException("Identity source required for principal search",
                                         "SEARCH_MISSING_IDENTITY_SOURCE");
    } else if (filter == null || systemFilter == null) {
      throw new InvalidArgumentException("Search filter cannot be null.", "SEARCH_FILTER_REQUIRED");
    } else if (is.isRuntimeOnly()) {
      throw new InvalidArgumentException("A runtime identity source cannot be used as a search parameter.",
                                         "IDENTITY_SOURCE_IS_RTONLY");
    }

    IdentitySource systemIS = idsrcAdmin.trustedGetInternalIdentitySource();
    // A source that does not belong to the root of the requested security domain contributes no
    // results rather than an error. This lets an all-sources search skip foreign sources.
    if (!securityDomainAdmin.getSecurityDomainRootId(securityDomain).equals(is.getSecurityDomainGuid())) {
      return Collections.emptyMap();
    }

    AttributeDefinition[] attrDefs = attributeDefAdmin.trustedGetAttributesForSecurityDomain(
        securityDomainAdmin.getSecurityDomainRootId(securityDomain), false);

    List<String> filterAttrNames = new FilterAttributes(filter).getFilterAttributes();
    GUID[] filterAttrDefs = new GUID[filterAttrNames.size()];

    int j = 0;
    for (int i = 0; i < attrDefs.length; i++) {
      if (filterAttrNames.contains(attrDefs[i].getName())) {
        filterAttrDefs[j++] = attrDefs[i].getGuid();
      }
    }

    // Only domains where every attribute named in the filter is visible are searched.
    GUID[] securityDomains = findAuthorizedSecurityDomains(securityDomain, searchSubDomain, is, filterAttrDefs);

    if (securityDomains.length <= 0) {
      return Collections.emptyMap();
    }

    Filter identitySourceFilter = Filter.equal("IDENTITY_SRC_ID",
                                       is.getGuid().getId());
    Map<GUID, Principal> principals = new HashMap<GUID,Principal>();
    Set<String> coreAttrs = new HashSet<String>();
    coreAttrs.addAll(is.getPrincipalCoreLogical());
    // SQL sources also map ID as a core attribute so it can be translated into a physical column.
    if (is.isSQL()) {
      coreAttrs.add("ID");
    }

    SearchFilterHandler searchFilterHandler = new SearchFilterHandlerImpl(filter, systemFilter);
    // Filter terms are reassembled according to whether the source handles enable and lockout
    // state natively.
    searchFilterHandler.reassembleSearchFilters(is.isNativeEnable(), is.isNativeLockout());
    Filter specialFilter = searchFilterHandler.getCoreFilter();

    Filter specialSystemFilter = searchFilterHandler.getSystemFilter();

   boolean searchRegisteredUsersOnly = searchRegisteredUsersOnly(is, specialSystemFilter);

    Set<AttributeDefinition> aAttrDefs = getAuthorizedExtendedAttributeDefs(is.getGuid(), securityDomain);
    aAttrDefs.addAll(getAuthorizedIntrinsicAttributeDefs(securityDomain));

    final String[] adjustedAttributeMask = fillRequiredAttrs(attributeMask);

    PrincipalAccessAttributeMask mask =
      new PrincipalAccessAttributeMask(adjustedAttributeMask, aAttrDefs);

    mask.setIntrinsicMappings(getIntrinsicMap());

    HashSet<String> domainSet = buildSecurityDomainSet(securityDomains);

    // The core filter is translated with this source's mappings. The system filter is translated
    // with the internal identity source's mappings and SYSTEM_ATTR_SET.
    Filter physicalFilter = new FilterPhysical(specialFilter, coreAttrs, is.getPrincipalMappings()).getFilter();

    FilterPhysical physicalSysFilterTemp = new FilterPhysical(specialSystemFilter, SYSTEM_ATTR_SET,
        systemIS.getPrincipalMappings());
    Filter physicalSysFilter = physicalSysFilterTemp.getFilter();

    PrincipalConverter principalConverter = new PrincipalConverterImpl(
      securityQuestionsHelper, authnAdmin, attributeDefAdmin, idsrcAdmin, securityDomainAdmin, is, systemIS);

    // Extended attributes are requested only for non-internal sources.
    boolean includeExtendedAttrs = !is.isInternal();
    // When a registered-only search is required but registered principals are excluded, neither
    // branch runs and an empty map is returned.
    if (!searchRegisteredUsersOnly) {
      //search the underlying directory
      InstanceFilter principalAccessInstanceFilter = new PrincipalAccessInstanceFilterImpl(principalSQLDAO,
          limit, mask, specialSystemFilter, is, domainSet, idsrcAdmin, excludeRegistered, securityDomain);
      principals = getPrincipalAccess(is).searchPrincipal(is, physicalFilter,
          physicalSysFilter, limit, includeExtendedAttrs, excludeRegistered, principalAccessInstanceFilter, mask, principalConverter);
    } else if (!excludeRegistered) {
      //search in the PRINCIPAL tables
      Filter visibleFilter = Filter.inGuidArray("OWNER_ID", securityDomains);
      Map<String, String> intrinsicMap = getIntrinsicMap();
      mask.setIntrinsicMappings(intrinsicMap);
      InstanceFilter principalDataAccessInstanceFilter =
        new PrincipalDataAccessInstanceFilterImpl(getPrincipalAccess(is), limit, mask,
                                                  specialFilter, is, domainSet);
      principals = principalSQLDAO.searchPrincipalData(
          specialFilter,
          Filter.and(physicalSysFilter, visibleFilter, identitySourceFilter), limit, principalDataAccessInstanceFilter, mask, getPrincipalAccess(is), principalConverter);
    }

    return principals;
  }

  /**
   * A non-empty system filter normally means driving the search from the registered tables. The
   * enabled and lockout flags can override this only when the source does not keep that state
   * natively.
   */
  private boolean searchRegisteredUsersOnly(IdentitySource is,
      Filter specialSystemFilter) {
    // by default, search on directory first and then join with the registered user table
    boolean searchRegisteredUsersOnly = !specialSystemFilter.checkEmpty();
    if (searchRegisteredUsersOnly && !is.isNativeEnable()) {
      FilterIsEnabled enabledFlag = new FilterIsEnabled(specialSystemFilter);
      if (enabledFlag.isEnabledFlagUsed()) {
        // Searching for enabled principals goes to the directory; searching for disabled ones
        // stays on the registered tables.
        searchRegisteredUsersOnly = !enabledFlag.enabledFlagValue();
      }
    }

    // This is only checked while the result is still true, so an enabled = true term has already
    // settled it.
    if (searchRegisteredUsersOnly && !is.isNativeLockout()) {
      FilterIsLockout lockoutFlag = new FilterIsLockout(specialSystemFilter);
      if (lockoutFlag.isLockoutFlagUsed()) {
        // Only a search for locked-out principals stays on the registered tables.
        searchRegisteredUsersOnly = lockoutFlag.getLockoutFlagValue();
      }
    }
    return searchRegisteredUsersOnly;
  }

  /**
   * Ids are kept as strings for membership checks inside the instance filters.
   */
  private HashSet<String> buildSecurityDomainSet(
      GUID[] securityDomains) {
    HashSet<String> domainSet = new HashSet<String>(securityDomains.length);
    for (GUID sd: securityDomains) {
      domainSet.add(sd.getId());
    }
    return domainSet;
  }

  private GUID[] findAuthorizedSecurityDomains(GUID securityDomain,
      boolean searchSubDomain, IdentitySource is, GUID[] filterAttrDefs) {
    GUID[] securityDomains;
    if (searchSubDomain) {
      // A related domain is dropped unless every filter attribute is visible in it; the survivors
      // are then checked for domain visibility.
      Collection<GUID> sdGuids = securityDomainAdmin.trustedGetRelations(securityDomain);
      List<GUID> searchableDomains = new LinkedList<GUID>();
      for (GUID domain : sdGuids) {
        if (authz.filterVisibleAttributes("PRINCIPAL", is.getGuid(),
            domain, filterAttrDefs).length != filterAttrDefs.length) {
          continue;
        }
        searchableDomains.add(domain);
      }
      securityDomains = authz.filterVisibleDomains("PRINCIPAL", is.getGuid(),
          searchableDomains.toArray(new GUID[searchableDomains.size()]));
    } else {
      GUID[] visibleAttr = authz.filterVisibleAttributes("PRINCIPAL", is.getGuid(),
          securityDomain, filterAttrDefs);
      if (visibleAttr.length != filterAttrDefs.length) {
        return new GUID[] { null };
      }
      securityDomains = authz.filterVisibleDomains("PRINCIPAL", is.getGuid(),
          new GUID[] { securityDomain });
    }
    return securityDomains;
  }

  /**
   * Registered-data driven search over all identity sources. A non-empty system filter is
   * required, because the registered rows are the starting point.
   */
  private Principal[] search(GUID securityDomain, boolean searchSubDomain,
      Filter filter, Filter systemFilter, boolean excludeRegistered,
      int limit, String[] attributeMask) throws InvalidArgumentException,
          DataNotFoundException {
    if (limit <= 0) {
      throw new InvalidArgumentException("Search limit must be greater than zero.", "SEARCH_INVALID_LIMIT");
    } else if (securityDomain == null) {
      throw new InvalidArgumentException("Security domain required for principal search",
                                         "SEARCH_MISSING_SECURITY_DOMAIN");
    } else if (filter == null || systemFilter == null) {
      throw new InvalidArgumentException("Search filter cannot be null.", "SEARCH_FILTER_REQUIRED");
    } else if (systemFilter.checkEmpty()) {
      throw new InvalidArgumentException("Search filter cannot be empty. GUIDs must be specified for this search.",
                                         "SEARCH_FILTER_GUID_REQUIRED");
    }

    AttributeDefinition[] attrDefs = attributeDefAdmin.trustedGetAttributesForSecurityDomain(
        securityDomainAdmin.getSecurityDomainRootId(securityDomain), false);

    List<String> filterAttrNames = new FilterAttributes(filter).getFilterAttributes();
    GUID[] filterAttrDefs = new GUID[filterAttrNames.size()];

    int j = 0;
    for (int i = 0; i < attrDefs.length; i++) {
      if (filterAttrNames.contains(attrDefs[i].getName())) {
        filterAttrDefs[j++] = attrDefs[i].getGuid();
      }
    }

    GUID[] securityDomains = authz.filterVisibleDomains("PRINCIPAL",
        new GUID[] { securityDomain });

    if (securityDomains.length <= 0) {
      return new Principal[0];
    }

    final PrincipalAccessAttributeMask mask =
      new PrincipalAccessAttributeMask(attributeMask);

    final Map<GUID, Principal> principals = new HashMap<GUID,Principal>();
    final HashMap<String,Filter> physicalFilters = new HashMap<String,Filter>();
    // A physical filter is prepared for every identity source, keyed by source name, for use by
    // the per-row matcher below.
    IdentitySource[] identitySources = idsrcAdmin.getIdentitySources();
    for (IdentitySource ids : identitySources) {
      physicalFilters.put(ids.getName(), new FilterPhysical(filter,
          ids.getPrincipalCoreLogical(),ids.getPrincipalMappings()).getFilter());
    }
    Filter visibleFilter = Filter.inGuidArray("OWNER_ID", securityDomains);

    final IdentitySource systemIS = idsrcAdmin.trustedGetInternalIdentitySource();
    // looks up each registered principal in its identity source and collects the matches
    InstanceFilter applyPhysicalFilter = new InstanceFilter() {

      public boolean matches(Object object)
          throws InvalidArgumentException {
        if (!(object instanceof PrincipalDataAccessDTO)) {
          return false;
        }

        PrincipalDataAccessDTO principalData =
          (PrincipalDataAccessDTO) object;
        String principalKey = principalData.getIdentitySourceKey();

        String isKey = principalData.getIdentitySourceId();
        GUID isGUID = new IMSGUID(isKey);

        IdentitySource is;

        // A registered row whose identity source no longer exists is audited as a warning and
        // skipped.
        try {
          is = idsrcAdmin.trustedLookup(isGUID);
        } catch (DataNotFoundException de) {
          AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN, ReasonKey.MISSING_PRINCIPAL_REGISTRATION, de,
              securityDomain.getId(), isKey, FilterPrinter.toString(filter), FilterPrinter.toString(systemFilter));
          return false;
        }

        PrincipalAccess access = getPrincipalAccess(is);

        Filter keyFilter;

        // The stored source key is matched as a DN for LDAP, a uid for NIS, and an ID for all
        // other sources.
        if (is.isLDAP()) {
          keyFilter = Filter.and(physicalFilters.get(is.getName()),
              Filter.equal("DN", principalKey));
        } else if (is.isNIS()) {
          keyFilter = Filter.and(physicalFilters.get(is.getName()),
              Filter.equal("uid", principalKey));
        } else {
          keyFilter = Filter.and(physicalFilters.get(is.getName()),
              Filter.equal("ID", principalKey));
        }
        PrincipalConverter converter = new PrincipalConverterImpl(
            securityQuestionsHelper, authnAdmin, attributeDefAdmin, idsrcAdmin,
            securityDomainAdmin, is, systemIS);
        // Each row's lookup is capped at 100 directory results, independent of the caller's limit.
        Map<GUID, Principal> results = access.searchPrincipal(is, keyFilter,
            100, true, mask, converter);
        if (is.isLDAP()) {
          for (Map.Entry<GUID, Principal> m : results.entrySet()) {
            GUID guid = m.getKey();
            Principal p = m.getValue();
            // A directory search on DN can return more than one entry. Only the entry whose
            // normalized DN equals the stored key, ignoring case, is accepted.
            if (principalKey.equalsIgnoreCase(
                DNHelper.normalize(guid.getId()))) {
              principals.put(guid, p);
              return true;
            }
          }
        } else {
          // For non-LDAP sources, zero or several hits reject the row; exactly one hit is
          // required.
          if (results.size() == 1) {
            Map.Entry<GUID,Principal> m = results.entrySet().iterator().next();
            principals.put(m.getKey(), m.getValue());
            return true;
          }
        }

        return false;
      }

      public Map<GUID, PrincipalDataAccessDTO> matches(
          List<PrincipalAccessDTO> objects)
          throws InvalidArgumentException, DataNotFoundException {
        // no support
        return null;
      }

      public boolean matches(Object cachedObject, Object accessDto)
          throws InvalidArgumentException {
        // no support
        return false;
      }

    };

    Filter searchFilter = Filter.and(visibleFilter,
        new FilterSpecial(systemFilter).getFilter());
    // The DAO's return value is not used; results come from the map filled by applyPhysicalFilter.
    principalSQLDAO.searchPrincipalData(
        searchFilter, limit, applyPhysicalFilter, mask);

    return principals.values().toArray(new Principal[principals.size()]);
  }
}
