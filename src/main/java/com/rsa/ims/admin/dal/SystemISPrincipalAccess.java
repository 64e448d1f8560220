/*
 * Extends PrincipalAccess with persistence operations on principal data records, mostly keyed by a
 * principal GUID: add, update, lookup, search, count and delete, plus lockout, login-failure and
 * login-date state, and batch updates over arrays of GUIDs. Lookups and searches take a
 * PrincipalAccessAttributeMask that selects the attributes returned, and several overloads locate
 * records either by GUID or by identity source plus user id. Methods that take a rowVersion
 * declare ConcurrentUpdateException, so callers pass the version from an earlier lookup. The
 * nested PrincipalFilter lets an InstanceFilter test a principal together with its principal data.
 */
package com.rsa.ims.admin.dal;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.InstanceFilter;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalConverter;
import com.rsa.ims.admin.SecurityQuestion;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.AuthenticatorBitSet;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract interface SystemISPrincipalAccess extends PrincipalAccess
{
  /**
   * Returns the GUID of the stored record; DuplicateDataException signals that the data is already
   * present.
   */
  public abstract GUID addPrincipalData(PrincipalDataAccessDTO principalData)
    throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException;

  /**
   * Applies two separate modification arrays, one for standard and one for extended attributes;
   * auditChange controls whether the change is audited.
   */
  public abstract void updatePrincipalData(GUID principalGuid, Modification[] modifications, Modification[] extendedModifications, Date modificationDate, String modifierName, long rowVersion, boolean auditChange)
    throws UnexpectedDataStoreException, ConcurrentUpdateException, InvalidArgumentException;

  /**
   * Returns a boolean lockout result; updateStatus decides whether the check may also write status
   * back.
   */
  public abstract boolean checkLockout(GUID principalGuid, boolean updateStatus)
    throws DataNotFoundException, UnexpectedDataStoreException;

  /**
   * Unlike resetPrincipalFailedAuthenticationCount, this method reports a boolean outcome, and
   * resetFailureCount chooses whether the failure count is cleared together with the flag.
   */
  public abstract boolean clearLockoutFlag(GUID principalGuid, long rowVersion, Date modificationDate, boolean resetFailureCount, boolean adminAction)
    throws ConcurrentUpdateException, DataNotFoundException;

  /**
   * Writes the whole failure and lockout state in one call, so callers compute the count and the
   * lockout window before calling.
   */
  public abstract void updateLoginFailureCountAndLockoutStatus(GUID principalGuid, long rowVersion, Date failureDate, boolean lockedOut, int failureCount, Date lockoutStartDate, Date lockoutEndDate, boolean adminLockout, boolean auditChange)
    throws DataNotFoundException, ConcurrentUpdateException;

  public abstract void resetPrincipalFailedAuthenticationCount(GUID principalGuid, long rowVersion, boolean clearLockout, Date modificationDate, boolean adminAction)
    throws DataNotFoundException, ConcurrentUpdateException;

  public abstract void updateLastLoginDate(GUID principalGuid, Date lastLoginDate)
    throws DataNotFoundException;

  /**
   * Applies one RBA setting to every GUID in the array, recording modifierName.
   */
  public abstract void batchUpdateRBAStatus(GUID[] principalGuids, boolean rbaEnabled, String modifierName)
    throws UnexpectedDataStoreException, DataNotFoundException;

  /**
   * Applies the same single Modification to every listed principal.
   */
  public abstract void batchUpdatePrincipals(GUID[] principalGuids, Modification modification, String modifierName)
    throws UnexpectedDataStoreException, DataNotFoundException;

  public abstract void updateAuthenticators(GUID principalGuid, AuthenticatorBitSet authenticators)
    throws UnexpectedDataStoreException;

  public abstract void updateFirstRBAuthenticationDate(GUID principalGuid, Date firstAuthenticationDate)
    throws UnexpectedDataStoreException;

  public abstract void updateLastUsedSecondaryAuth(GUID principalGuid, int secondaryAuth)
    throws UnexpectedDataStoreException;

  public abstract void setAdministratorFlag(GUID principalGuid, String modifierName, boolean administrator, Date modificationDate)
    throws UnexpectedDataStoreException, DataNotFoundException;

  public abstract PrincipalDataAccessDTO lookupPrincipalData(GUID principalGuid, PrincipalAccessAttributeMask attributeMask)
    throws DataNotFoundException, UnexpectedDataStoreException;

  public abstract PrincipalDataAccessDTO lookupPrincipalData(IdentitySource identitySource, String userId, PrincipalAccessAttributeMask attributeMask)
    throws DataNotFoundException, UnexpectedDataStoreException;

  /**
   * Bulk lookup of many user ids in one identity source, returning results in a map keyed by
   * String.
   */
  public abstract Map<String, PrincipalDataAccessDTO> lookupPrincipalData(IdentitySource identitySource, String[] userIds, Set<String> attributeNames, PrincipalAccessAttributeMask attributeMask)
    throws DataNotFoundException;

  /**
   * Same as the bulk overload above, with an extra Filter narrowing the result.
   */
  public abstract Map<String, PrincipalDataAccessDTO> lookupPrincipalData(IdentitySource identitySource, Filter filter, String[] userIds, Set<String> attributeNames, PrincipalAccessAttributeMask attributeMask)
    throws DataNotFoundException;

  /**
   * Each list element is an array of GUIDs describing one relation of the given domain.
   */
  public abstract List<GUID[]> lookupDomainIdentitySourceRelations(GUID domainGuid)
    throws UnexpectedDataStoreException;

  public abstract List<PrincipalDataAccessDTO> searchPrincipalData(Filter filter,
                                                                   int maxResults,
                                                                   PrincipalAccessAttributeMask attributeMask)
      throws UnexpectedDataStoreException;

  /**
   * Adds an InstanceFilter on top of the data Filter.
   */
  public abstract List<PrincipalDataAccessDTO> searchPrincipalData(Filter filter,
                                                                   int maxResults,
                                                                   InstanceFilter instanceFilter,
                                                                   PrincipalAccessAttributeMask attributeMask)
      throws UnexpectedDataStoreException;

  /**
   * Combines a data filter and a principal filter, using the supplied PrincipalAccess and
   * PrincipalConverter to build Principal objects keyed by GUID.
   */
  public abstract Map<GUID, Principal> searchPrincipalData(Filter dataFilter, Filter principalFilter, int maxResults, InstanceFilter instanceFilter, PrincipalAccessAttributeMask attributeMask, PrincipalAccess principalAccess, PrincipalConverter principalConverter)
    throws UnexpectedDataStoreException;

  public abstract int countPrincipalData(Filter filter)
    throws UnexpectedDataStoreException;

  public abstract List<PrincipalDataKeysDTO> searchPrincipalDataKeys(Filter filter, int maxResults)
      throws UnexpectedDataStoreException;

    /**
     * Declares no checked exceptions, unlike the other searches; searchSubtree sets the search
     * depth within the identity source.
     */
    public abstract Map<GUID, Principal> searchPrincipal(IdentitySource identitySource, Filter dataFilter, Filter principalFilter, int maxResults, boolean searchSubtree, InstanceFilter instanceFilter, PrincipalAccessAttributeMask attributeMask, PrincipalConverter principalConverter);

  /**
   * ObjectInUseException means the record is still referenced and was not deleted.
   */
  public abstract void deletePrincipalData(GUID principalGuid)
    throws DataNotFoundException, UnexpectedDataStoreException, ObjectInUseException;

  public abstract void unassignPrincipalRoles(GUID principalGuid)
    throws UnexpectedDataStoreException;

  /**
   * Updates by identity source without a rowVersion, yet still declares ConcurrentUpdateException.
   */
  public abstract void updatePrincipal(IdentitySource identitySource, GUID principalGuid, Modification[] modifications, Modification[] extendedModifications, Date modificationDate, boolean auditChange)
    throws UnexpectedDataStoreException, InvalidArgumentException, ConcurrentUpdateException;

  public abstract void pullOutOfBandUpdates()
    throws UnexpectedDataStoreException, InvalidArgumentException;

  public abstract String[] getRequiredAttributes(GUID identitySourceGuid)
    throws UnexpectedDataStoreException;

  public abstract void resetSecurityQuestionAnswers(SecurityQuestion[] securityQuestions)
    throws UnexpectedDataStoreException;

  public abstract void deleteAllExternalPrincipalData(GUID identitySourceGuid)
    throws UnexpectedDataStoreException, ObjectInUseException;

  /**
   * principalGuid is passed alongside the certificate DN, so the uniqueness check can take that
   * principal into account.
   */
  public abstract boolean isCertDNUnique(IdentitySource identitySource, String certDN, GUID principalGuid);

  public abstract static interface PrincipalFilter
    extends InstanceFilter
  {
    /**
     * Receives both the principal and its principal data so that a single test can inspect both.
     */
    public abstract boolean isaMatch(PrincipalAccessDTO principal, PrincipalDataAccessDTO principalData)
      throws InvalidArgumentException;
  }
}
