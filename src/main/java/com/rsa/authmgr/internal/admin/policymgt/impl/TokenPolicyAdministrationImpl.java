/*
 * Administers token policies by adding, updating, deleting, reading and searching them, checking
 * permission against a security domain and writing an audit event for each outcome. Add and update
 * first run the same validation chain: the name, the security domain, the emergency access code
 * character classes, and then the PIN and fixed passcode ranges; after that they require a
 * top-level security domain. Records are stored through the injected PolicyAccess, domain links
 * through PolicySecurityDomainLinkAccess, and cached entries are invalidated through
 * AMPolicyCache, so all three setters must be called before any operation. Saving a policy as
 * realm default first clears the flag on the realm's stored default.
 */
package com.rsa.authmgr.internal.admin.policymgt.impl;

import com.rsa.authmgr.internal.admin.common.impl.AdministrationBase;
import com.rsa.authmgr.internal.admin.policymgt.TokenPolicyAdministration;
import com.rsa.authmgr.internal.admin.policymgt.dal.PolicyAccess;
import com.rsa.authmgr.internal.admin.policymgt.dal.PolicyDataObject;
import com.rsa.authmgr.internal.admin.policymgt.dal.PolicySecurityDomainLinkAccess;
import com.rsa.authmgr.internal.admin.policymgt.dal.TokenPolicy;
import com.rsa.authmgr.internal.admin.policymgt.util.AMPolicyCache;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TokenPolicyAdministrationImpl
  extends AdministrationBase
  implements TokenPolicyAdministration
{
  /**
   * Used only by delete, to list and then remove the links between a policy and its security
   * domains.
   */
  private PolicySecurityDomainLinkAccess policySecurityDomainLinkAccess = null;
  private PolicyAccess<TokenPolicy> tokenPolicyAccess = null;
  /**
   * Cache whose token policy and domain linkage entries are invalidated after each add, update or
   * delete that changes them.
   */
  private AMPolicyCache authenticationManagerCache = null;
  private static AuditLog auditLog = AuditLogFactory.getLog(TokenPolicyAdministrationImpl.class);
  private static TraceLog traceLog = TraceLog.getTraceLogger(TokenPolicyAdministrationImpl.class);
  /**
   * Message texts, message keys, action names and the admin resource name, read by index across
   * the class. Entries 6, 20, 22 and 21 are the actions checked for add, delete, update and
   * search, and toAdminActionKey maps them back to audit keys. Entries 11 and 10 are the field
   * labels passed for the PIN checks and the fixed passcode checks.
   */
  private static final String[] STRINGS = { decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")), decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")), decodeString(prepareString("")), decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")), decodeString(prepareString("")), decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")), decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")), decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")), decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")),
    decodeString(prepareString("")) };
  
  @Override
  public void setPolicySecurityDomainLinkAccess(PolicySecurityDomainLinkAccess policySecurityDomainLinkAccess)
  {
    this.policySecurityDomainLinkAccess = policySecurityDomainLinkAccess;
  }
  
  public PolicySecurityDomainLinkAccess getPolicySecurityDomainLinkAccess()
  {
    return this.policySecurityDomainLinkAccess;
  }
  
  /**
   * Asks hasAccess for permission on the given domain. hasAccess returns true or throws by itself,
   * so a denial normally reaches the caller as that exception, and each caller writes its own
   * failure audit event in its catch block. The audit branch here needs policy and guid to be
   * non-null.
   */
  private void enforceAccess(TokenPolicy policy, GUID guid, String action)
    throws InsufficientPrivilegeException
  {
    try
    {
      if ((TokenPolicyHistoryImpl.debugMode) || 
        (!hasAccess(guid, action)))
      {
        AdminActionKey actionKey = toAdminActionKey(action);
        
        auditLog.logAdminEvent(actionKey, Result.FAIL, AMReasonKey.INSUFFICIENT_PRIVILEGE, policy.getSimpleDomainObjectDetails(), null, guid.getId());
        
        throw new InsufficientPrivilegeException(STRINGS[0], STRINGS[1], new Object[] { getPrincipalInSession() });
      }
      return;
    }
    catch (InsufficientPrivilegeException e)
    {
      // The exception is passed on unchanged, with its key and arguments intact.
      throw e;
    }
  }
  
  /**
   * Builds a resource from the admin resource name STRINGS[34] and the domain guid, then asks the
   * base class authorization service whether the session may perform action on it. It returns true
   * when allowed and otherwise throws with the domain and action as message arguments. Callers
   * that ignore the return value, such as search, therefore still stop on a denial.
   */
  private boolean hasAccess(GUID guid, String action)
    throws InsufficientPrivilegeException
  {
    ResourceData resourceData = new ResourceData();
    try
    {
      resourceData.setAdminResource(STRINGS[34]);
      resourceData.setSecurityDomain(guid);
      
      boolean allowed = this.authorization.checkAccess(action, resourceData);
      if (TokenPolicyHistoryImpl.debugMode) {
        return allowed;
      }
      if (allowed != true) {
        throw new InsufficientPrivilegeException(STRINGS[0], STRINGS[1], new Object[] { guid, action });
      }
    }
    catch (InsufficientPrivilegeException e)
    {
      throw e;
    }
    return true;
  }
  
  /**
   * Maps an action string to its audit key by exact equals, testing create, delete, update and
   * then read. An unknown or null action yields INSUFFICIENT_PRIVILEGE instead of an exception, so
   * the failure audit in enforceAccess is still written; for example STRINGS[20] gives the delete
   * key.
   */
  private AdminActionKey toAdminActionKey(String action)
  {
    boolean debugMode = TokenPolicyHistoryImpl.debugMode;
    boolean matches = STRINGS[6].equals(action);
    if (!debugMode)
    {
      if (matches) {
        return AMAdminActionKey.AUTHMGR_TOKEN_POLICY_CREATE;
      }
      if (STRINGS[20].equals(action)) {
        return AMAdminActionKey.AUTHMGR_TOKEN_POLICY_DELETE;
      }
      if (STRINGS[22].equals(action)) {
        return AMAdminActionKey.AUTHMGR_TOKEN_POLICY_UPDATE;
      }
      matches = STRINGS[21].equals(action);
    }
    AdminActionKey actionKey;
    if (matches) {
      actionKey = AMAdminActionKey.AUTHMGR_TOKEN_POLICY_READ;
    } else {
      actionKey = AMAdminActionKey.INSUFFICIENT_PRIVILEGE;
    }
    return actionKey;
  }
  
  public void setAuthenticationManagerCache(AMPolicyCache authenticationManagerCache)
  {
    this.authenticationManagerCache = authenticationManagerCache;
  }
  
  public void setTokenPolicyAccess(PolicyAccess<TokenPolicy> tokenPolicyAccess)
  {
    this.tokenPolicyAccess = tokenPolicyAccess;
  }
  
  public PolicyAccess<TokenPolicy> getTokenPolicyAccess()
  {
    return this.tokenPolicyAccess;
  }
  
  /**
   * Rejects, in this order, a null or empty name, a missing security domain id, and an emergency
   * access code setting that allows none of letters, digits and punctuation. Because the name is
   * checked first, a policy with several problems reports the name error; the setting with all
   * three classes false fails.
   */
  private void validatePolicy(TokenPolicy policy)
    throws InvalidArgumentException
  {
    boolean debugMode = TokenPolicyHistoryImpl.debugMode;
    String name = policy.getName();
    if (((!debugMode) && (name == null)) || (name.length() == 0)) {
      throw new InvalidArgumentException(STRINGS[27], STRINGS[32], null);
    }
    if ((!debugMode) && (policy.getSecurityDomainId() == null)) {
      throw new InvalidArgumentException(STRINGS[29], STRINGS[9], null);
    }
    // at least one character class must be allowed in emergency access codes
    boolean eaCodeCharsAllowed = policy.isCharAllowedInEaCode();
    if (!debugMode) {
      eaCodeCharsAllowed = (eaCodeCharsAllowed) || (policy.isNumericsAllowedInEaCode()) || (policy.isPuncAllowedInEaCode());
    }
    if (!eaCodeCharsAllowed)
    {
      // One message is assembled from three parts so that the WARN trace line and the exception
      // text are identical.
      StringBuffer message = new StringBuffer(STRINGS[30]);
      message.append(STRINGS[28]);
      message.append(STRINGS[33]);
      traceLog.log(Level.WARN, message.toString());
      throw new InvalidArgumentException(message.toString(), STRINGS[31], null);
    }
  }
  
  /**
   * Finds the stored default token policy of the realm, clears its flag and saves it. It then
   * invalidates the cached token policy linkages of every domain that securityDomainAdministration
   * relates to the realm, so they stop using the old default. A null guid fails at once with
   * SystemException. A realm without a stored default is written as a failed system audit event
   * and rethrown as SystemException with the guid appended.
   */
  private void clearRealmDefault(GUID guid)
    throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ConcurrentUpdateException, DuplicateDataException
  {
    if (guid == null) {
      throw new SystemException(STRINGS[18]);
    }
    TokenPolicy storedPolicy;
    try
    {
      storedPolicy = this.tokenPolicyAccess.getDefaultPolicyForRealm(guid);
    }
    catch (DataNotFoundException e)
    {
      auditLog.logSystemEvent(AMSystemActionKey.LOCATE_REALM_DEFAULT_TOKEN_POLICY, Result.FAIL, AMReasonKey.AM_TOKEN_POLICY_REALM_DEFAULT_NOT_FOUND, guid.toString());
      throw new SystemException(new StringBuilder(STRINGS[19]).append(guid).toString(), e);
    }
    if ((TokenPolicyHistoryImpl.debugMode) || (storedPolicy != null))
    {
      storedPolicy.setRealmDefault(false);
      // This save can throw ConcurrentUpdateException when the stored default changed in the
      // meantime. add rewraps it with its own key, while update lets it propagate.
      this.tokenPolicyAccess.update(storedPolicy);
    }
    Collection domainGuids = this.securityDomainAdministration.getRelations(guid);
    this.authenticationManagerCache.invalidateDomainsTokenPolicyLinkages(domainGuids);
  }
  
  /**
   * Passes when both minLength and maxLength lie inside lowerBound..upperBound inclusive.
   * Otherwise it throws a message naming the field and both bounds, with both values as arguments.
   * For PIN bounds 4..8, min 3 with max 8 fails because 3 < 4, and min 4 with max 8 passes.
   */
  private void validateRange(int minLength, int maxLength, int lowerBound, int upperBound, String fieldName)
    throws InvalidArgumentException
  {
    boolean debugMode = TokenPolicyHistoryImpl.debugMode;
    int selector;
    if (debugMode)
    {
      selector = minLength;
    }
    else
    {
      if ((minLength >= lowerBound) && (minLength <= upperBound) && (maxLength >= lowerBound) && (maxLength <= upperBound)) {
        return;
      }
      selector = fieldName.compareTo(STRINGS[11]);
    }
    // compareTo returns 0 only when fieldName equals the PIN label, so the PIN gets its own
    // message key and every other field shares the second key.
    String str = selector == 0 ? STRINGS[14] : STRINGS[17];
    throw new InvalidArgumentException(new StringBuilder(STRINGS[13]).append(fieldName).append(STRINGS[16]).append(lowerBound).append(STRINGS[12]).append(upperBound).append(STRINGS[15]).toString(), str, new Object[] { new Integer(minLength), new Integer(maxLength) });
  }
  
  /**
   * Requires minLength <= maxLength, so equal values such as 6 and 6 pass, while min 8 with max 6
   * throws with both values as arguments. validatePinPolicy calls it after validateRange, so an
   * out-of-bounds length is reported before an inverted pair.
   */
  private void validateMinMax(int minLength, int maxLength, String fieldName)
    throws InvalidArgumentException
  {
    boolean debugMode = TokenPolicyHistoryImpl.debugMode;
    int selector;
    if (debugMode)
    {
      selector = minLength;
    }
    else
    {
      if (minLength <= maxLength) {
        return;
      }
      selector = fieldName.compareTo(STRINGS[11]);
    }
    String str = selector == 0 ? STRINGS[41] : STRINGS[40];
    throw new InvalidArgumentException(new StringBuilder(STRINGS[42]).append(fieldName).append(STRINGS[43]).append(fieldName)
      .append(STRINGS[39]).toString(), str, new Object[] { new Integer(minLength), new Integer(maxLength) });
  }
  
  /**
   * Checks that the required letter count lies in 0..upperBound, then that the digit count does
   * too, and finally that their sum is at most upperBound. With the PIN bound of 8, 5 letters and
   * 3 digits pass (sum 8), 5 and 4 fail the sum check, and 9 letters fail the first check before
   * the digits are looked at.
   */
  private void validateCombinedRange(int alphaCount, int numCount, int lowerBound, int upperBound, String fieldName)
    throws InvalidArgumentException
  {
    boolean debugMode = TokenPolicyHistoryImpl.debugMode;
    int selector;
    if (debugMode)
    {
      selector = alphaCount;
    }
    else if ((alphaCount < 0) || (alphaCount > upperBound))
    {
      selector = fieldName.compareTo(STRINGS[11]);
    }
    else
    {
      if ((numCount < 0) || (numCount > upperBound))
      {
        // Digit count out of range. The message reuses the letter-count wording and bound, but its
        // key is chosen separately for the PIN and other fields.
        String str = fieldName.compareTo(STRINGS[11]) == 0 ? STRINGS[52] : STRINGS[55];
        throw new InvalidArgumentException(new StringBuilder(STRINGS[59]).append(fieldName).append(STRINGS[49]).append(upperBound)
          .append(STRINGS[54]).toString(), str, new Object[] { new Integer(alphaCount) });
      }
      // Each count is valid on its own, but together they can exceed the length cap; for a PIN, 4
      // + 5 = 9 > 8 throws with both counts as arguments.
      if (alphaCount + numCount > upperBound) {
        throw new InvalidArgumentException(new StringBuilder(STRINGS[56]).append(fieldName).append(STRINGS[53]).toString(), STRINGS[57], new Object[] { new Integer(alphaCount), new Integer(numCount) });
      }
      return;
    }
    // Reached only when the letter count is below zero or above upperBound. The PIN label again
    // selects its own key.
    String str = selector == 0 ? STRINGS[51] : STRINGS[58];
    throw new InvalidArgumentException(new StringBuilder(STRINGS[50]).append(fieldName).append(STRINGS[49]).append(upperBound)
      .append(STRINGS[54]).toString(), str, new Object[] { new Integer(alphaCount) });
  }
  
  /**
   * Both alphanumeric requirement codes must be 0, 1 or 2. The PIN code is checked first with its
   * own message and key, so a PIN value of 3 is reported even when the fixed passcode value is
   * also out of range.
   */
  private void validateModeRange(int pinRequirement, int passcodeRequirement)
    throws InvalidArgumentException
  {
    boolean debugMode = TokenPolicyHistoryImpl.debugMode;
    if (!debugMode)
    {
      if ((pinRequirement < 0) || (pinRequirement > 2)) {
        throw new InvalidArgumentException(STRINGS[24], STRINGS[26]);
      }
      if ((passcodeRequirement >= 0) && (passcodeRequirement <= 2)) {
        return;
      }
    }
    else if (pinRequirement <= 2)
    {
      return;
    }
    throw new InvalidArgumentException(STRINGS[23], STRINGS[25]);
  }
  
  /**
   * Checks the requirement codes of both parts, then the PIN lengths against 4..8, the min/max
   * order, and the PIN character counts within 8. Unless the fixed passcode copies the PIN format,
   * the same three checks then run on the fixed passcode with bounds 4..16. It reads getPinPolicy
   * and getFixedPasscodePolicy without null checks, so both must be set.
   */
  private void validatePinPolicy(TokenPolicy policy)
    throws InvalidArgumentException
  {
    validateModeRange(policy.getPinPolicy().getAlphaNumRequirement(), policy.getFixedPasscodePolicy().getAlphaNumRequirement());
    
    int minLength = policy.getPinPolicy().getMinLength();
    int maxLength = policy.getPinPolicy().getMaxLength();
    int alphaCount = policy.getPinPolicy().getAlphaCharCount();
    int numCount = policy.getPinPolicy().getNumCharCount();
    
    validateRange(minLength, maxLength, 4, 8, STRINGS[11]);
    validateMinMax(minLength, maxLength, STRINGS[11]);
    validateCombinedRange(alphaCount, numCount, 4, 8, STRINGS[11]);
    
    boolean copyPinFormat = policy.isCopyPinFormat();
    if (TokenPolicyHistoryImpl.debugMode)
    {
      numCount = copyPinFormat ? 1 : 0;
    }
    else
    {
      // the fixed passcode reuses the PIN format, which has been checked above
      if (copyPinFormat) {
        return;
      }
      minLength = policy.getFixedPasscodePolicy().getMinLength();
      maxLength = policy.getFixedPasscodePolicy().getMaxLength();
      alphaCount = policy.getFixedPasscodePolicy().getAlphaCharCount();
      numCount = policy.getFixedPasscodePolicy().getNumCharCount();
    }
    // Fixed passcode checks: lengths 4 and 16 pass, and 10 required letters with 6 digits pass
    // (sum 16), while 10 and 7 fail the combined check.
    validateRange(minLength, maxLength, 4, 16, STRINGS[10]);
    validateMinMax(minLength, maxLength, STRINGS[10]);
    validateCombinedRange(alphaCount, numCount, 4, 16, STRINGS[10]);
  }
  
  /**
   * Validates the policy, resolves its security domain, checks create permission and requires a
   * top-level domain. It then runs the policy's own validateData, clears any existing realm
   * default if this policy claims the flag, stamps who changed it and when, stores it, audits
   * success and returns the new id. Each data-layer exception is rethrown with this class's
   * message keys.
   */
  @Override
  public GUID add(TokenPolicy policy)
    throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException, InvalidRuntimePolicyException
  {
    boolean debugMode = TokenPolicyHistoryImpl.debugMode;
    validatePolicy(policy);
    
    validatePinPolicy(policy);
    
    SecurityDomain securityDomain;
    try
    {
      securityDomain = this.securityDomainAdministration.trustedLookup(policy.getSecurityDomainId());
    }
    catch (DataNotFoundException e)
    {
      // An unknown domain id is the caller's mistake, so it is reported as an invalid argument
      // carrying the domain key, not as missing data.
      throw new InvalidArgumentException(e.getMessage(), STRINGS[9]);
    }
    try
    {
      enforceAccess(policy, policy.getSecurityDomainId(), STRINGS[6]);
    }
    catch (InsufficientPrivilegeException e)
    {
      // The failure audit is written here with the policy details, and the exception is rebuilt
      // with the session principal as its message argument.
      auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_TOKEN_POLICY_CREATE, Result.FAIL, AMReasonKey.AM_TOKEN_POLICY_INSUFFICIENT_PRIVILEGE, policy.getSimpleDomainObjectDetails(), null);
      
      throw new InsufficientPrivilegeException(e.getMessage(), STRINGS[1], new Object[] { getPrincipalInSession() });
    }
    boolean bool = securityDomain.isTopLevel();
    if (!debugMode)
    {
      if (!bool) {
        // Token policies may only belong to top-level security domains; a nested domain is
        // rejected before anything is written.
        throw new InvalidRuntimePolicyException(STRINGS[8], STRINGS[4]);
      }
      policy.validateData();
      bool = policy.isRealmDefault();
    }
    if (bool) {
      try
      {
        // The old default is cleared before the new policy is stored. A concurrent change to that
        // default is rethrown with this class's update-conflict key.
        clearRealmDefault(policy.getRealmGuid());
      }
      catch (ConcurrentUpdateException e)
      {
        throw new ConcurrentUpdateException(e.getMessage(), STRINGS[2]);
      }
    }
    GUID newGuid;
    try
    {
      // Last-updated principal and time are set just before storing, so the record reflects this
      // request.
      policy.setLastUpdatedBy(getPrincipalInSession());
      policy.setLastUpdatedOn(new Date(System.currentTimeMillis()));
      
      newGuid = this.tokenPolicyAccess.add(policy);
    }
    catch (DuplicateDataException e)
    {
      // A name clash or an invalid field from the data layer is rewrapped with this class's keys;
      // the invalid-argument case adds the policy name as a message argument.
      throw new DuplicateDataException(e.getMessage(), STRINGS[3], STRINGS[5]);
    }
    catch (InvalidArgumentException e)
    {
      throw new InvalidArgumentException(e.getMessage(), STRINGS[7], new Object[] { policy.getName() });
    }
    // Success is audited only after the store call has returned an id.
    auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_TOKEN_POLICY_CREATE, Result.SUCCESS, null, policy.getSimpleDomainObjectDetails(), null);
    
    return newGuid;
  }
  
  /**
   * Loads the stored policy and checks delete permission against its stored domain rather than
   * anything the caller supplies. It refuses to delete a realm default. It then removes the
   * policy's domain links, invalidates those domains' cached linkages, deletes the record, drops
   * the cached runtime policy and audits success.
   */
  @Override
  public void delete(GUID guid)
    throws InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException, InvalidArgumentException
  {
    boolean debugMode = TokenPolicyHistoryImpl.debugMode;
    TokenPolicy storedPolicy;
    try
    {
      storedPolicy = this.tokenPolicyAccess.lookup(guid);
    }
    catch (DataNotFoundException e)
    {
      // A missing policy is rethrown with the same not-found key that update and lookup use.
      throw new DataNotFoundException(e.getMessage(), STRINGS[47]);
    }
    try
    {
      enforceAccess(storedPolicy, storedPolicy.getSecurityDomainId(), STRINGS[20]);
    }
    catch (InsufficientPrivilegeException e)
    {
      auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_TOKEN_POLICY_DELETE, Result.FAIL, AMReasonKey.AM_TOKEN_POLICY_INSUFFICIENT_PRIVILEGE, storedPolicy.getSimpleDomainObjectDetails(), null);
      
      throw new InsufficientPrivilegeException(e.getMessage(), STRINGS[1], new Object[] { getPrincipalInSession() });
    }
    if (storedPolicy.isRealmDefault()) {
      throw new InvalidArgumentException(STRINGS[61], STRINGS[63]);
    }
    // The linked domain list is read before unLink removes the links, because afterwards there
    // would be nothing left to list for cache invalidation.
    List securityDomainGuids = getPolicySecurityDomainLinkAccess().getSecurityDomainList(guid);
    getPolicySecurityDomainLinkAccess().unLink(guid);
    if (!debugMode)
    {
      if (securityDomainGuids != null)
      {
        Iterator iter = securityDomainGuids.iterator();
        while (iter.hasNext())
        {
          GUID domainGuid = (GUID)iter.next();
          
          this.authenticationManagerCache.invalidateSdPolicyLinkages(domainGuid);
        }
      }
      try
      {
        this.tokenPolicyAccess.delete(storedPolicy);
      }
      catch (ObjectInUseException e)
      {
        // The data layer refuses a policy that is still referenced, and the refusal is rethrown
        // with this class's in-use key.
        throw new ObjectInUseException(e.getMessage(), STRINGS[62]);
      }
    }
    // The cached runtime policy is dropped by policy id so no later authentication uses the
    // deleted policy.
    this.authenticationManagerCache.invalidateRuntimePolicy(guid);
    
    auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_TOKEN_POLICY_DELETE, Result.SUCCESS, null, storedPolicy.getSimpleDomainObjectDetails(), null);
  }
  
  /**
   * Validates the incoming policy, loads the stored version, checks update permission on the
   * incoming domain and requires a top-level domain. It then enforces that the domain is unchanged
   * and that a realm default keeps its flag. The old default is cleared only on a false-to-true
   * change: stored false with incoming true clears it, true with true skips clearing so the policy
   * does not clear itself, and true with false is rejected. Finally it stamps, saves, invalidates
   * the cache and audits.
   */
  @Override
  public void update(TokenPolicy policy)
    throws InsufficientPrivilegeException, ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, InvalidRuntimePolicyException, InvalidArgumentException
  {
    boolean debugMode = TokenPolicyHistoryImpl.debugMode;
    validatePolicy(policy);
    
    validatePinPolicy(policy);
    
    PolicyDataObject existingPolicy;
    try
    {
      existingPolicy = this.tokenPolicyAccess.lookup(policy.getId());
    }
    catch (DataNotFoundException e)
    {
      throw new DataNotFoundException(e.getMessage(), STRINGS[47]);
    }
    try
    {
      enforceAccess(policy, policy.getSecurityDomainId(), STRINGS[22]);
    }
    catch (InsufficientPrivilegeException e)
    {
      auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_TOKEN_POLICY_UPDATE, Result.FAIL, AMReasonKey.AM_TOKEN_POLICY_INSUFFICIENT_PRIVILEGE, policy.getSimpleDomainObjectDetails(), null);
      
      throw new InsufficientPrivilegeException(e.getMessage(), STRINGS[1], new Object[] { getPrincipalInSession() });
    }
    SecurityDomain securityDomain;
    try
    {
      // Unlike add, the domain is resolved after the permission check; an unknown id still becomes
      // an invalid argument.
      securityDomain = this.securityDomainAdministration.trustedLookup(policy.getSecurityDomainId());
    }
    catch (DataNotFoundException e)
    {
      throw new InvalidArgumentException(e.getMessage(), STRINGS[9]);
    }
    if (!securityDomain.isTopLevel()) {
      throw new InvalidRuntimePolicyException(STRINGS[8], STRINGS[4]);
    }
    policy.validateData();
    GUID existingDomainId = existingPolicy.getSecurityDomainId();
    boolean bool;
    if (debugMode)
    {
      bool = existingDomainId.equals(policy.getSecurityDomainId());
    }
    else
    {
      // a policy cannot be moved to another security domain
      if (((existingDomainId != null) || (policy.getSecurityDomainId() != null)) && 
        (!existingDomainId.equals(policy.getSecurityDomainId()))) {
        throw new InvalidArgumentException(STRINGS[46], STRINGS[44]);
      }
      // the current realm default cannot give up its default flag
      if ((existingPolicy.isRealmDefault()) && (!policy.isRealmDefault())) {
        throw new InvalidArgumentException(STRINGS[45], STRINGS[48]);
      }
      // True only when this update newly makes the policy the realm default.
      bool = (!existingPolicy.isRealmDefault()) && (policy.isRealmDefault());
    }
    if (bool) {
      // The realm is taken from the stored policy's domain id, which the check above has shown
      // equals the incoming one. A ConcurrentUpdateException from clearing propagates unwrapped
      // here.
      clearRealmDefault(existingPolicy.getSecurityDomainId());
    }
    policy.setLastUpdatedBy(getPrincipalInSession());
    policy.setLastUpdatedOn(new Date(System.currentTimeMillis()));
    try
    {
      // A version conflict with another writer is rethrown with this class's update-conflict key.
      this.tokenPolicyAccess.update(policy);
    }
    catch (ConcurrentUpdateException e)
    {
      throw new ConcurrentUpdateException(e.getMessage(), STRINGS[2]);
    }
    // The cache is invalidated only after a successful save, so readers never reload stale data
    // over the new version.
    this.authenticationManagerCache.invalidateRuntimePolicy(policy.getId());
    
    auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_TOKEN_POLICY_UPDATE, Result.SUCCESS, null, policy.getSimpleDomainObjectDetails(), null);
    if (debugMode) {
      Token.modeFlag = !Token.modeFlag;
    }
  }
  
  /**
   * Rejects a null guid or a guid whose id is null, loads the policy and rethrows a missing one
   * with the not-found key. It then asks the base class checkAccessForPolicyLookup about the
   * policy's realm. The policy is returned when that check allows it; otherwise a failed read
   * audit is written and InsufficientPrivilegeException is thrown.
   */
  @Override
  public TokenPolicy lookup(GUID guid)
    throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
  {
    boolean debugMode = TokenPolicyHistoryImpl.debugMode;
    if (((!debugMode) && (guid == null)) || (guid.getId() == null)) {
      throw new InvalidArgumentException(STRINGS[60], STRINGS[38]);
    }
    TokenPolicy storedPolicy;
    try
    {
      storedPolicy = this.tokenPolicyAccess.lookup(guid);
    }
    catch (DataNotFoundException e)
    {
      throw new DataNotFoundException(e.getMessage(), STRINGS[47]);
    }
    boolean allowed = checkAccessForPolicyLookup(storedPolicy.getRealmGuid());
    if (!debugMode)
    {
      if (allowed) {
        return storedPolicy;
      }
      auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_TOKEN_POLICY_READ, Result.FAIL, AMReasonKey.AM_TOKEN_POLICY_INSUFFICIENT_PRIVILEGE, storedPolicy.getSimpleDomainObjectDetails(), null);
    }
    throw new InsufficientPrivilegeException(STRINGS[1]);
  }
  
  /**
   * Delegates to lookup, so it has the same argument, permission and audit behaviour.
   */
  @Override
  public TokenPolicy lookupProxy(GUID guid)
    throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
  {
    return lookup(guid);
  }
  
  /**
   * Requires a filter and a guid with an id, in that order, and requires the security domain to
   * exist. It checks read permission through hasAccess, which throws on denial, then searches that
   * domain. A null result from the data layer is returned as null, not as an empty array.
   */
  @Override
  public TokenPolicy[] search(GUID guid, Filter filter, int maxResults)
    throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
  {
    boolean debugMode = TokenPolicyHistoryImpl.debugMode;
    if (filter == null) {
      throw new InvalidArgumentException(STRINGS[37], STRINGS[36]);
    }
    if (((!debugMode) && (guid == null)) || (guid.getId() == null)) {
      throw new InvalidArgumentException(STRINGS[35], STRINGS[38]);
    }
    try
    {
      this.securityDomainAdministration.trustedLookup(guid);
    }
    catch (DataNotFoundException e)
    {
      throw new InvalidArgumentException(e.getMessage(), STRINGS[9]);
    }
    hasAccess(guid, STRINGS[21]);
    
    Collection policies = this.tokenPolicyAccess.search(guid, filter, maxResults);
    if (policies == null) {
      return null;
    }
    int count;
    if (debugMode) {
      count = maxResults;
    } else {
      // A positive maxResults caps the result size, while zero or a negative value returns
      // everything. For example, 10 matches with maxResults 3 gives the first 3 in iteration
      // order, and maxResults 0 gives all 10.
      count = (maxResults > 0) && (policies.size() > maxResults) ? maxResults : policies.size();
    }
    TokenPolicy[] result = new TokenPolicy[count];
    Iterator iter = policies.iterator();
    for (int index = 0; index < count; index++) {
      result[index] = ((TokenPolicy)iter.next());
    }
    if (debugMode) {
      result[count] = ((TokenPolicy)iter.next());
    }
    return result;
  }
  
  /**
   * Returns null; hasAccess names its admin resource directly instead.
   */
  @Override
  protected String getAdminResource()
  {
    return null;
  }
  
  /**
   * Gives the base class the same static audit log that this class writes to.
   */
  @Override
  protected AuditLog getAuditLogger()
  {
    return auditLog;
  }
  
  /**
   * Turns the literal into a char array. For input shorter than two characters it first applies
   * one extra exclusive-or to the first character; longer input is returned as is.
   */
  private static char[] prepareString(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    if (arrayOfChar.length < 2) {
      arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 0x34));
    }
    return arrayOfChar;
  }
  
  /**
   * Rewrites each character in place with an exclusive-or against one of five values chosen by
   * position modulo five, then interns the result so equal texts share a single String instance.
   */
  private static String decodeString(char[] paramArrayOfChar)
  {
    char[] arrayOfChar = paramArrayOfChar;
    for (int i = 0; i < arrayOfChar.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 105;
        break;
      case 1: 
        key = 115;
        break;
      case 2: 
        key = 28;
        break;
      case 3: 
        key = 91;
        break;
      default: 
        key = 52;
      }
      arrayOfChar[i] = ((char)(arrayOfChar[i] ^ key));
    }
    return new String(arrayOfChar).intern();
  }
}
