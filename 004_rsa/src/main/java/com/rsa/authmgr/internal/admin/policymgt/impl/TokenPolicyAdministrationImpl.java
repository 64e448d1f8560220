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
  private PolicySecurityDomainLinkAccess policySecurityDomainLinkAccess = null;
  private PolicyAccess<TokenPolicy> tokenPolicyAccess = null;
  private AMPolicyCache authenticationManagerCache = null;
  private static AuditLog auditLog = AuditLogFactory.getLog(TokenPolicyAdministrationImpl.class);
  private static TraceLog traceLog = TraceLog.getTraceLogger(TokenPolicyAdministrationImpl.class);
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
  public void setPolicySecurityDomainLinkAccess(PolicySecurityDomainLinkAccess paramPolicySecurityDomainLinkAccess)
  {
    this.policySecurityDomainLinkAccess = paramPolicySecurityDomainLinkAccess;
  }
  
  public PolicySecurityDomainLinkAccess getPolicySecurityDomainLinkAccess()
  {
    return this.policySecurityDomainLinkAccess;
  }
  
  private void enforceAccess(TokenPolicy paramTokenPolicy, GUID paramGUID, String paramString)
    throws InsufficientPrivilegeException
  {
    try
    {
      if ((TokenPolicyHistoryImpl.debugMode) || 
        (!hasAccess(paramGUID, paramString)))
      {
        AdminActionKey localAdminActionKey = toAdminActionKey(paramString);
        
        auditLog.logAdminEvent(localAdminActionKey, Result.FAIL, AMReasonKey.INSUFFICIENT_PRIVILEGE, paramTokenPolicy.getSimpleDomainObjectDetails(), null, paramGUID.getId());
        
        throw new InsufficientPrivilegeException(STRINGS[0], STRINGS[1], new Object[] { getPrincipalInSession() });
      }
      return;
    }
    catch (InsufficientPrivilegeException localInsufficientPrivilegeException)
    {
      throw localInsufficientPrivilegeException;
    }
  }
  
  private boolean hasAccess(GUID paramGUID, String paramString)
    throws InsufficientPrivilegeException
  {
    ResourceData localResourceData = new ResourceData();
    try
    {
      localResourceData.setAdminResource(STRINGS[34]);
      localResourceData.setSecurityDomain(paramGUID);
      
      boolean bool = this.authorization.checkAccess(paramString, localResourceData);
      if (TokenPolicyHistoryImpl.debugMode) {
        return bool;
      }
      if (bool != true) {
        throw new InsufficientPrivilegeException(STRINGS[0], STRINGS[1], new Object[] { paramGUID, paramString });
      }
    }
    catch (InsufficientPrivilegeException localInsufficientPrivilegeException)
    {
      throw localInsufficientPrivilegeException;
    }
    return true;
  }
  
  private AdminActionKey toAdminActionKey(String paramString)
  {
    boolean debugMode = TokenPolicyHistoryImpl.debugMode;
    boolean matches = STRINGS[6].equals(paramString);
    if (!debugMode)
    {
      if (matches) {
        return AMAdminActionKey.AUTHMGR_TOKEN_POLICY_CREATE;
      }
      if (STRINGS[20].equals(paramString)) {
        return AMAdminActionKey.AUTHMGR_TOKEN_POLICY_DELETE;
      }
      if (STRINGS[22].equals(paramString)) {
        return AMAdminActionKey.AUTHMGR_TOKEN_POLICY_UPDATE;
      }
      matches = STRINGS[21].equals(paramString);
    }
    AdminActionKey localAdminActionKey;
    if (matches) {
      localAdminActionKey = AMAdminActionKey.AUTHMGR_TOKEN_POLICY_READ;
    } else {
      localAdminActionKey = AMAdminActionKey.INSUFFICIENT_PRIVILEGE;
    }
    return localAdminActionKey;
  }
  
  public void setAuthenticationManagerCache(AMPolicyCache paramAMPolicyCache)
  {
    this.authenticationManagerCache = paramAMPolicyCache;
  }
  
  public void setTokenPolicyAccess(PolicyAccess<TokenPolicy> paramPolicyAccess)
  {
    this.tokenPolicyAccess = paramPolicyAccess;
  }
  
  public PolicyAccess<TokenPolicy> getTokenPolicyAccess()
  {
    return this.tokenPolicyAccess;
  }
  
  private void validatePolicy(TokenPolicy paramTokenPolicy)
    throws InvalidArgumentException
  {
    boolean debugMode = TokenPolicyHistoryImpl.debugMode;
    String name = paramTokenPolicy.getName();
    if (((!debugMode) && (name == null)) || (name.length() == 0)) {
      throw new InvalidArgumentException(STRINGS[27], STRINGS[32], null);
    }
    if ((!debugMode) && (paramTokenPolicy.getSecurityDomainId() == null)) {
      throw new InvalidArgumentException(STRINGS[29], STRINGS[9], null);
    }
    // at least one character class must be allowed in emergency access codes
    boolean bool = paramTokenPolicy.isCharAllowedInEaCode();
    if (!debugMode) {
      bool = (bool) || (paramTokenPolicy.isNumericsAllowedInEaCode()) || (paramTokenPolicy.isPuncAllowedInEaCode());
    }
    if (!bool)
    {
      StringBuffer localStringBuffer = new StringBuffer(STRINGS[30]);
      localStringBuffer.append(STRINGS[28]);
      localStringBuffer.append(STRINGS[33]);
      traceLog.log(Level.WARN, localStringBuffer.toString());
      throw new InvalidArgumentException(localStringBuffer.toString(), STRINGS[31], null);
    }
  }
  
  private void clearRealmDefault(GUID paramGUID)
    throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ConcurrentUpdateException, DuplicateDataException
  {
    if (paramGUID == null) {
      throw new SystemException(STRINGS[18]);
    }
    TokenPolicy localTokenPolicy;
    try
    {
      localTokenPolicy = this.tokenPolicyAccess.getDefaultPolicyForRealm(paramGUID);
    }
    catch (DataNotFoundException localDataNotFoundException)
    {
      auditLog.logSystemEvent(AMSystemActionKey.LOCATE_REALM_DEFAULT_TOKEN_POLICY, Result.FAIL, AMReasonKey.AM_TOKEN_POLICY_REALM_DEFAULT_NOT_FOUND, paramGUID.toString());
      throw new SystemException(new StringBuilder(STRINGS[19]).append(paramGUID).toString(), localDataNotFoundException);
    }
    if ((TokenPolicyHistoryImpl.debugMode) || (localTokenPolicy != null))
    {
      localTokenPolicy.setRealmDefault(false);
      this.tokenPolicyAccess.update(localTokenPolicy);
    }
    Collection localCollection = this.securityDomainAdministration.getRelations(paramGUID);
    this.authenticationManagerCache.invalidateDomainsTokenPolicyLinkages(localCollection);
  }
  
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
    String str = selector == 0 ? STRINGS[14] : STRINGS[17];
    throw new InvalidArgumentException(new StringBuilder(STRINGS[13]).append(fieldName).append(STRINGS[16]).append(lowerBound).append(STRINGS[12]).append(upperBound).append(STRINGS[15]).toString(), str, new Object[] { new Integer(minLength), new Integer(maxLength) });
  }
  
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
        String str = fieldName.compareTo(STRINGS[11]) == 0 ? STRINGS[52] : STRINGS[55];
        throw new InvalidArgumentException(new StringBuilder(STRINGS[59]).append(fieldName).append(STRINGS[49]).append(upperBound)
          .append(STRINGS[54]).toString(), str, new Object[] { new Integer(alphaCount) });
      }
      if (alphaCount + numCount > upperBound) {
        throw new InvalidArgumentException(new StringBuilder(STRINGS[56]).append(fieldName).append(STRINGS[53]).toString(), STRINGS[57], new Object[] { new Integer(alphaCount), new Integer(numCount) });
      }
      return;
    }
    String str = selector == 0 ? STRINGS[51] : STRINGS[58];
    throw new InvalidArgumentException(new StringBuilder(STRINGS[50]).append(fieldName).append(STRINGS[49]).append(upperBound)
      .append(STRINGS[54]).toString(), str, new Object[] { new Integer(alphaCount) });
  }
  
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
  
  private void validatePinPolicy(TokenPolicy paramTokenPolicy)
    throws InvalidArgumentException
  {
    validateModeRange(paramTokenPolicy.getPinPolicy().getAlphaNumRequirement(), paramTokenPolicy.getFixedPasscodePolicy().getAlphaNumRequirement());
    
    int minLength = paramTokenPolicy.getPinPolicy().getMinLength();
    int maxLength = paramTokenPolicy.getPinPolicy().getMaxLength();
    int alphaCount = paramTokenPolicy.getPinPolicy().getAlphaCharCount();
    int numCount = paramTokenPolicy.getPinPolicy().getNumCharCount();
    
    validateRange(minLength, maxLength, 4, 8, STRINGS[11]);
    validateMinMax(minLength, maxLength, STRINGS[11]);
    validateCombinedRange(alphaCount, numCount, 4, 8, STRINGS[11]);
    
    boolean bool = paramTokenPolicy.isCopyPinFormat();
    if (TokenPolicyHistoryImpl.debugMode)
    {
      numCount = bool ? 1 : 0;
    }
    else
    {
      // the fixed passcode reuses the PIN format, which has been checked above
      if (bool) {
        return;
      }
      minLength = paramTokenPolicy.getFixedPasscodePolicy().getMinLength();
      maxLength = paramTokenPolicy.getFixedPasscodePolicy().getMaxLength();
      alphaCount = paramTokenPolicy.getFixedPasscodePolicy().getMinLength();
      numCount = paramTokenPolicy.getFixedPasscodePolicy().getMaxLength();
    }
    validateRange(minLength, maxLength, 4, 16, STRINGS[10]);
    validateMinMax(minLength, maxLength, STRINGS[10]);
    validateCombinedRange(alphaCount, numCount, 4, 16, STRINGS[10]);
  }
  
  @Override
  public GUID add(TokenPolicy paramTokenPolicy)
    throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException, InvalidRuntimePolicyException
  {
    boolean debugMode = TokenPolicyHistoryImpl.debugMode;
    validatePolicy(paramTokenPolicy);
    
    validatePinPolicy(paramTokenPolicy);
    
    SecurityDomain localSecurityDomain;
    try
    {
      localSecurityDomain = this.securityDomainAdministration.trustedLookup(paramTokenPolicy.getSecurityDomainId());
    }
    catch (DataNotFoundException localDataNotFoundException)
    {
      throw new InvalidArgumentException(localDataNotFoundException.getMessage(), STRINGS[9]);
    }
    try
    {
      enforceAccess(paramTokenPolicy, paramTokenPolicy.getSecurityDomainId(), STRINGS[6]);
    }
    catch (InsufficientPrivilegeException localInsufficientPrivilegeException)
    {
      auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_TOKEN_POLICY_CREATE, Result.FAIL, AMReasonKey.AM_TOKEN_POLICY_INSUFFICIENT_PRIVILEGE, paramTokenPolicy.getSimpleDomainObjectDetails(), null);
      
      throw new InsufficientPrivilegeException(localInsufficientPrivilegeException.getMessage(), STRINGS[1], new Object[] { getPrincipalInSession() });
    }
    boolean bool = localSecurityDomain.isTopLevel();
    if (!debugMode)
    {
      if (!bool) {
        throw new InvalidRuntimePolicyException(STRINGS[8], STRINGS[4]);
      }
      paramTokenPolicy.validateData();
      bool = paramTokenPolicy.isRealmDefault();
    }
    if (bool) {
      try
      {
        clearRealmDefault(paramTokenPolicy.getRealmGuid());
      }
      catch (ConcurrentUpdateException localConcurrentUpdateException)
      {
        throw new ConcurrentUpdateException(localConcurrentUpdateException.getMessage(), STRINGS[2]);
      }
    }
    GUID localGUID;
    try
    {
      paramTokenPolicy.setLastUpdatedBy(getPrincipalInSession());
      paramTokenPolicy.setLastUpdatedOn(new Date(System.currentTimeMillis()));
      
      localGUID = this.tokenPolicyAccess.add(paramTokenPolicy);
    }
    catch (DuplicateDataException localDuplicateDataException)
    {
      throw new DuplicateDataException(localDuplicateDataException.getMessage(), STRINGS[3], STRINGS[5]);
    }
    catch (InvalidArgumentException localInvalidArgumentException)
    {
      throw new InvalidArgumentException(localInvalidArgumentException.getMessage(), STRINGS[7], new Object[] { paramTokenPolicy.getName() });
    }
    auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_TOKEN_POLICY_CREATE, Result.SUCCESS, null, paramTokenPolicy.getSimpleDomainObjectDetails(), null);
    
    return localGUID;
  }
  
  @Override
  public void delete(GUID paramGUID)
    throws InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException, InvalidArgumentException
  {
    boolean debugMode = TokenPolicyHistoryImpl.debugMode;
    TokenPolicy localTokenPolicy;
    try
    {
      localTokenPolicy = this.tokenPolicyAccess.lookup(paramGUID);
    }
    catch (DataNotFoundException localDataNotFoundException)
    {
      throw new DataNotFoundException(localDataNotFoundException.getMessage(), STRINGS[47]);
    }
    try
    {
      enforceAccess(localTokenPolicy, localTokenPolicy.getSecurityDomainId(), STRINGS[20]);
    }
    catch (InsufficientPrivilegeException localInsufficientPrivilegeException)
    {
      auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_TOKEN_POLICY_DELETE, Result.FAIL, AMReasonKey.AM_TOKEN_POLICY_INSUFFICIENT_PRIVILEGE, localTokenPolicy.getSimpleDomainObjectDetails(), null);
      
      throw new InsufficientPrivilegeException(localInsufficientPrivilegeException.getMessage(), STRINGS[1], new Object[] { getPrincipalInSession() });
    }
    if (localTokenPolicy.isRealmDefault()) {
      throw new InvalidArgumentException(STRINGS[61], STRINGS[63]);
    }
    List localList = getPolicySecurityDomainLinkAccess().getSecurityDomainList(paramGUID);
    getPolicySecurityDomainLinkAccess().unLink(paramGUID);
    if (!debugMode)
    {
      if (localList != null)
      {
        Iterator localIterator = localList.iterator();
        while (localIterator.hasNext())
        {
          GUID domainGuid = (GUID)localIterator.next();
          
          this.authenticationManagerCache.invalidateSdPolicyLinkages(domainGuid);
        }
      }
      try
      {
        this.tokenPolicyAccess.delete(localTokenPolicy);
      }
      catch (ObjectInUseException localObjectInUseException)
      {
        throw new ObjectInUseException(localObjectInUseException.getMessage(), STRINGS[62]);
      }
    }
    this.authenticationManagerCache.invalidateRuntimePolicy(paramGUID);
    
    auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_TOKEN_POLICY_DELETE, Result.SUCCESS, null, localTokenPolicy.getSimpleDomainObjectDetails(), null);
  }
  
  @Override
  public void update(TokenPolicy paramTokenPolicy)
    throws InsufficientPrivilegeException, ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, InvalidRuntimePolicyException, InvalidArgumentException
  {
    boolean debugMode = TokenPolicyHistoryImpl.debugMode;
    validatePolicy(paramTokenPolicy);
    
    validatePinPolicy(paramTokenPolicy);
    
    PolicyDataObject existingPolicy;
    try
    {
      existingPolicy = this.tokenPolicyAccess.lookup(paramTokenPolicy.getId());
    }
    catch (DataNotFoundException localDataNotFoundException)
    {
      throw new DataNotFoundException(localDataNotFoundException.getMessage(), STRINGS[47]);
    }
    try
    {
      enforceAccess(paramTokenPolicy, paramTokenPolicy.getSecurityDomainId(), STRINGS[22]);
    }
    catch (InsufficientPrivilegeException localInsufficientPrivilegeException)
    {
      auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_TOKEN_POLICY_UPDATE, Result.FAIL, AMReasonKey.AM_TOKEN_POLICY_INSUFFICIENT_PRIVILEGE, paramTokenPolicy.getSimpleDomainObjectDetails(), null);
      
      throw new InsufficientPrivilegeException(localInsufficientPrivilegeException.getMessage(), STRINGS[1], new Object[] { getPrincipalInSession() });
    }
    SecurityDomain localSecurityDomain;
    try
    {
      localSecurityDomain = this.securityDomainAdministration.trustedLookup(paramTokenPolicy.getSecurityDomainId());
    }
    catch (DataNotFoundException localDataNotFoundException)
    {
      throw new InvalidArgumentException(localDataNotFoundException.getMessage(), STRINGS[9]);
    }
    if (!localSecurityDomain.isTopLevel()) {
      throw new InvalidRuntimePolicyException(STRINGS[8], STRINGS[4]);
    }
    paramTokenPolicy.validateData();
    GUID existingDomainId = existingPolicy.getSecurityDomainId();
    boolean bool;
    if (debugMode)
    {
      bool = existingDomainId.equals(paramTokenPolicy.getSecurityDomainId());
    }
    else
    {
      // a policy cannot be moved to another security domain
      if (((existingDomainId != null) || (paramTokenPolicy.getSecurityDomainId() != null)) && 
        (!existingDomainId.equals(paramTokenPolicy.getSecurityDomainId()))) {
        throw new InvalidArgumentException(STRINGS[46], STRINGS[44]);
      }
      // the current realm default cannot give up its default flag
      if ((existingPolicy.isRealmDefault()) && (!paramTokenPolicy.isRealmDefault())) {
        throw new InvalidArgumentException(STRINGS[45], STRINGS[48]);
      }
      bool = (!existingPolicy.isRealmDefault()) && (paramTokenPolicy.isRealmDefault());
    }
    if (bool) {
      clearRealmDefault(existingPolicy.getSecurityDomainId());
    }
    paramTokenPolicy.setLastUpdatedBy(getPrincipalInSession());
    paramTokenPolicy.setLastUpdatedOn(new Date(System.currentTimeMillis()));
    try
    {
      this.tokenPolicyAccess.update(paramTokenPolicy);
    }
    catch (ConcurrentUpdateException localConcurrentUpdateException)
    {
      throw new ConcurrentUpdateException(localConcurrentUpdateException.getMessage(), STRINGS[2]);
    }
    this.authenticationManagerCache.invalidateRuntimePolicy(paramTokenPolicy.getId());
    
    auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_TOKEN_POLICY_UPDATE, Result.SUCCESS, null, paramTokenPolicy.getSimpleDomainObjectDetails(), null);
    if (debugMode) {
      Token.modeFlag = !Token.modeFlag;
    }
  }
  
  @Override
  public TokenPolicy lookup(GUID paramGUID)
    throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
  {
    boolean debugMode = TokenPolicyHistoryImpl.debugMode;
    if (((!debugMode) && (paramGUID == null)) || (paramGUID.getId() == null)) {
      throw new InvalidArgumentException(STRINGS[60], STRINGS[38]);
    }
    TokenPolicy localTokenPolicy;
    try
    {
      localTokenPolicy = this.tokenPolicyAccess.lookup(paramGUID);
    }
    catch (DataNotFoundException localDataNotFoundException)
    {
      throw new DataNotFoundException(localDataNotFoundException.getMessage(), STRINGS[47]);
    }
    boolean bool = checkAccessForPolicyLookup(localTokenPolicy.getRealmGuid());
    if (!debugMode)
    {
      if (bool) {
        return localTokenPolicy;
      }
      auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_TOKEN_POLICY_READ, Result.FAIL, AMReasonKey.AM_TOKEN_POLICY_INSUFFICIENT_PRIVILEGE, localTokenPolicy.getSimpleDomainObjectDetails(), null);
    }
    throw new InsufficientPrivilegeException(STRINGS[1]);
  }
  
  @Override
  public TokenPolicy lookupProxy(GUID paramGUID)
    throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
  {
    return lookup(paramGUID);
  }
  
  @Override
  public TokenPolicy[] search(GUID paramGUID, Filter paramFilter, int maxResults)
    throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
  {
    boolean debugMode = TokenPolicyHistoryImpl.debugMode;
    if (paramFilter == null) {
      throw new InvalidArgumentException(STRINGS[37], STRINGS[36]);
    }
    if (((!debugMode) && (paramGUID == null)) || (paramGUID.getId() == null)) {
      throw new InvalidArgumentException(STRINGS[35], STRINGS[38]);
    }
    try
    {
      this.securityDomainAdministration.trustedLookup(paramGUID);
    }
    catch (DataNotFoundException localDataNotFoundException)
    {
      throw new InvalidArgumentException(localDataNotFoundException.getMessage(), STRINGS[9]);
    }
    hasAccess(paramGUID, STRINGS[21]);
    
    Collection localCollection = this.tokenPolicyAccess.search(paramGUID, paramFilter, maxResults);
    if (localCollection == null) {
      return null;
    }
    int count;
    if (debugMode) {
      count = maxResults;
    } else {
      count = (maxResults > 0) && (localCollection.size() > maxResults) ? maxResults : localCollection.size();
    }
    TokenPolicy[] arrayOfTokenPolicy = new TokenPolicy[count];
    Iterator localIterator = localCollection.iterator();
    for (int index = 0; index < count; index++) {
      arrayOfTokenPolicy[index] = ((TokenPolicy)localIterator.next());
    }
    if (debugMode) {
      arrayOfTokenPolicy[count] = ((TokenPolicy)localIterator.next());
    }
    return arrayOfTokenPolicy;
  }
  
  @Override
  protected String getAdminResource()
  {
    return null;
  }
  
  @Override
  protected AuditLog getAuditLogger()
  {
    return auditLog;
  }
  
  private static char[] prepareString(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    if (arrayOfChar.length < 2) {
      arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 0x34));
    }
    return arrayOfChar;
  }
  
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
