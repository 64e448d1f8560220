package com.rsa.ims.session;

import com.rsa.common.GUID;
import com.rsa.ims.common.IMSGUID;

/**
 * This interface represents session parameters are are propagated as content
 * across a cluster. Typical parameters definetly include active resource and
 * other constraints placed upon resource utilisation by concurrent user
 * sessions.
 * 
 * @published 
 */
public interface SessionConfig
{
	
	/**
	 * Values accepted by setSingleUserSessionControl. PREVAILS lets the new session win, DENIED
	 * refuses it, CHOICE leaves the choice to the implementor; zero is treated as no value set,
	 * since omitted or zero properties go unused.
	 */
	public static final int NEW_USER_SESSION_UNLIMITED = 0;
	public static final int NEW_USER_SESSION_PREVAILS = 1;
	public static final int NEW_USER_SESSION_DENIED = 2;
	public static final int NEW_USER_SESSION_CHOICE = 3;	

	/**
	 * Maximum sessions to make cache space for a single VFM instance.  Some reserve
	 * is assumed for objects requiring caching that are not sessions.  Not every
	 * IMS session translates into some form of execution context.  Session count can
	 * be set to -1. If displayed as "no limit" then the session count is to be set at
	 * max cached sessions provision, but effectively all sessions are unlimited.
	 * 
	 * @param maximumSessionsCached is the value of maximum sessions to be allowed in memory.
	 *  
	 */
	public void setMaximumSessionsCached(int maximumSessionsCached);
	
	/**
	 * Get value for maximum sessions cached in cache space for a single VFM instance
	 * 
	 * @return value for maximum sessions cached in cache space for a single VFM instance
	 * 	       or IMSResource.UNLIMITED if maximum sessions set to infinity.
	 * 
	 */
	public int getMaximumSessionsCached();
	
	/**
	 * Configure an inter service resource cost that contributes to the API time out
	 * being asymptotically approached.  This makes it less likely that a new user session
	 * can grow to an active size reached that allocated resources to started up condition.
	 * If value is set to null then no cost is applied.  A concurrency limit with unlimited
	 * resources overrides this setting.
	 * 
	 * @param apiTimeoutRef 
	 */
	public void setCommandApiTimeoutRef(GUID apiTimeoutRef);
	
	/**
	 * Get unique id identifying inter service resource cost that contributes to API
	 * timeout resources assymetrically approached.
	 * 
	 * @return  Unique id identifying inter service resource cost.
	 *  
	 */
	public GUID getCommandApiTimeoutRef();
	
	/**
	 * The concurrent user session limit sets the number of same user sessions that are
	 * permitted to be concurrently active as detected by calls made against a shared
	 * session manager.  This limit can not be circumvented by circling through various
	 * server instance caches since clustered services should be being managed by a
	 * common peer synchronisation method.  New user session detection is immediate over
	 * the synchronisation interface once a user is authenticated.
	 * 
	 *  
	 * @param concUserSessionLimit sets the nmber of same user sessions that are
	 * 		  concurrently active allowed.
	 */
	public void setConcurrentUserSessionLimit(int concUserSessionLimit);
	
	/**
	 * Returns the concurrent user session limit sets that describes number of same user sessions
	 * that are permitted to be concurrently active.
	 * 
	 *  
	 * @return concurrent user session limit.
	 * 
	 */
	public int getConcurrentUserSessionLimit();
	
	/**
	 * Sets GUID of created IMSSessionConfig or IMSVFMSessionConfig.  All configurations 
	 * have their own unique instance and are not to be reused with multiple objects.
	 * 
	 * @param ref for session manager configuration artifact.
	 *  
	 */
	public void setGuid(GUID ref);
	
	/**
	 * Gets GUID of created IMSSessionConfig or IMSVFMSessionConfig.
	 * 
	 * @return IMSGUD for session manager config.
	 * 
	 */
	public GUID getGuid();
		
	/**
	 * @deprecated Use SessionConfig.      
	 * 
	 * 
	 * @param resourceClasses sets Allowable resource classes associated with a user session.
	 */
	@Deprecated
	public void setResourceClasses(ResourceClassConfig[] resourceClasses);
	
	/**
	 * Gets list of Allowable resource classes(to be selected from when a new user session
	 * is created) available when creating a session for a user.
	 * 
	 * @deprecated Use SessionConfig.   
	 * 
	 * @return List of Allowable resource classes. 
	 */
	@Deprecated
	public ResourceClassConfig[] getResourceClasses();
	
	/**
	 * The single user session control sets the type of control applied when a
	 * new session is detected.  This is applied by IMS or VFM server instances 
	 * that are peer synchronised.
	 * 
	 * @param singleUserSessionControl sets control applied when a
	 * 								   new session is detected.
	 */
	public void setSingleUserSessionControl(int singleUserSessionControl);
	
	/**
	 * Returns the single user session control sets that sets the type of control applied when; 
	 * new session is detected.
	 * 
	 *  
	 * @return new user session control.
	 * 
	 */
	public int getSingleUserSessionControl();
	
	/**
	 * The consumer defined always_use_default_lifetime resource class
	 */
  public static final GUID ALWAYS_USE_DEFAULT_LIFETIME = new IMSGUID("Always Use Default Lifetime"); //$NON-NLS-1$
  /**
   * Typed string form of ALWAYS_USE_DEFAULT_LIFETIME, the IMSGUID name with an "ims." prefix. For
   * example "Always Use Default Lifetime" becomes "ims.Always Use Default Lifetime". Keep both
   * constants in step, since one is passed where a typed guid string is expected and the other
   * where a GUID is.
   */
  public static final String ALWAYS_USE_DEFAULT_LIFETIME_TYPED_GUID = "ims.Always Use Default Lifetime"; //$NON-NLS-1$

}
