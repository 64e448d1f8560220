/*
 * Decides whether this server is the primary site from the application.command_server_mask setting
 * and keeps that value in the application cache. The init method publishes the bean as a static
 * instance, so isPrimarySite works only after init has run. When the cache needs a refresh,
 * isPrimary reads the application configuration as the system subject through getAppConfigData and
 * stores the mask.
 */
package com.rsa.ims.common.replication;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.SystemException;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.Map;

public class Util
{
	private IMSCacheManager applicationCache;
	private com.rsa.ims.logging.auditsys.AuditLog auditLog = AuditLogFactory.getLog(Util.class);	
	private static String COMMAND_SERVER_MASK = "application.command_server_mask";
	private static Util instance = null;
	
	private ConfigurationService configService = null;
	
	public void setApplicationCache(IMSCacheManager applicationCache)
	{
		this.applicationCache = applicationCache;
	}
	
	public void setConfigService(ConfigurationService configService)
	{
		this.configService = configService;
	}
	
	/**
	 * Initialize the singleton on the object creation.
	 */
	public void init()
	{
		instance = this;
	}
	
	/**
	 * Static wrapper around the non-static isPrimary for utility purpose.
	 * @return true if this instance is the primary site.
	 */
	public static boolean isPrimarySite() {
		return instance.isPrimary();
	}
	
	/**
	 * Determine if this instance is the primary site.
	 * @return true if this instance is the primary site.
	 */
	public boolean isPrimary() {
		
		// The result is true when the mask is absent or 0 and false for any other value, such as
		// 4.
		Integer primaryIndicator = new Integer(0);
		
		try {
			// A refresh exception means the entry must be reloaded. The finally block calls
			// cancelUpdate whenever no value was put, including when the configuration read
			// throws.
			primaryIndicator = (Integer)applicationCache.get(COMMAND_SERVER_MASK);
		} catch (IMSCacheEntryNeedsRefreshException ce) {
			boolean needsUpdate = true;
			try {
				Map appConfig = getAppConfigData();
				primaryIndicator = (appConfig == null ? null : (Integer)appConfig.get(COMMAND_SERVER_MASK));
				
				if(null != primaryIndicator) {
					applicationCache.put(COMMAND_SERVER_MASK, primaryIndicator);
					needsUpdate = false;
				}
			} finally {
				if(needsUpdate) {
					applicationCache.cancelUpdate(COMMAND_SERVER_MASK);
				}
			}
		}
		
		// An unset mask is treated as the primary site
		return (primaryIndicator == null || primaryIndicator.intValue() == 0);
	}
	
	private Map<String, Object> getAppConfigData() {
		Object result = null;
		try
		{
			// Runs the configuration read under the system subject. A missing configuration yields
			// null, which isPrimary treats as primary; any other failure is audit-logged and
			// rethrown as SystemException.
			result = SecurityContext.doAs
	    	(SecurityContext.getSystemSubject(),
			    new PrivilegedExceptionAction<Map<String, Object>>()
			    {
			        public Map<String, Object> run() throws Exception 
			        {
			        	return configService.getConfiguration(configService.getHomeInstanceID().getId(), "application");
			        }
			    }
	    	);
		}
		catch (DataNotFoundException e)
		{
			result = null;
		}
		catch (Exception e)
		{
			auditLog.logSystemEvent(SystemActionKey.CONF_READ, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
			throw new SystemException(e);
		}
		
		return ((Map<String, Object>) result);
	}
}
