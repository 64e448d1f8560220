package com.rsa.ims.admin.impl;

import com.rsa.command.InvalidSessionException;
import com.rsa.command.SessionSubjectResolver;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.IterativeSearchException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.PasswordRegistryHelper;
import com.rsa.ims.admin.PasswordValidator;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SearchContext;
import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.IdentifiableDomainObject;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class provides implementation of the PrincipalAdministration interface,
 * and provides methods to lookup principal identity information, take action on
 * principal identities, and manage principal identity access control policy.
 */
public class PrincipalAdministrationImpl implements PrincipalAdministration {
  private final AuditLog auditLog = AuditLogFactory
      .getLog(PrincipalAdministrationImpl.class);

  private SessionSubjectResolver sessionSubjectResolver;
  private AttributeDefinitionAdministration attributeDefAdmin;
  private IdentitySourceAdministration idsrcAdmin;
  private SystemISPrincipalAccess principalSQLDAO;
  private IMSCacheManager adminCache;
  private IMSCacheManager runtimeCache;
  private Authorization authz;

  private PasswordValidator policyEvaluator = null;
  private PasswordRegistryHelper ldapPasswordRegistryHelper = null;
  private PasswordRegistryHelper rsaPasswordRegistryHelper = null;

  private void validateAttributes(Modification[] mods, String[] vReqAttrs)
      throws InvalidArgumentException {
    // A null modification list is accepted as nothing to check, including the security question
    // rule.
    if (mods == null) {
      return;
    }

    List<String> reqAttrs = Arrays.asList(vReqAttrs);

    List<String> secAttrs = new ArrayList<String>();
    secAttrs.add("SECURITY_QUES_ANSWERS");
    secAttrs.add("SECURITY_QUES_REQUIRED_AUTHN");
    secAttrs.add("SECURITY_QUES_LANGUAGE");
    // Each security question attribute present in mods is removed from this list. The rule below
    // requires all three or none.
    int origSize = secAttrs.size();

    for (Modification m : mods) {
      secAttrs.remove(m.getName());

      if (reqAttrs.contains(m.getName())) {
        // For operations 1 and 2, a required attribute needs at least one value that is neither
        // null nor the empty string. Operation 3 on a required attribute is always rejected.
        if (m.getOperation() == 1) {
          if (m.getValues() == null || !checkValue(m.getValues())) {
            throw new InvalidArgumentException(m.getName()
                + " is a required attribute for adding or updating a principal",
                "PRINCIPAL_REQ_ATTRIBUTE", new Object[] { m.getName() });
          }
        } else if (m.getOperation() == 3) {
          throw new InvalidArgumentException(m.getName()
              + " is a required attribute for adding or updating a principal",
              "PRINCIPAL_REQ_ATTRIBUTE", new Object[] { m.getName() });
        } else if (m.getOperation() == 2) {
          if (reqAttrs.contains(m.getName())) {
            if (m.getValues() == null || !checkValue(m.getValues())) {
              throw new InvalidArgumentException(m.getName()
                  + " is a required attribute for adding or updating a principal",
                  "PRINCIPAL_REQ_ATTRIBUTE", new Object[] { m.getName() });
            }
          }
        }
      }
    }

    // Example: mods that set only SECURITY_QUES_ANSWERS leave 2 of 3 names, so the call fails.
    // Setting all three leaves 0, and setting none leaves 3, and both pass.
    if (!secAttrs.isEmpty() && secAttrs.size() != origSize) {
      throw new InvalidArgumentException(
          "Some of the security questions attributes are missing.",
          "PRINCIPAL_SECURITY_QUESTIONS_ATTR_MISSING");
    }
  }

  /**
   * True as soon as one entry is usable. An empty array or an array of only nulls and empty
   * strings counts as no value.
   */
  private boolean checkValue(Object[] values) {
    boolean ok = false;
    for (int i = 0; i < values.length; i++) {
      if (values[i] != null && !values[i].equals("")) {
        ok = true;
        break;
      }
    }
    return ok;
  }

  /**
   * Returns one of the inputs itself when the other is null, not a copy. Callers must not change
   * the result while assuming it is a separate array.
   */
  private Attribute[] combineAttributeArrays(Attribute[] combinedAttrs,
      Attribute[] grpAttrs) {
    if (combinedAttrs == null && grpAttrs == null) {
      return new Attribute[0];
    }
    if (combinedAttrs == null) {
      return grpAttrs;
    }
    if (grpAttrs == null) {
      return combinedAttrs;
    }
    Attribute[] tmp = new Attribute[combinedAttrs.length + grpAttrs.length];
    System.arraycopy(combinedAttrs, 0, tmp, 0, combinedAttrs.length);
    System.arraycopy(grpAttrs, 0, tmp, combinedAttrs.length, grpAttrs.length);
    return tmp;
  }

  private GUID getTopLevelSecurityDomain(GUID identitySourceId)
      throws InsufficientPrivilegeException, InvalidArgumentException,
      DataNotFoundException {
    // The search across all identity sources has no single source whose security domain could be
    // used, so the caller has to name a domain.
    if (IMSGUID.ALL_IDENTITY_SOURCES_ID.equals(identitySourceId)) {
      throw new InvalidArgumentException(
          "Security domain required for principal search across multilple identity sources",
          "SEARCH_MISSING_SECURITY_DOMAIN");
    }
    IdentitySource idSrc = idsrcAdmin.trustedLookup(identitySourceId);
    return idSrc.getSecurityDomainGuid();
  }

  /*
   * Returns a copy of the principal that holds only the attributes the caller
   * is allowed to see, including visible intrinsic attributes of the
   * identity source's security domain.
   */
  private Principal filterVisibleAttr(Principal principal, IdentitySource idSrc)
      throws UnexpectedDataStoreException, DataNotFoundException,
      InsufficientPrivilegeException {

    Map<String, GUID> attrNameVsGUIDMap = null;
    Map<String, Integer> attrNameVsSizeMap = null;

    AttributeDefinition[] attrDefs = attributeDefAdmin
        .trustedGetAttributesForIdentitySource(idSrc.getGuid(),
            "PRINCIPAL", false);

    attrNameVsGUIDMap = new HashMap<String, GUID>(attrDefs.length);
    attrNameVsSizeMap = new HashMap<String, Integer>(attrDefs.length);

    for (AttributeDefinition attrDef : attrDefs) {
      attrNameVsGUIDMap.put(attrDef.getName(), attrDef.getGuid());
      attrNameVsSizeMap.put(attrDef.getName(), new Integer(attrDef
          .getDataType()));
    }

    // Visibility is checked against the principal's own security domain for the source-specific
    // attributes.
    GUID[] visibleAttrs = authz.filterVisibleAttributes(
        "PRINCIPAL", idSrc.getGuid(), principal.getSecurityDomain(),
        attrNameVsGUIDMap.values().toArray(
            new GUID[attrNameVsGUIDMap.size()]));

    GUID secDomain = idSrc.getSecurityDomainGuid();
    GUID[] visibleAttrsExt = null;

    if (secDomain != null) {
      attrDefs = attributeDefAdmin.trustedGetIntrinsicAttributes(secDomain);

      for (AttributeDefinition attrDef : attrDefs) {
        attrNameVsGUIDMap.put(attrDef.getName(), attrDef.getGuid());
        attrNameVsSizeMap.put(attrDef.getName(), new Integer(attrDef
            .getDataType()));
      }

      // Intrinsic attributes are authorized against the internal identity source and the source's
      // security domain, because they are shared by all partitions of that domain.
      IdentitySource internalIdSrc = idsrcAdmin.trustedGetInternalIdentitySource();
      visibleAttrsExt = authz.filterVisibleAttributes(
              "PRINCIPAL",
              internalIdSrc.getGuid(),
              secDomain,
              attrNameVsGUIDMap.values().toArray(
                      new GUID[attrNameVsGUIDMap.size()]));
    }

    // The result holds the union of both visible sets. An attribute is kept when either check
    // allowed it.
    Set<GUID> visibleSet = new HashSet<GUID>(Arrays.asList(visibleAttrs));
    List<Attribute> filteredAttrs = new ArrayList<Attribute>(visibleSet.size());

    if (visibleAttrsExt != null) {
      visibleSet.addAll(new HashSet<GUID>(Arrays.asList(visibleAttrsExt)));
    }

    Attribute[] attrs = principal.getAttributes();

    for (int idx = 0; null != attrs && idx < attrs.length; idx++) {
      String attrName = attrs[idx].getName();

      // Attributes with no definition map to a null GUID. They are dropped unless null is in the
      // visible set.
      if (visibleSet.contains(attrNameVsGUIDMap.get(attrName))) {
        filteredAttrs.add(new Attribute(attrName, attrs[idx].getValues()));
      }
    }

    // The principal passed in is cloned and the clone's attributes are replaced, so the caller's
    // principal keeps its full attribute list.
    Principal filteredPrincipal = (Principal) principal.clone();
    filteredPrincipal.setAttributes(filteredAttrs
        .toArray(new Attribute[filteredAttrs.size()]));
    return filteredPrincipal;
  }

  /**
   * Returns the authorized attribute definitions for the principal attributes
   * on the specified identity source.
   * 
   * @param identitySourceGuid
   *          The guid of the identity source for which to retrieve the
   *          authorized principal attributes.
   * @param securityDomain
   *          The security domain to use for the authorization check.
   */
  private Set<AttributeDefinition> getAuthorizedExtendedAttributeDefs(
      GUID identitySourceGuid, GUID securityDomain) {

    Set<AttributeDefinition> filterAttrs = new HashSet<AttributeDefinition>();
    AttributeDefinition[] attrDefs = attributeDefAdmin
        .trustedGetAttributesForIdentitySource(identitySourceGuid,
            "PRINCIPAL", false);

    for (AttributeDefinition attrDef : attrDefs) {
      filterAttrs.add(attrDef);
    }

    Set<IdentifiableDomainObject> visibleAttrs = authz
        .filterVisibleAttributes("PRINCIPAL", identitySourceGuid,
            securityDomain, filterAttrs);

    Set<AttributeDefinition> attrs = new HashSet<AttributeDefinition>();
    for (IdentifiableDomainObject attrDef : visibleAttrs) {
      // The cast holds only if filterVisibleAttributes returns elements taken from the set it was
      // given.
      attrs.add((AttributeDefinition) attrDef);
    }

    return attrs;
  }

  /**
   * Returns the authorized intrinsic attribute definitions for the specified
   * security domain.
   * 
   * @param securityDomain
   *          The security domain associated with the extended identity sources.
   *          This is used to determine the intrinsic attributes available to
   *          all partitions of that security domain.
   */
  private Set<AttributeDefinition> getAuthorizedIntrinsicAttributeDefs(
      GUID securityDomain) {
    Set<AttributeDefinition> filterAttrs = new HashSet<AttributeDefinition>();
    AttributeDefinition[] attrDefs = attributeDefAdmin
        .trustedGetIntrinsicAttributes(securityDomain);

    for (AttributeDefinition attrDef : attrDefs) {
      filterAttrs.add(attrDef);
    }

    IdentitySource internalIdSrc = idsrcAdmin.trustedGetInternalIdentitySource();

    Set<IdentifiableDomainObject> visibleAttrs = authz.filterVisibleAttributes(
        "PRINCIPAL", internalIdSrc.getGuid(),
        securityDomain, filterAttrs);

    Set<AttributeDefinition> attrs = new HashSet<AttributeDefinition>();
    for (IdentifiableDomainObject attrDef : visibleAttrs) {
      attrs.add((AttributeDefinition) attrDef);
    }

    return attrs;
  }

  /**
   * Check if there is an internal principal representing the specified DN that
   * has been stored in the database under a different DN. This can happen if
   * the user gets renamed or moved within the DIT. By searching principal data
   * table for the principal with the specified exuid, this method will be able
   * to tell if the user exists but under a different DN.
   * 
   * @param accessDTO
   *          The principal read from the identity source, holding its exuid
   *          and its current DN.
   * @param idSrc
   *          The identity source object representing where the lookup is going
   *          to be performed.
   * @return The GUID of the principal who was a match for the search. Null if
   *         not found.
   * @throws DataNotFoundException
   *           if there is a problem with loading and transforming the
   *           principal data for lookup.
   * @throws ConcurrentUpdateException
   *           if there is an attempt to modify the principal that has already
   *           been modified by another principal.
   * @throws InvalidArgumentException
   *           if there is a problem with the update search.
   */
  private GUID checkForMovedLDAPUser(PrincipalAccessDTO accessDTO,
      IdentitySource idSrc) throws DataNotFoundException,
      ConcurrentUpdateException, InvalidArgumentException {
    // searching to see if this exuid exists in the data table
    Filter searchFilter = Filter.and(Filter.equal(
        "EXUID", accessDTO.getExuid()),
        Filter.equal("IDENTITY_SRC_ID",
            idSrc.getGuid()));
    List<PrincipalDataAccessDTO> collPrincData = principalSQLDAO
        .searchPrincipalData(searchFilter, 1, null);

    // this means there is no match
    if (collPrincData.isEmpty()) {
      return null;
    }

    // if there is more than one match. This should never happen and there is
    // something wrong with data integrity.
    if (collPrincData.size() > 1) {
      // Logged before throwing, so the duplicated exuid is recorded even though the caller only
      // sees a SystemException.
      auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL,
          Result.FAIL,
          ReasonKey.MULTIPLE_PRINCIPALS_HAVE_SAME_EXUID,
          accessDTO.getExuid());
      throw new SystemException("Multiple principals found with same exuid");
    }

    // getting the data that was retrieved from the search
    PrincipalDataAccessDTO principalData = collPrincData.iterator().next();

    // first flush the principal object from the cache
    this.flushEntry(principalData.getGuid().getId());
    // updating the new principal data with the new identity source dn
    principalData.setIdentitySourceKey(DNGUID.normalize(accessDTO.getGuid().toString()));
    principalSQLDAO.updatePrincipalData(principalData);
    auditLog.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.SUCCESS,
        ReasonKey.UPDATE_LDAP_PRINCIPAL_DN, principalData.getGuid().toString());

    // must return the old GUID, because the data on our side is stored under
    // that guid
    return principalData.getGuid();
  }

  public Principal trustedLookup(GUID deprecatedIdentitySourceId,
      GUID principalGuid, boolean runtime, boolean includeIntrinsicAttributes)
      throws DataNotFoundException {
    Principal trustedPrincipal;
    PrincipalAccessDTO principalAccessDTO = null;
    GUID identitySourceId = deprecatedIdentitySourceId;
    IdentitySource idSrc = null;
    GUID principalDataGuid = null;

    // getting the principal GUID to be used by the cache
    GUID imsGUID = getIMSGUID(identitySourceId, principalGuid);

    try {
      // A non-null GUID means the principal is already registered in the database. Those lookups
      // go through the cache, and the directory path below is skipped.
      if (imsGUID != null) {
        return loadRegisteredPrincipal(deprecatedIdentitySourceId, imsGUID,
            runtime, includeIntrinsicAttributes);
      }

      // checking to see if LDAP guid passed in. If yes then lookup partition from
      // dit to figure out
      // what idsrc this belongs to
      if (deprecatedIdentitySourceId == null && principalGuid instanceof DNGUID) {
        identitySourceId = idsrcAdmin
            .trustedGetIdentitySourceWithDN((DNGUID) principalGuid);
      }
      // getting the identity source object for the passed in id source Guid
      // this is required for filtering out attributes that the idsrc may not
      // allow users
      idSrc = idsrcAdmin.trustedLookup(identitySourceId);

      principalAccessDTO = loadAccessDTO(identitySourceId, principalGuid,
          includeIntrinsicAttributes);

      // checking to see if the directory for this user has changed.
      // remember that the system does not know about this
      if (idSrc.isLDAP() && idSrc.isLdapUserMoveEnabled()) {
        // checking to see if the user was present in the database under a
        // different guid
        principalDataGuid = checkForMovedLDAPUser(
            (PrincipalAccessDTO) principalAccessDTO, idSrc);
        // if we did not find the a principal in the principal data with the
        // same exuid but under a different directory then this is a new user
        // which has not been imported yet.
        if (principalDataGuid != null) {
          return loadRegisteredPrincipal(identitySourceId,
              principalDataGuid, runtime, includeIntrinsicAttributes);
        }
      }
      // Converting the DO to a SPI Prinipal object
      // Flipping the internal and the external identity source because we need
      // the intrinsic definitions
      trustedPrincipal = convertPrincipal(null, principalAccessDTO, idSrc,
          idsrcAdmin.trustedGetInternalIdentitySource());
    } catch (InvalidArgumentException iae) {
      throw new DataNotFoundException(
          "An unexpected error occurred while reading principal data",
          "PRINCIPAL_UNEXPECTED_ERROR", iae);
    } catch (ConcurrentUpdateException cue) {
      // The cause is not chained. The message tells the caller that repeating the lookup may
      // succeed once the concurrent update has finished.
      throw new DataNotFoundException(
          "Detected user move in DIT, but failed to update principal data due to ConcurrentUpdateException. "
              + "Repeat operation to try update again.",
          "CONCURRENT_UPDATE_ROW_VERSION");
    }

    // The caller's GUID and the directory key are set after conversion, so the returned principal
    // always reflects how it was requested, not a registered GUID.
    trustedPrincipal.setGuid(principalGuid);
    trustedPrincipal.setIdentitySourceKey(principalAccessDTO.getGuid().getId());
    trustedPrincipal.setIdentitySource(identitySourceId);
    trustedPrincipal.setSecurityDomain(idSrc.getSecurityDomainGuid());

    // Sources without native enable support cannot disable a user, so principals from them always
    // report as enabled.
    if (!idSrc.isNativeEnable()) {
      trustedPrincipal.setEnabled(true);
    }

    return trustedPrincipal;
  }

  private Principal loadRegisteredPrincipal(
      GUID deprecatedIdentitySourceId, GUID principalGuid, boolean runtime,
      boolean includeIntrinsicAttributes) throws DataNotFoundException,
      ConcurrentUpdateException, InvalidArgumentException {
    String cacheKey;
    GUID identitySourceId = deprecatedIdentitySourceId;
    IMSCacheManager cache;
    Principal principal;
    PrincipalAccessDTO principalAccessDTO;
    PrincipalDataAccessDTO principalDataDTO;
    Set<AttributeDefinition> filterAttrsExt;
    IdentitySource idSrc, actualIdSrc;
    IdentitySource internalIdSrc;
    PrincipalAccessAttributeMask attrMask;
    Map<String, String> intrinsicAttrMap;

      // The cache key is the id of the registered principal GUID, not the identity source key. A
      // principal keeps the same cache entry after its DN changes in the directory.
      cacheKey = principalGuid.getId();
      attrMask = null;
      intrinsicAttrMap = null;
      filterAttrsExt = null;
      principalAccessDTO = null;
      principalDataDTO = null;
      principal = null;
      actualIdSrc = null;

      // choosing the correct cache. Given that the correct cache is selected,
      // the new instance of the principal is attached to that cache
      cache = (runtime ? runtimeCache : adminCache);

      try {
          // try to retrieve the appropriately-cached object and then obtain a
          // deep copy. Principal class handles an
          // explicit deep copy request properly.
          principal = (Principal) ((Principal) cache.get(cacheKey)).deepCopy();

          // Strip out all attributes if the caller does not want them.
          if (!includeIntrinsicAttributes) {
              principal.setAttributes(null);
          }

          // With no identity source given, the cached principal supplies it. Otherwise
          // identsrcMatch is called so a caller cannot read a principal through a source it does
          // not belong to.
          if (identitySourceId == null) {
              identitySourceId = principal.getIdentitySource();
          } else {
              identsrcMatch(identitySourceId, principal.getIdentitySource());
          }

      } catch (IMSCacheEntryNeedsRefreshException e) {
          // Starts true so that every failure path between here and the cache put is treated as an
          // incomplete refresh.
          boolean cacheFetchSuccessful = true;

          try {
              // create a update cache entry
              internalIdSrc = idsrcAdmin.trustedGetInternalIdentitySource();

              if (includeIntrinsicAttributes) {
                  // We need to determine what intrinsic attributes are
                  // available for the current security domain. These intrinsic
                  // attributes will be available across all IDSs.
                  filterAttrsExt = getAuthorizedIntrinsicAttributeDefs(internalIdSrc
                          .getSecurityDomainGuid());

                  // Get the translation map that will be used to retrieve the
                  // correct intrinsic attribute values for this user
                  intrinsicAttrMap = getIntrinsicMap();

                  // The attribute mask constructor filters out unauthorized
                  // attributes. It also requires that
                  // additional system attributes needed for management (mostly
                  // for cache implementation) must also
                  // be specified.
                  attrMask = new PrincipalAccessAttributeMask(
                      new String[] { "SYSTEM_ATTRIBUTES",
                          "ALL_INTRINSIC_ATTRIBUTES" },
                      filterAttrsExt);
                  attrMask.setIntrinsicMappings(intrinsicAttrMap);
              }

              // we will start off by searching for the user from the cache.
              // this is the IMS
              principalDataDTO = principalSQLDAO.lookupPrincipalData(
                  principalGuid, attrMask);

              // using the identity source object from the principal data to
              // find out
              if (identitySourceId == null) {
                  identitySourceId = new IMSGUID(principalDataDTO.getIdentitySourceId());
              } else {
                  identsrcMatch(identitySourceId, new IMSGUID(
                      principalDataDTO.getIdentitySourceId()));
              }

              // retrieving the idsrc associated with the principal data
              idSrc = idsrcAdmin.trustedLookup(identitySourceId);

              // actual id source where the user exists. The passed in IDSrc is
              // unchanged in this instance
              actualIdSrc = idSrc;

              // if the current id source is runtime enabled, then we want to
              // point this to the actual id source
              if (runtime && idSrc.getRuntimeSource() != null) {
                  identitySourceId = idSrc.getRuntimeSource();

                  // the actual ID source also changes
                  actualIdSrc = idsrcAdmin.trustedLookup(identitySourceId);
              }

              principalAccessDTO = null;

              // getting the key for retrieving principal data associated with
              // the idsrc
              GUID key = new IMSGUID(principalDataDTO.getIdentitySourceKey());
              // Captured before loadAccessDTO, so the stored exuid can still be used to search the
              // directory if the user is not found under the stored key.
              GUID ldapExuid = new IMSGUID(principalDataDTO.getExuid());

              try {
                  // getting the extra principal data attributes for the
                  // specific IDSrc
                  principalAccessDTO = loadAccessDTO(identitySourceId, key,
                      includeIntrinsicAttributes);

                  if (idSrc.isLDAP()) {
                      principalDataDTO = updateStoredLDAPAttrs(
                          (PrincipalAccessDTO) principalAccessDTO,
                          principalDataDTO, idSrc);
                  }
              } catch (DataNotFoundException dnf) {
                  // the user could not be found where they were supposed to be.
                  // This could be because the user was moved in the directory
                  if (idSrc.isLDAP() && idSrc.isLdapUserMoveEnabled()) {

                      principalAccessDTO = searchDirectoryForExuid(ldapExuid, key,
                          actualIdSrc, includeIntrinsicAttributes);

                      // The new DN is normalized before it is stored, so later lookups compare
                      // against the same form that checkForMovedLDAPUser writes.
                      String newKey = principalAccessDTO.getGuid().toString();
                      // saving the new key to the stored principal data
                      principalDataDTO.setIdentitySourceKey(DNGUID.normalize(newKey));
                      // must update the stored principal data
                      principalSQLDAO.updatePrincipalData(principalDataDTO);
                      // log the update operation
                      auditLog.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.SUCCESS,
                              ReasonKey.UPDATE_LDAP_PRINCIPAL_DN, newKey,
                              key.toString());

                      // the cache will be updated with the new principal.
                      // the fixed version of the principal data must be
                      // re-retrieved
                      principalDataDTO = principalSQLDAO.lookupPrincipalData(
                              principalDataDTO.getGuid(), null);
                  } else {
                      // just want to rethrow this
                      throw dnf;
                  }
              }

              // Converting the DO to a SPI Principal object
              principal = convertPrincipal(principalDataDTO, principalAccessDTO,
                  idSrc, internalIdSrc);

              // updating the cache with the newly created principal
              cache.put(cacheKey, principal);

              // The flag stays true until the cache put above has succeeded. Any exception before
              // this point leaves it true, so the finally block cancels the pending update and a
              // waiting thread is released instead of blocking on an entry that will never be
              // filled.
              cacheFetchSuccessful = false;
          } finally {
              // if the refresh did not complete, the pending cache update has
              // to be cancelled
              if (cacheFetchSuccessful) {
                  // since the fetch was unsuccessful, we must cancel the
                  // update, so a waiting thread can be notified
                  cache.cancelUpdate(cacheKey);
              }
          }
      }

      return principal;
  }

  private PrincipalAccessDTO searchDirectoryForExuid(
      GUID exuid, GUID oldSourceKey, IdentitySource idSrc,
      boolean includeIntrinsicAttributes) throws DataNotFoundException {
    // The attribute holding the exuid is configured per identity source, so the filter is built
    // with that source's mapping name.
    Filter searchFilter = Filter.equal(idSrc.getPrincipalMapExuid(), exuid);
    List<PrincipalAccessDTO> collPrincData = getPrincipalAccess(
        idSrc).searchPrincipal(idSrc, searchFilter,
        2, includeIntrinsicAttributes, null);
    // this means there is no match
    if (collPrincData.isEmpty()) {
      throw new DataNotFoundException(
          "Could not locate LDAP user with exuid", "PRINCIPAL_NOT_FOUND_LDAP",
          oldSourceKey.toString());
    }

    // if there is more than one match. This should never happen and there is
    // something wrong with data integrity.
    if (collPrincData.size() > 1) {
      auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL,
          Result.FAIL,
          ReasonKey.MULTIPLE_PRINCIPALS_HAVE_SAME_EXUID,
          exuid.toString());
      throw new SystemException("Multiple principals found with same exuid");
    }

    // getting the data that was retrieved from the search
    return (PrincipalAccessDTO) collPrincData.get(0);
  }

  /**
   * Checks the password against the password policy of the principal's
   * security domain and registers it in the password history.
   */
  private void updatePasswordHistory(IdentitySource idSrc, Principal principal,
      String password, String existingPassword) throws InvalidArgumentException {
    // The validator is fetched from the component registry only when not injected through the
    // setter, and it is then kept for later calls.
    if (null == policyEvaluator) {
      policyEvaluator = (PasswordValidator) ComponentUtils
          .getBean("PolicyEvaluator");
    }
    PolicyEvaluationResponse response = policyEvaluator
        .adminCheckPasswordPolicyExistingUser(principal.getSecurityDomain(),
            principal.getGuid(), password,
            principal.getChangePasswordDate(),
            principal.isChangePasswordFlag());
    // The reason key and message parameters from the policy check are passed on, so the caller can
    // report which policy rule failed.
    if (!response.isPolicySatisfied()) {
      throw new InvalidArgumentException("Password policy not satisfied",
          response.getReasonKey(), response.getMessageParameters());
    }
    registerPasswordHistory(password, existingPassword, principal, idSrc);
  }

  /**
   * Register old password with password history for this principal.
   */
  private void registerPasswordHistory(String password,
      String existingPassword, Principal principal, IdentitySource idSrc) {
    if (null == rsaPasswordRegistryHelper) {
      rsaPasswordRegistryHelper = (PasswordRegistryHelper) ComponentUtils
          .getBean("RSAPasswordRegistryHelper");
    }
    if (null == ldapPasswordRegistryHelper) {
      ldapPasswordRegistryHelper = (PasswordRegistryHelper) ComponentUtils
          .getBean("LDAPPasswordRegistryHelper");
    }
    // A null password leaves the history untouched.
    if (null != password) {
      // RSA ID Sources
      if (idSrc.getSrcType() > 9) {
        rsaPasswordRegistryHelper.registerPassword(password,
            existingPassword, principal);
      } else {
        // LDAP ID Sources
        // We never have existing and new password string at the same time
        // in LDAP ids. We therefore set the existing password to null.
        ldapPasswordRegistryHelper.registerPassword(password, null,
            principal);
      }
    }
  }

  private SearchContext initializeSearchContext(String searchContextId)
      throws InvalidSessionException, InvalidArgumentException,
      IterativeSearchException {
    // A blank or whitespace-only id is rejected before the session is read.
    if (searchContextId == null || searchContextId.trim().equals("")) {
      throw new InvalidArgumentException(
          "The search context id is not valid", "INVALID_SEARCH_CONTEXT_ID");
    }
    SearchContext searchContext = getExistingSearchContext();

    // One iterative search is kept per login session. A new context is created only when none is
    // stored, and a matching id continues the stored one.
    if (searchContext == null) {
      searchContext = new SearchContext(searchContextId);
    } else if (!searchContextId.equals(searchContext.getSearchContextId())) {
      throw new IterativeSearchException(
          "Another iterative search is in progress. Only a single iterative search can be run at "
              + "a time in a login session.", "ITERATIVE_SEARCH_IN_PROGRESS");
    }
    return searchContext;
  }

  private SearchContext getExistingSearchContext()
      throws InvalidSessionException {
    // The context is kept as a session note under this key. updateSearchContext must use the same
    // key for the search to continue.
    SearchContext searchContext = (SearchContext) sessionSubjectResolver
        .getNoteForSession("principalSearchContext");
    return searchContext;
  }

  private void updateSearchContext(SearchContext searchContext)
      throws InvalidSessionException {
    sessionSubjectResolver.setNoteForSession(
        "principalSearchContext", searchContext);
  }

  public PasswordValidator getPolicyEvaluator() {
    return policyEvaluator;
  }

  public void setPolicyEvaluator(PasswordValidator policyEvaluator) {
    this.policyEvaluator = policyEvaluator;
  }

  public PasswordRegistryHelper getLdapPasswordRegistryHelper() {
    return ldapPasswordRegistryHelper;
  }

  public void setLdapPasswordRegistryHelper(PasswordRegistryHelper prh) {
    this.ldapPasswordRegistryHelper = prh;
  }

  public PasswordRegistryHelper getRsaPasswordRegistryHelper() {
    return rsaPasswordRegistryHelper;
  }

  public void setRsaPasswordRegistryHelper(PasswordRegistryHelper prh) {
    this.rsaPasswordRegistryHelper = prh;
  }

  /** Validator interface. */
  private interface ConfigValidator<T> {
    public boolean validateValue(T value);
  }

}
