package com.rsa.ims.admin.impl;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityQuestionsHelper;
import com.rsa.ims.admin.dal.PrincipalAccess;
import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.PrincipalDataKeysDTO;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.spring.IMSStartStopListener;
import com.rsa.ims.configuration.ConfigurationChangeListener;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class PrincipalAdministrationImpl implements PrincipalAdministration,
    ConfigurationChangeListener, IMSStartStopListener
{
  private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(PrincipalAdministrationImpl.class);
  private static final Set<String> ALL_SECURITY_QUESTIONS_ATTRS = new HashSet<String>();
  private static final AuditLog AUDIT_LOG;

  private Authorization authz;
  private AttributeDefinitionAdministration attributeDefAdmin;
  private PrincipalAccess principalLDAPDAO;
  private SystemISPrincipalAccess principalSQLDAO;
  private IdentitySourceAdministration idsrcAdmin;
  /**
   * Must be set before a registration reaches updateSecurityQuestions, which dereferences it
   * without a check.
   */
  private SecurityQuestionsHelper securityQuestionsHelper = null;

  private List<Modification> updateSecurityQuestions(Principal principal, Modification[] mods)
      throws InvalidArgumentException
  {
    // Keyed by attribute name, so a repeated name keeps only the last modification. Only the first
    // value of each modification is used, and a modification with null values adds no entry, which
    // later reads as a null locale part or null answers.
    Map<String, Modification> sqMods = new HashMap<String, Modification>();
    Map<String, Object> sqValues = new HashMap<String, Object>();
    for (Modification mod : mods)
    {
      if (ALL_SECURITY_QUESTIONS_ATTRS.contains(mod.getName()))
      {
        sqMods.put(mod.getName(), mod);
        Object[] values = mod.getValues();
        if (values != null)
        {
          sqValues.put(mod.getName(), values[0]);
        }
      }
    }

    // Stays 0 when no security-question modification is present, so neither branch below runs and
    // an empty list is returned with the principal untouched. Any operation other than 1 or 3 has
    // the same result.
    int operation = 0;

    // HashMap order is unspecified, but every entry is compared with the first one taken, so any
    // mix of operations is rejected whatever the order.
    List<Modification> sqValuesList = new ArrayList<Modification>(sqMods.values());
    for (int i = 0; i < sqValuesList.size(); i++)
    {
      Modification mod = sqValuesList.get(i);
      if (i == 0)
      {
        // the first one will tell the kind of operation
        operation = mod.getOperation();
      }
      if (operation != mod.getOperation())
      {
        throw new InvalidArgumentException("Inconsistent update operations specified for security questions", "SECURITY_QUESTIONS_UPDATE_INCONSISTENT_OPERATIONS");
      }
    }
    AuthenticatorBitSet bitset = principal.getAuthenticators();
    List<Modification> secQuestionsMod = new ArrayList<Modification>();
    // operation 3 removes the security questions, operation 1 registers them
    if (operation == 3)
    {
      // nullify all internal state
      principal.setSecurityQuestionsAnswers(null);
      principal.setSecurityQuestionsLocaleLanguage(null);
      principal.setSecurityQuestionsLocaleCountry(null);
      principal.setSecurityQuestionsLocaleVariant(null);
      principal.setSecurityQuestionsReset(false);

      secQuestionsMod.add(Modification.remove("SECURITY_QUES_ANSWERS", null));
      secQuestionsMod.add(Modification.remove("SECURITY_QUES_COUNTRY", null));
      secQuestionsMod.add(Modification.remove("SECURITY_QUES_LANGUAGE", null));
      secQuestionsMod.add(Modification.remove("SECURITY_QUES_VARIANT", null));
      secQuestionsMod.add(Modification.replace("SECURITY_QUES_RESET", Boolean.FALSE));

      // Bit 4 is the security-questions authenticator flag. The whole bitset is written back so
      // the stored flags match the principal.
      bitset.clear(4);
      principal.setAuthenticators(bitset);
      secQuestionsMod.add(Modification.replace("AUTHENTICATOR_BIT_FLAGS", bitset));
    }
    else if (operation == 1)
    {
      String language = (String) sqValues.get("SECURITY_QUES_LANGUAGE");
      String country = (String) sqValues.get("SECURITY_QUES_COUNTRY");
      String variant = (String) sqValues.get("SECURITY_QUES_VARIANT");

      principal.setSecurityQuestionsReset(false);

      NameValuePair[] answerArray = (NameValuePair[]) (NameValuePair[]) sqValues
          .get("SECURITY_QUES_ANSWERS");

      Map<String, String> answers;
      try
      {
        // A non-string name or value surfaces as the same generic security questions error as a
        // failed answer check.
        answers = NameValuePair.toMap(answerArray, String.class, String.class);
      }
      catch (ClassCastException cce)
      {
        throw new InvalidArgumentException("Error while processing security questions",
            "SECURITY_QUESTIONS_ERROR");
      }
      // Answers are validated in plain form against the chosen locale before they are normalized
      // and encrypted.
      if (!securityQuestionsHelper.checkAnswersForRegistration(principal, answers, language,
          country, variant))
      {
        throw new InvalidArgumentException("Error while processing security questions",
            "SECURITY_QUESTIONS_ERROR");
      }
      Map<String, String> encryptedAnswers = securityQuestionsHelper.normalizeEncryptAndEncode(
        answers);

      principal.setSecurityQuestionsAnswers(encryptedAnswers);
      principal.setSecurityQuestionsLocaleLanguage(language);
      principal.setSecurityQuestionsLocaleCountry(country);
      principal.setSecurityQuestionsLocaleVariant(variant);

      // The principal keeps the encrypted map, while the store receives its string form.
      secQuestionsMod.add(Modification.replace("SECURITY_QUES_ANSWERS", securityQuestionsHelper
          .securityQuestionsMapToString(encryptedAnswers)));
      secQuestionsMod.add(Modification.replace("SECURITY_QUES_COUNTRY", country));
      secQuestionsMod.add(Modification.replace("SECURITY_QUES_LANGUAGE", language));
      secQuestionsMod.add(Modification.replace("SECURITY_QUES_VARIANT", variant));

      // Add the authenticator bitStat for security questions
      bitset.set(4);
      principal.setAuthenticators(bitset);
      secQuestionsMod.add(Modification.replace("AUTHENTICATOR_BIT_FLAGS", bitset));
    }
    return secQuestionsMod;
  }

  /**
   * {@inheritDoc}
   */
  public Principal lookup(GUID principalGuid)
      throws InsufficientPrivilegeException, DataNotFoundException
  {
    // A null identity source makes lookup use the principal's own identity source.
    return lookup(null, principalGuid);
  }

  /**
   * {@inheritDoc}
   */
  public Principal lookup(GUID identitySource, GUID principalGuid)
      throws InsufficientPrivilegeException, DataNotFoundException
  {
    Principal principal = trustedLookup(identitySource, principalGuid);
    // The trusted lookup runs first because the authorization check needs the loaded principal.
    this.authzCheck(principal, "READ", AdminActionKey.READ_PRINCIPAL);

    // Without an explicit identity source, the principal's own source decides which attributes are
    // visible.
    final GUID idSourceToPass;
    if (identitySource != null)
    {
      idSourceToPass = identitySource;
    }
    else
    {
      idSourceToPass = principal.getIdentitySource();
    }

    RSAPrincipal rsaPrincipal = (RSAPrincipal) SecurityContext.getCurrentPrincipal();

    // Looking up someone else, or doing so as an admin, runs under the caller's own context. A
    // non-admin reading their own record gets the identity source lookup and filtering run as
    // system.
    if ((! principalGuid.equals(rsaPrincipal.getGuid())) || authz.isAdmin())
    {
      return filterVisibleAttr(principal, idsrcAdmin.lookup(idSourceToPass));
    }
    else
    {
      try
      {
        return (Principal) SecurityContext.doAsSystem(new PrivilegedExceptionAction<Principal>()
        {
          /**
           * {@inheritDoc}
           */
          public Principal run()
              throws Exception
          {
            return filterVisibleAttr(principal, idsrcAdmin.lookup(idSourceToPass));
          }
        });
      }
      catch (DataNotFoundException e)
      {
        throw (DataNotFoundException) e;
      }
      catch (SystemException e)
      {
        throw (SystemException) e;
      }
      catch (Exception e)
      {
        throw new SystemException(e);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public Principal trustedLookup(GUID principalGuid)
      throws DataNotFoundException
  {
    return trustedLookup(null, principalGuid);
  }

  /**
   * Looks up the IMSGUID in the principalData table registered for the passed in external guid.
   * Without an identity source, returns null if no match or more than one match is found;
   * otherwise returns the first match, or null if there is none.
   *
   * @param is The identity source guid. If null, look in the whole principal data table, otherwise
   *          look in this identity source or, if it is runtime only, in its referrals.
   * @param extISGUID The guid to check. If it is an IMSGUID, the same is returned. Otherwise, look
   *          for the external guid in the principalData table.
   * @throws DataNotFoundException thrown if the identity source is not found.
   */
  private GUID getIMSGUID(GUID is, GUID extISGUID)
      throws DataNotFoundException
  {
    if (extISGUID instanceof IMSGUID)
    {
      return extISGUID;
    }

    String idSrcDn = extISGUID.getId();
    if (extISGUID instanceof DNGUID)
    {
      // The DN is normalized so it compares with the stored IDENTITY_SRC_KEY form.
      idSrcDn = DNGUID.normalize(extISGUID.getId());
    }
    PrincipalAccessAttributeMask mask = new PrincipalAccessAttributeMask(new String[] { "LOGINUID" });
    if (is == null)
    {
      // Up to 10 rows are fetched, but only exactly one match is accepted; no match or an
      // ambiguous key both yield null.
      List<PrincipalDataAccessDTO> pData = principalSQLDAO.searchPrincipalData(
        Filter.equal("IDENTITY_SRC_KEY", idSrcDn), 10, mask);
      if (pData.size() != 1)
      {
        return null;
      }
      else
      {
        return pData.get(0).getGuid();
      }
    }
    else
    {
      IdentitySource identitySource = idsrcAdmin.trustedLookup(is);

      Filter f = Filter.empty();

      // If the identity source is not runtime only, look for the principal in that identity
      // source, otherwise look in the identity sources it refers to.
      if (!identitySource.isRuntimeOnly())
      {
        f = Filter.equal("IDENTITY_SRC_ID", is.getId());
      }
      else
      {
        try
        {
          GUID[] referral = idsrcAdmin.getRTIdentitySourceReferrals(is);
          f = Filter.inGuidArray("IDENTITY_SRC_ID", referral);
        }
        catch (InvalidArgumentException e)
        {
          // DO NOTHING
        }
      }
      f = Filter.and(f, Filter.equal("IDENTITY_SRC_KEY", idSrcDn));

      // At most two rows are read, and the first is returned even when the key appears twice.
      List<PrincipalDataAccessDTO> pData = principalSQLDAO.searchPrincipalData(f, 2, mask);
      if (pData.size() > 0)
      {
        return pData.get(0).getGuid();
      }
      else
      {
        return null;
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public Principal trustedLookup(GUID identitySource, GUID principalGuid)
      throws DataNotFoundException
  {
    return trustedLookup(identitySource, principalGuid, false, true);
  }

  /**
   * Returns null when the internal source has no principal mappings. For example, mappings {a=x,
   * b=y} with intrinsic mappings {a=m, b=null} give {a=x}.
   */
  private Map<String, String> getIntrinsicMap()
      throws DataNotFoundException
  {
    Map<String, String> newMap = null;
    IdentitySource systemIS = idsrcAdmin.trustedGetInternalIdentitySource();
    if (systemIS.getPrincipalMappings() != null)
    {
      Map<String, String> prinAttrs = systemIS.getPrincipalMappings();
      AttributeDefinition[] attrDefs = attributeDefAdmin.trustedGetIntrinsicAttributes(systemIS
          .getSecurityDomainGuid());
      HashMap<String, String> intrinsicMap = new HashMap<String, String>(attrDefs.length);
      for (AttributeDefinition attr : attrDefs)
      {
        intrinsicMap.put(attr.getName(), attributeDefAdmin.trustedGetMappings(attr.getGuid()).get(
          systemIS.getGuid()));
      }

      // keep only the principal mappings that have an intrinsic attribute mapping
      Iterator<Map.Entry<String, String>> it = prinAttrs.entrySet().iterator();
      newMap = new HashMap<String, String>(10);
      while (it.hasNext())
      {
        Map.Entry<String, String> pairs = it.next();
        // A null value covers both a name that is not intrinsic and an intrinsic attribute with no
        // mapping for the internal source.
        if (intrinsicMap.get(pairs.getKey()) != null)
        {
          newMap.put(pairs.getKey(), pairs.getValue());
        }
      }
    }
    return newMap;
  }

  /**
   * Updates the LOGINUID stored in the internal DB when it differs from the one in the external
   * store.
   */
  private PrincipalDataAccessDTO updateStoredExternalAttrs(PrincipalAccessDTO principalAccessDto,
      PrincipalDataAccessDTO principalDataDto, IdentitySource is)
      throws ConcurrentUpdateException, InvalidArgumentException, DataNotFoundException
  {
    // if LOGINUID are equal, do nothing
    if (StringUtils.equalsIgnoreCase(principalDataDto.getUserID(),
      principalAccessDto.getUserID()))
    {
      return principalDataDto;
    }

    Modification mod = new Modification(2, "LOGINUID",
        principalAccessDto.getUserID());
    principalSQLDAO.updatePrincipalData(principalDataDto.getGuid(), new Modification[]
    { mod }, null, new Date(), getAdminName(), principalDataDto.getRowVersion(), true);
    AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.SUCCESS,
        ReasonKey.UPDATE_LDAP_PRINCIPAL_SYSTEM_ATTRS, new String[]
        { principalAccessDto.getGuid().toString(), is.getGuid().toString() });
    // The row is read back so the caller holds the new row version for any later update.
    return principalSQLDAO.lookupPrincipalData(principalDataDto.getGuid(), null);
  }

  /**
   * A null identity source disables the check. Otherwise an internal source accepts users from
   * LDAP, NIS or local sources, a plain source must equal the user's own, and a runtime-only
   * source must be the user's runtime source.
   */
  private void identsrcMatch(GUID identitySource, GUID userIdentSrc)
      throws DataNotFoundException
  {
    if (identitySource == null)
    {
      return;
    }
    if (!identitySource.equals(userIdentSrc))
    {
      IdentitySource is = idsrcAdmin.trustedLookup(identitySource);

      if (is.isInternal())
      {
        IdentitySource ids = idsrcAdmin.trustedLookup(userIdentSrc);
        if (ids.isLDAP() || ids.isNIS() || ids.isLocalIS())
        {
          return;
        }
      }

      if (!is.isRuntimeOnly())
      {
        throw new DataNotFoundException("Identity source key doesn't match "
            + "principal data identity source key. Input: " + identitySource.getId()
            + " principalData.is: " + userIdentSrc.getId(),
            "PRINCIPAL_LOOKUP_IDENTITYSOURCES_DISAGREE", new Object[]
            { userIdentSrc.getId(), new String[]
              { identitySource.getId(), userIdentSrc.getId() }
            });
      }
      else
      {
        IdentitySource userIS = idsrcAdmin.trustedLookup(userIdentSrc);
        if (!is.getGuid().equals(userIS.getRuntimeSource()))
        {
          throw new DataNotFoundException("Specified RT identity source:" + identitySource.getId()
              + " doesn't match user RT identity source ref: " + userIS.getRuntimeSource(),
              "PRINCIPAL_LOOKUP_IDENTITYSOURCES_DISAGREE",
              new Object[]
                  { identitySource.getId(), userIdentSrc.getId() });
        }
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public Principal trustedRuntimeLookup(GUID principalGuid)
      throws DataNotFoundException
  {
    return trustedRuntimeLookup(null, principalGuid);
  }

  /**
   * {@inheritDoc}
   */
  public Principal trustedRuntimeLookup(GUID identitySource, GUID principalGuid)
      throws DataNotFoundException
  {
    return trustedLookup(identitySource, principalGuid, true, false);
  }

  /**
   * {@inheritDoc}
   */
  public Collection<Principal> findOrphanedPrincipals(GUID identSrc)
      throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException
  {
    IdentitySource is = idsrcAdmin.trustedLookup(identSrc);
    ResourceData userResource = new ResourceData();
    userResource.setSecurityDomain(is.getSecurityDomainGuid());
    userResource.setIdentitySource(identSrc);
    userResource.setAdminResource("PRINCIPAL");

    // A denied READ on the principal resource of the source's security domain is audited before
    // the exception is thrown.
    if (!authz.checkAccess("READ", userResource))
    {
      AUDIT_LOG.logAdminEvent(AdminActionKey.FIND_ORPHANED_PRINCIPALS, Result.FAIL,
          ReasonKey.INSUFFICIENT_PRIVILEGE, is.getDomainObjectDetails(), null, new String[] {});
      throw new InsufficientPrivilegeException("Unauthorized Principal action attempted.");
    }

    Collection<GUID> orphanedPrincipals = this.trustedFindOrphanedPrincipals(identSrc);
    return lookupPrincipalData(orphanedPrincipals, null);
  }

  /**
   * {@inheritDoc}
   */
  public Collection<GUID> trustedFindOrphanedPrincipals(GUID identSrc)
      throws DataNotFoundException, InvalidArgumentException
  {
    return trustedFindUpdateOrphanedPrincipals(identSrc, false);
  }

  private Collection<GUID> trustedFindUpdateOrphanedPrincipals(GUID identSrc, boolean update)
      throws DataNotFoundException, InvalidArgumentException
  {
    IdentitySource is = idsrcAdmin.trustedLookup(identSrc);

    // no need to reconcile principals from the internal IS
    if (is.isInternal())
    {
      return Collections.emptyList();
    }

    // check identsrc
    if (!is.isLDAP() && !is.isExternalSQL())
    {
      throw new InvalidArgumentException("Invalid indentitySrc type for reconcile",
          "PRINCIPAL_INVALID_IDENTSRC_TYPE_FOR_RECONCILE");
    }

    // check runtime identsrc
    if (is.isRuntimeOnly())
    {
      throw new InvalidArgumentException("The specified identity source is runtime only : "
          + is.getGuid().getId(), "IDENTITY_SOURCE_IS_RTONLY");
    }

    Filter isFilter = Filter.equal("IDENTITY_SRC_ID", identSrc.getId());
    List<PrincipalDataKeysDTO> users = principalSQLDAO.searchPrincipalDataKeys(isFilter, 0);
    if (users.size() == 0)
    {
      return Collections.emptyList();
    }
    Collection<GUID> orphanedUsers = new ArrayList<GUID>();
    // without a security domain, every registered user is orphaned
    if (is.getSecurityDomainGuid() == null)
    {
      // Retrieve all guids
      for (PrincipalDataKeysDTO user : users)
      {
        orphanedUsers.add(user.getGuid());
      }
      return orphanedUsers;
    }

    batchSearchMissingPrincipals(is, users, orphanedUsers, update);

    // orphanedUsers now holds the users that were not found in the external store
    return orphanedUsers;
  }

  /**
   * One external search is made per registered user; orphaned GUIDs are appended to orphanedUsers
   * in the order of users.
   */
  private void batchSearchMissingPrincipals(IdentitySource is, List<PrincipalDataKeysDTO> users,
      Collection<GUID> orphanedUsers, boolean update)
      throws InvalidArgumentException
  {
    for (int i = 0; i < users.size(); i++)
    {
      Filter searchFilter = buildBatchFilter(users.get(i), is);
      List<PrincipalAccessDTO> foundUsers = null;
      foundUsers = principalLDAPDAO.searchPrincipal(is, false, searchFilter, 0, null);

      // this is not found in either DN or EXUID
      if (foundUsers.size() == 0)
      {
        orphanedUsers.add(users.get(i).getGuid());
        continue;
      }

      // now, after we found something for the DN, EXUID search, we gotta check if we found
      // the same User registered with the identity source. Try DN, then try EXUID.
      String internalDNKey = users.get(i).getIdentitySourceKey();
      String internalEXUID = users.get(i).getExuid();

      boolean found = false;
      if (TRACE_LOG.isEnabled(Level.VERBOSE))
      {
        TRACE_LOG.log(Level.VERBOSE, "Found internal User: " + internalDNKey + " with exuid: "
            + internalEXUID);
      }
      for (int j = 0; j < foundUsers.size(); j++)
      {
        PrincipalAccessDTO foundUser = foundUsers.get(j);
        String externalDNKey = DNGUID.normalize(foundUser.getGuid().getId());
        // Use the EXUID
        String externalEXUID = foundUser.getExuid();

        if (TRACE_LOG.isEnabled(Level.VERBOSE))
        {
          TRACE_LOG.log(Level.VERBOSE, "Found external User: " + externalDNKey + " with "
              + is.getPrincipalMapExuid() + ": " + externalEXUID);
        }

        // DN and EXUID are compared case-insensitively, and the first candidate matching on either
        // ends the search for this user.
        if (internalDNKey.equalsIgnoreCase(externalDNKey)
            || internalEXUID.equalsIgnoreCase(externalEXUID))
        {
          found = true;
          // we found PID in external store, remove it from the foundUsers list
          foundUsers.remove(j);
          break;
        }
        else
        {
          // If no match, plus the DNs differ but the EXUID match, then the user
          // registered with the IDS was just moved. Update it's DNKEY
          if (internalEXUID.equalsIgnoreCase(externalEXUID)
              && !internalDNKey.equalsIgnoreCase(externalDNKey) && update)
          {
            try
            {
              checkForMovedLDAPUser(foundUser, is);
            }
            catch (ConcurrentUpdateException cue)
            {
              // the moved principal is left as it is if it cannot be updated
            }
          }
        }
      }

      if (!found)
      {
        if (TRACE_LOG.isEnabled(Level.VERBOSE))
        {
          TRACE_LOG.log(Level.VERBOSE, "Adding user: " + users.get(i).getIdentitySourceKey()
              + " to orphaned users list.");
        }
        orphanedUsers.add(users.get(i).getGuid());
      }
    }
  }

  /**
   * LDAP users are matched by DN, or by DN or the EXUID attribute when moves are enabled and an
   * EXUID mapping exists. External SQL users are matched by ID. Other source types get null, but
   * the reconcile path admits only LDAP and external SQL.
   */
  private Filter buildBatchFilter(PrincipalDataKeysDTO user, IdentitySource is)
  {
    // batch search mode.
    boolean moveEnabled = is.isLdapUserMoveEnabled() && (is.getPrincipalMapExuid() != null);
    String dnKey = user.getIdentitySourceKey();
    Filter f = null;
    if (is.isLDAP())
    {
      if (moveEnabled)
      {
        f = Filter.or(Filter.equal("dn", dnKey),
            Filter.equal(is.getPrincipalMapExuid(), user.getExuid()));
      }
      else
      {
        f = Filter.equal("dn", dnKey);
      }
    }
    else if (is.isExternalSQL())
    {
      f = Filter.equal("ID", dnKey);
    }
    return f;
  }

  private Collection<Principal> lookupPrincipalData(Collection<GUID> users,
      PrincipalAccessAttributeMask mask)
      throws DataNotFoundException, InvalidArgumentException
  {
    // One lookup per GUID with no attribute mask, and results keep the order of users.
    Collection<Principal> principalData = new ArrayList<Principal>(users.size());

    IdentitySource systemIS = idsrcAdmin.trustedGetInternalIdentitySource();
    for (GUID userGuid : users)
    {
      PrincipalDataAccessDTO userData = principalSQLDAO.lookupPrincipalData(userGuid, mask);
      principalData.add(convertPrincipal(userData, null, null, systemIS));
    }
    return principalData;
  }

  /**
   * Orphans are searched with update set to true. One audit event is logged before any deletion,
   * and an exception from one deletion stops the loop without undoing earlier ones here.
   */
  public Collection<GUID> trustedDeleteOrphanedPrincipals(GUID identSrc)
      throws DataNotFoundException, InvalidArgumentException, ObjectInUseException
  {
    IdentitySource is = idsrcAdmin.trustedLookup(identSrc);
    Collection<GUID> orphanedUsers = trustedFindUpdateOrphanedPrincipals(identSrc, true);
    AUDIT_LOG.logAdminEvent(AdminActionKey.REMOVE_ORPHANED_PRINCIPALS, is
        .getDomainObjectDetails(), new String[0]);
    for (GUID principal : orphanedUsers)
    {
      trustedDeleteOrphanedPrincipal(principal, is);
    }
    return orphanedUsers;
  }

}
