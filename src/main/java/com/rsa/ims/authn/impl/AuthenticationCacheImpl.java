package com.rsa.ims.authn.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.authn.AuthenticationCache;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationMethod;
import com.rsa.ims.authn.policy.AuthenticationMethodBucket;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.authn.policy.PolicyLocator;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;
import com.rsa.ims.authn.policy.RuntimeEmergencyAuthenticationPolicy;
import com.rsa.ims.authn.policy.RuntimeLockoutPolicy;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;
import com.rsa.ims.authn.impl.policy.RuntimePolicyBase;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Central location for processing a cache for the Authentication runtime
 */
public final class AuthenticationCacheImpl implements AuthenticationCache {
  //location of the Logger for this class
  private static final TraceLog DEBUG_LOG = TraceLog.getTraceLogger(AuthenticationCacheImpl.class);
  
  //Corresponds to the number of bits in a long
  private static final int MAX_METHODS = 64;

  //Positional index table for loaded authentication method implementations. Maps authentication
  //method name _to_ bit index
  private Map<String,Integer> authenticationMethodIndexTable = null;
  
  //map of user friendly authn method names to the authn method name
  private Map<String,String> friendlyNameToAuthenticationMethodTable = null;
  
  //A second positional index table that does the reverse lookup. That is a use this to convert
  //a bit from an AuthenticationMethodBucket to common Guid for AuthenticationMethods.
  private String[] componentIdArray = null;
  
  /**
   * Group name passed with every put, so all authentication config entries fall in one cache
   * group.
   */
  static final String AUTHN_CACHE_GROUP = "~~AuthenticationConfigObjects~~";
  
  /**
   * One shared array is passed to every put, so every entry carries the same single group, and no
   * caller may modify it.
   */
  static final String[] AUTHN_CACHE_GROUP_ARRAY = new String[] { AUTHN_CACHE_GROUP };
  
  /**
   * Appended to a security domain key to store that domain's link to a policy guid rather than the
   * policy itself.
   */
  static final String LCK_POLICY_KEY_SUFFIX = ".LockoutPolicy";
  /**
   * With domain guid string G the link keys are G.LockoutPolicy, G.EmergencyPolicy,
   * G.PasswordPolicy and G.AuthenticationPolicy; the suffix keeps each link apart from the
   * bare-guid key that holds a policy itself.
   */
  static final String EMERGENCY_POLICY_KEY_SUFFIX = ".EmergencyPolicy";
  static final String PWD_POLICY_KEY_SUFFIX = ".PasswordPolicy";
  static final String AUTHN_POLICY_KEY_SUFFIX = ".AuthenticationPolicy";
  
  ///////////////////////////////////////////////////////////////////////////////////////////////
  //
  // Injected Attributes and Dependencies
  //
  ///////////////////////////////////////////////////////////////////////////////////////////////
  private IMSCacheManager configCache;
  /**
   * Raw map filled by the typed setter; getAuthenticationMethod casts each value back to
   * AuthenticationMethod. It is null until the setter runs.
   */
  private Map authenticationMethods = null;
  private AuthenticatorAdministration authenticatorAdministration;
  private PolicyLocator passwordPolicyLocator;
  private PolicyLocator lockoutPolicyLocator;
  private PolicyLocator emergencyAuthenticationPolicyLocator;
  private PolicyLocator authenticationPolicyLocator;
  
  /**
   * Performs processing once all necesssary depenedencies are injected releasing. Should be 
   * initialized during server startup and before the server begins to accept requests. 
   */
  public void init () {
    // Both tables come from the same authenticator list; this must run once before any index or
    // name lookup, which otherwise fails on a null map.
    initCacheForAuthenticationMethodIds();
    // Each table fetches the authenticator list on its own, so the two tables come from separate
    // calls to trustedGetAuthenticators.
    mapFriendlyNamesToAuthenticationMethods();
  }

  /**
   * Looks up a runtime authentication policy by the associated components guid
   *
   * @param  guid globally unique id of the target component
   * @return RuntimeAuthenticationPolicy
   * @throws AuthenticationException
   */
  public RuntimeAuthenticationPolicy locateAuthenticationPolicy(GUID guid) 
    throws AuthenticationException {
    // All policy kinds share one cache keyed by the bare guid string, so this cast holds only if
    // the guid names a policy of this kind; otherwise it throws ClassCastException.
    return (RuntimeAuthenticationPolicy) locateRuntimePolicy(guid, authenticationPolicyLocator);
  }
  
  /**
   * Looks up a runtime password policy by the associated components guid
   *
   * @param  guid globally unique id of the target component
   * @return RuntimePasswordPolicy
   * @throws AuthenticationException
   */
  public RuntimePasswordPolicy locatePasswordPolicy(GUID guid)
      throws AuthenticationException {
    return (RuntimePasswordPolicy) locateRuntimePolicy(guid, passwordPolicyLocator);
  }
  
  /**
   * Looks up a runtime lockout policy by the associated components guid
   *
   * @param  guid globally unique id of the target component
   * @return RuntimeLockoutPolicy
   * @throws AuthenticationException
   */
  public RuntimeLockoutPolicy locateLockoutPolicy(GUID guid)
      throws AuthenticationException {
    return (RuntimeLockoutPolicy) locateRuntimePolicy(guid, lockoutPolicyLocator);
  }
  
  /**
   * Looks up a runtime emergency authentication policy by the associated components guid
   *
   * @param  guid globally unique id of the target component
   * @return RuntimeEmergencyAuthenticationPolicy
   * @throws AuthenticationException
   */
  public RuntimeEmergencyAuthenticationPolicy locateEmergencyAuthenticationPolicy(GUID guid)
      throws AuthenticationException {
    return (RuntimeEmergencyAuthenticationPolicy) 
      locateRuntimePolicy(guid, emergencyAuthenticationPolicyLocator);
  }

  /**
   * Looks up a runtime policy by the associated components guid
   *
   * @param  guid globally unique id of the target component
   * @return RuntimePolicyBase
   * @throws AuthenticationException
   */
  private RuntimePolicyBase locateRuntimePolicy(GUID guid, PolicyLocator locator) 
      throws AuthenticationException {
    // Stays null if the cache returns null without throwing; no refresh is tried in that case.
    RuntimePolicyBase  runtimePolicy = null;
    
    // First try to extract the attribute from the cache by key.
    String key = guid.toString();
    // The cache holds policies keyed by the component guid string.
    try {
        runtimePolicy =  (RuntimePolicyBase) configCache.get(key);
    }
    catch (IMSCacheEntryNeedsRefreshException e) {
      if (DEBUG_LOG.isEnabled(Level.VERBOSE)) {
        DEBUG_LOG.log(Level.VERBOSE, "Unable to locate policy by guid in cache, attempting to refresh cache");
      }
      
      // Stays true unless the refresh and the put both succeed, so the finally block releases the
      // pending entry on every failure path.
      boolean cancelUpdate = true;

      // We will have to look for the policy object.
      try {
        // The refresh-needed exception marks the entry as being refreshed by this caller; it must
        // end in either put or cancelUpdate.
        runtimePolicy = (RuntimePolicyBase) locator.refreshRuntimePolicy(guid);
        configCache.put(key, runtimePolicy, AUTHN_CACHE_GROUP_ARRAY);
        cancelUpdate = false;
      }
      catch (InvalidRuntimePolicyException e1) {
        if (DEBUG_LOG.isEnabled(Level.INFO)) {
          DEBUG_LOG.log(Level.INFO,  "Failed to build runtime policy", e1);
        }
        
        AuthenticationException ae =
              new AuthenticationException("Unable to load policy into cache");
        // The policy exception is wrapped so callers only need to handle AuthenticationException,
        // with the original kept as the cause.
        ae.initCause(e1);
        
        throw ae;
      }
      catch (AuthenticationException e1) {
        if (DEBUG_LOG.isEnabled(Level.INFO)) {
          DEBUG_LOG.log(Level.INFO,  "Failed to look up policy by guid", e1);
        }
        
        // Rethrown unchanged; the finally block still cancels the pending entry before the
        // exception leaves.
        throw e1;
      }
      finally {
        // Also reached by unchecked exceptions, such as a failed cast of the refreshed policy,
        // which skip both catch blocks.
        if (cancelUpdate)
        {
          // Without this, an entry left pending after a failed load would keep other callers
          // waiting on it.
          configCache.cancelUpdate(key);
        }
      }
    }
    
    // On a cache hit this is the cached object; after a refresh it is the object just put.
    return runtimePolicy;
  }
  
  /**
   * Looks up a runtime policy by the associated security domain's guid
   *
   * @param  guid globally unique id of the target security domain
   * @return RuntimePolicyBase
   * @throws AuthenticationException
   */
  private RuntimePolicyBase locatePolicyForSecurityDomain(GUID guid, PolicyLocator locator, String suffix)
      throws AuthenticationException {
    RuntimePolicyBase  runtimePolicy = null;
    
    // First try to extract the attribute from the cache by key.
    String key = guid.toString() + suffix;
    // Two-step lookup: the domain key (guid plus suffix) maps to a policy guid, and that guid is
    // then resolved through locateRuntimePolicy, which has its own cache entry. Flushing the link
    // and flushing the policy are therefore separate operations.
    try {
    	// Link entries hold a GUID, stored by the put below, never a policy object.
    	GUID lnkGuid = (GUID) configCache.get(key);
        // An exception from this inner lookup is a refresh signal for the policy entry, not the
        // link. That case is caught and handled by locateRuntimePolicy itself, so control does not
        // reach the catch below.
        runtimePolicy = locateRuntimePolicy(lnkGuid, locator);
    }
    catch (IMSCacheEntryNeedsRefreshException e) {
      if (DEBUG_LOG.isEnabled(Level.VERBOSE)) {
        DEBUG_LOG.log(Level.VERBOSE, "Unable to locate policy by security domain in cache, attempting to refresh cache");
      }
      
      // Same pending-entry rule as in locateRuntimePolicy, but for the link key: cleared only once
      // the policy guid has been stored.
      boolean cancelUpdate = true;

      // We will have to look for the policy object.
      try {
        // This path returns the freshly built policy directly; the next call for the domain
        // resolves it through the link and locateRuntimePolicy, which keeps its own entry.
        runtimePolicy = (RuntimePolicyBase) locator.refreshPolicyBySecurityDomain(guid);
        // Only the policy guid is stored under the domain key; the freshly built policy object
        // itself is not put into the cache here.
        configCache.put(key, runtimePolicy.getGuid(), AUTHN_CACHE_GROUP_ARRAY);
        cancelUpdate = false;
      }
      catch (InvalidRuntimePolicyException e1) {
        if (DEBUG_LOG.isEnabled(Level.INFO)) {
          DEBUG_LOG.log(Level.INFO,  "Failed to build runtime policy", e1);
        }
        
        AuthenticationException ae =
              new AuthenticationException("Unable to load policy into cache");
        ae.initCause(e1);
        
        throw ae;
      }
      catch (AuthenticationException e1) {
        if (DEBUG_LOG.isEnabled(Level.INFO)) {
          DEBUG_LOG.log(Level.INFO,  "Failed to look up policy by security domain", e1);
        }
        
        throw e1;
      }
      finally {
        if (cancelUpdate)
        {
          configCache.cancelUpdate(key);
        }
      }
    }
    
    return runtimePolicy;
  }
  
  
  /**
   * Removes a policy from the cache
   */
  public void invalidateRuntimePolicy(GUID guid){
    // Flushes only the bare-guid policy entry; domain links that name this guid are left in place.
    configCache.flushEntry(guid.toString());
  }

  
  /**
   * Removes all lockout policy links to the security domains in the given collection
   */
  public void invalidateDomainsLockoutPolicyLinkages(Collection securityDomainNames){
      // Only lockout links are flushed; the listed domains' other link kinds stay cached. An empty
      // collection flushes nothing.
      for(Iterator it = securityDomainNames.iterator();it.hasNext();){
          // Builds the key from each collection element's string form, so callers must pass values
          // matching the string form of the guid used when the link was cached.
          String key = it.next() + LCK_POLICY_KEY_SUFFIX;
          configCache.flushEntry(key);
      }
  }
  
  /**
   * Removes all emergency authentication policy links to the security domains in the given collection
   */
  public void invalidateDomainsEmergencyAuthenticationPolicyLinkages(Collection securityDomainNames){
      for(Iterator it = securityDomainNames.iterator();it.hasNext();){
          String key = it.next() + EMERGENCY_POLICY_KEY_SUFFIX;
          configCache.flushEntry(key);
      }
  }
  
  /**
   * Removes all password policy links to the security domains in the given collection
   */
  public void invalidateDomainsPasswordPolicyLinkages(Collection securityDomainNames){
      for(Iterator it = securityDomainNames.iterator();it.hasNext();){
          String key = it.next() + PWD_POLICY_KEY_SUFFIX;
          configCache.flushEntry(key);
      }
  }
  
  /**
   * Removes all policy links to the given security domain
   */
  public void invalidateSdPolicyLinkages(GUID securityDomainGuid){
      // Flushes all four link kinds for one domain; the policies they point to stay cached under
      // their own guids.
      String key = securityDomainGuid.toString() + LCK_POLICY_KEY_SUFFIX;
      configCache.flushEntry(key);
      key = securityDomainGuid.toString() + EMERGENCY_POLICY_KEY_SUFFIX;
      configCache.flushEntry(key);
      key = securityDomainGuid.toString() + PWD_POLICY_KEY_SUFFIX;
      configCache.flushEntry(key);
      key = securityDomainGuid.toString() + AUTHN_POLICY_KEY_SUFFIX;
      configCache.flushEntry(key);
  }

  
  /**
   * Removes a policy from the cache
   *
   * @param  guid globally unique id of the target component
   */
  public void removeRuntimePolicy(GUID guid) {
    // Same effect as invalidateRuntimePolicy: one flush of the bare-guid entry, with domain links
    // left in place.
    configCache.flushEntry(guid.toString());
  }
  
  /**
   * Looks up a runtime password policy by the associated components guid
   *
   * @param  guid globally unique id of the target security domain
   * @return RuntimePasswordPolicy
   * @throws AuthenticationException
   */
  public RuntimePasswordPolicy locatePasswordPolicyBySecurityDomain(GUID guid)
    throws AuthenticationException {
    return (RuntimePasswordPolicy) locatePolicyForSecurityDomain(guid, passwordPolicyLocator, PWD_POLICY_KEY_SUFFIX);
  }
  
  /**
   * Looks up a runtime emergency authentication policy by the associated components guid
   *
   * @param  guid globally unique id of the target component
   * @return RuntimeEmergencyAuthenticationPolicy
   * @throws AuthenticationException
   */
  public RuntimeEmergencyAuthenticationPolicy locateEmergencyAuthenticationPolicyBySecurityDomain(GUID guid)
    throws AuthenticationException {
    return (RuntimeEmergencyAuthenticationPolicy) 
      locatePolicyForSecurityDomain(guid, emergencyAuthenticationPolicyLocator, EMERGENCY_POLICY_KEY_SUFFIX);
  }

  /**
   * Looks up a runtime authentication policy by the associated security domain guid
   *
   * @param  guid globally unique id of the target security domain
   * @return RuntimeAuthenticationPolicy
   * @throws AuthenticationException
   */
  public RuntimeAuthenticationPolicy locateAuthenticationPolicyBySecurityDomain(GUID guid)
    throws AuthenticationException {
    return (RuntimeAuthenticationPolicy) locatePolicyForSecurityDomain(guid, authenticationPolicyLocator, AUTHN_POLICY_KEY_SUFFIX);
  }

  /**
   * Looks up a runtime lockout policy by the associated components guid
   *
   * @param  guid globally unique id of the target component
   * @return RuntimeLockoutPolicy
   * @throws AuthenticationException
   */
  public RuntimeLockoutPolicy locateLockoutPolicyBySecurityDomain(GUID guid)
    throws AuthenticationException {
    return (RuntimeLockoutPolicy) locatePolicyForSecurityDomain(guid, lockoutPolicyLocator, LCK_POLICY_KEY_SUFFIX);
  }
  
  /**
   * Looks up all the authentication methods implementations and initializes the positional
   * index tables. Positional index is zero based, eg, 0-XX.
   */
  private void initCacheForAuthenticationMethodIds() {
    Collection authenticators = authenticatorAdministration.trustedGetAuthenticators();
    
    //set up the Map and arrays
    authenticationMethodIndexTable = new HashMap<String,Integer>(authenticators.size());
    // Always 64 slots, one per bit of a long-based bucket. An authenticator index outside 0 to 63
    // throws ArrayIndexOutOfBoundsException here, and two authenticators with the same index
    // overwrite each other's slot.
    componentIdArray = new String[MAX_METHODS];
    
    //iterate through all of the authenticators and add them to the index Map
    for(Iterator<Authenticator> i = authenticators.iterator(); i.hasNext(); ) {
      Authenticator authenticator = i.next();
      // Duplicate component names keep the last authenticator seen.
      authenticationMethodIndexTable.put(authenticator.getComponentName(), new Integer(authenticator.getIndex()));
      componentIdArray[authenticator.getIndex()] = authenticator.getComponentName();
    }
  }
  
  /**
   * Stores a map where key is an authentication method friendly name and value 
   * is the authn method name. This is the full string name not the extensionId.
   */
  private void mapFriendlyNamesToAuthenticationMethods() {
    //get a collection of all of the authenticators
    Collection authenticators = authenticatorAdministration.trustedGetAuthenticators();
    
    //set up the Map
    friendlyNameToAuthenticationMethodTable = new HashMap<String,String>(authenticators.size());
    
    //iterate through all of the authenticators and add them to the index Map
    for(Iterator<Authenticator> i = authenticators.iterator(); i.hasNext(); ) {
      Authenticator authenticator = i.next();
      // Keyed by the friendly method name; duplicate friendly names keep the last component name
      // seen.
      friendlyNameToAuthenticationMethodTable.put(authenticator.getMethodName(),
                                                  authenticator.getComponentName());
    }
  }


  /**
   * Returns the matching authentication method for the method name specified
   * 
   * @param   methodName name of authentication method to find
   * @throws  AuthenticationException if the method cannot located in the cache
   */
  public AuthenticationMethod getAuthenticationMethod(String methodName) throws AuthenticationException {
    AuthenticationMethod method = 
      (AuthenticationMethod)authenticationMethods.get(methodName);
    
    if (method == null) {
      if (DEBUG_LOG.isEnabled(Level.INFO)) {
        DEBUG_LOG.log(Level.INFO, "Cannot locate target authentication method with name: " + methodName);
      }
      
      // Unknown names are an error rather than a null result, so callers never receive a missing
      // method.
      throw new AuthenticationException("Cannot locate target authentication method with name: " + methodName);
    }
    
    return method;
  }
  
  /**
   * Maps the user friendly auhentication method name to an actual authn method name.
   * 
   * @param   methodName user friendly name to lookup
   * @throws  AuthenticationException if the user friendly name cannot be mapped to an authn method name
   */
  public String getMappedAuthenticationMethodName(String methodName) throws AuthenticationException {

    String mappedName = friendlyNameToAuthenticationMethodTable.get(methodName);
    
    if (mappedName == null) {
      if (DEBUG_LOG.isEnabled(Level.INFO)) {
        DEBUG_LOG.log(Level.INFO, "Cannot map the user friendly method name to an " +
          "actual authentication method name: " + methodName);
      }
      
      throw new AuthenticationException("Cannot map the user friendly method name to an " +
        "actual authentication method name: " + methodName);
    }
    
    return mappedName;
  }

  /**
   * Maps authentication method indexes, as given by lookupAuthenticationMethodIndex, to the
   * authentication method names, in the same order.
   *
   * @param   indices positional indexes of authentication methods
   * @throws  AuthenticationException if an index has no authentication method
   */
  public String[] getMappedAuthenticationMethodNames(int[] indices) throws AuthenticationException {
    String[] names = new String[indices.length];
    for (int i = 0; i < indices.length; i++) {
      // One output slot per requested index, in the same order. The first index outside 0 to 63,
      // or with no authenticator, aborts the whole call: for example {2, 64} throws on 64 even
      // when index 2 is loaded.
      String name = (indices[i] >= 0 && indices[i] < componentIdArray.length) ? componentIdArray[indices[i]] : null;
      if (name == null) {
        throw new AuthenticationException("Cannot locate authentication method with index: " + indices[i]);
      }
      names[i] = name;
    }
    return names;
  }

  /**
   * Maps an authentication method name to its user friendly name.
   *
   * @param   methodId authentication method name to lookup
   * @throws  AuthenticationException if no user friendly name maps to the authn method name
   */
  public String getUserFriendlyName(String methodId) throws AuthenticationException {
    // Linear scan of all entries. If several friendly names map to the same method name, which one
    // is returned depends on HashMap iteration order.
    for (Map.Entry<String, String> entry : friendlyNameToAuthenticationMethodTable.entrySet()) {
      if (entry.getValue().equals(methodId)) {
        return entry.getKey();
      }
    }
    throw new AuthenticationException("Cannot map the authentication method name to a " +
      "user friendly method name: " + methodId);
  }

  /**
   * Maps authentication method names to their user friendly names, one for one.
   *
   * @param   methodIDs authentication method names to lookup
   * @throws  AuthenticationException if a name cannot be mapped
   */
  public String[] getUserFriendlyNames(String[] methodIDs) throws AuthenticationException {
    String[] names = new String[methodIDs.length];
    for (int i = 0; i < methodIDs.length; i++) {
      // The first name that cannot be mapped aborts the call; no partial array is returned.
      names[i] = getUserFriendlyName(methodIDs[i]);
    }
    return names;
  }

  /**
   * Returns the matching authenticator (authn method db mapping) for the method name specified
   * 
   * @param   methodName name of authentication method to find
   * @throws  AuthenticationException if the method cannot located in the cache
   */
  public Authenticator getAuthenticator(String methodName) throws AuthenticationException {
    Authenticator authenticator = null;
    
    try {
      authenticator = authenticatorAdministration.trustedGetAuthenticator(methodName);
    }
    catch (DataNotFoundException dnfe) {
      if (DEBUG_LOG.isEnabled(Level.INFO)) {
        DEBUG_LOG.log(Level.INFO, "Cannot locate authenticator with component namename: " + methodName);
      }
      
      // The DataNotFoundException is not attached as the cause here, unlike the wrapped
      // policy-load failures.
      throw new AuthenticationException("Cannot locate authenticator with component namename: " + methodName);
    }
    
    return authenticator;
  }
  
  /**
   * Returns the index of an authenticaiton method based on its component id string
   * 
   * @param componentId corresponds to authn_extensions_method_id
   * @return Integer representing the index of the componentId
   */
  public int lookupAuthenticationMethodIndex(String componentId) {  
    Integer index = authenticationMethodIndexTable.get(componentId);
    
    if(index == null) {
      if (DEBUG_LOG.isEnabled(Level.INFO)) {
        DEBUG_LOG.log(Level.INFO, "cannot locate index for authentication method component id: " + componentId);
      }
      
      // Unlike the other lookups this throws an unchecked exception, since an unknown component id
      // here is a caller error.
      throw new IllegalArgumentException("cannot locate index for authentication method component id: " + componentId);
    }
    
    return index.intValue();
  }
  
  /**
   * Returns an array of strings that canonically represent the autentication method com id. This
   * can be useful for a number of things like checking if this authentication method has been
   * satisifed or what components this authn method applies to.
   *   
   * @param  bucket The AuthenticationMethodBucket to convert
   * @return String[] array of strings that are com ids
   */
  public String[] convertBucketToComponentIdArray(AuthenticationMethodBucket bucket) {
    
    if (bucket == null) {
      if (DEBUG_LOG.isEnabled(Level.INFO)) {
        DEBUG_LOG.log(Level.INFO, "bucket argument cannot be null");
      }
      
      throw new IllegalArgumentException("bucket argument cannot be null");
    }
    
    //get the set bits of this bucket
    int[] items = bucket.getItems();
    
    // Output has one entry per set bit, in the order getItems returns them. A bit with no
    // registered authenticator yields a null entry, for example items {0, 5} with only index 0
    // loaded gives {name0, null}.
    String[] components = new String[items.length];
    
    for(int i=0; i < items.length; i++) {
      // Unlike getMappedAuthenticationMethodNames, no range check is made here: an item outside 0
      // to 63 throws ArrayIndexOutOfBoundsException.
      components[i] = componentIdArray[items[i]];
    }
    
    return components;
  }

  /**
   * Injection setters that store each reference as given. init needs only the authenticator
   * administration; the lookups also need the cache, the locators and the method map.
   */
  public void setConfigCache(IMSCacheManager configCache) {
    this.configCache = configCache;
  }

  public void setAuthenticationMethods(Map<String, AuthenticationMethod> authenticationMethods) {
    this.authenticationMethods = authenticationMethods;
  }

  public void setAuthenticatorAdministration(AuthenticatorAdministration authenticatorAdministration) {
    this.authenticatorAdministration = authenticatorAdministration;
  }

  public void setAuthenticationPolicyLocator(PolicyLocator authenticationPolicyLocator) {
    this.authenticationPolicyLocator = authenticationPolicyLocator;
  }

  public void setLockoutPolicyLocator(PolicyLocator lockoutPolicyLocator) {
    this.lockoutPolicyLocator = lockoutPolicyLocator;
  }

  public void setEmergencyAuthenticationPolicyLocator(PolicyLocator emergencyAuthenticationPolicyLocator) {
    this.emergencyAuthenticationPolicyLocator = emergencyAuthenticationPolicyLocator;
  }

  public void setPasswordPolicyLocator(PolicyLocator passwordPolicyLocator) {
    this.passwordPolicyLocator = passwordPolicyLocator;
  }
}
