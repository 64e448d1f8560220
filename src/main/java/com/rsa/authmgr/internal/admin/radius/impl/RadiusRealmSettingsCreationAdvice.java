/*
 * Runs after an advised method returns a realm GUID, fetches the RadiusPolicyAdministration bean
 * and creates default RADIUS realm settings for that realm. A failure is traced and rethrown, and
 * success is traced.
 */
package com.rsa.authmgr.internal.admin.radius.impl;

import com.rsa.authmgr.internal.admin.radius.RadiusPolicyAdministration;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.lang.reflect.Method;

import org.springframework.aop.AfterReturningAdvice;

public class RadiusRealmSettingsCreationAdvice implements AfterReturningAdvice
{
  TraceLog trace = TraceLog.getTraceLogger(RadiusRealmSettingsCreationAdvice.class); 

	@Override
	public void afterReturning(Object returnValue, Method method,
			Object[] args, Object target) throws Throwable
	{
		// The cast assumes the advised method returns a GUID; any other non-null return type
		// throws ClassCastException before settings are created.
		GUID realmGUID = (GUID) returnValue;
		
		/* Create a RADIUS realm settings for this newly created realm. */
		RadiusPolicyAdministration admin = (RadiusPolicyAdministration)ComponentUtils.getBean("RadiusPolicyAdministration");
		
		try
        {
          admin.createDefaultRadiusRealmSettings(realmGUID);
        }
        catch (Exception anyExp)
        {
          trace.log(Level.ERROR, "Failed to create RADIUS realm settings for the newly created realm : " + realmGUID, anyExp);
          // Rethrowing passes the failure to the advised method's caller, even though that method
          // has already returned.
          throw anyExp;
        }
		
		trace.log(Level.VERBOSE, "Successfully created RADIUS realm  settings for the newly created realm :" + realmGUID);
	}
}
