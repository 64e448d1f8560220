/*
 * Gets the bean named RefreshKerberosConf from the given Spring BeanFactory and runs its krb5.conf
 * refresh as the system user.
 */
package com.rsa.riat.replication.internal.utils;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.kerberos.impl.RefreshKerberosConfHelper;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;

import org.springframework.beans.factory.BeanFactory;

/**
 * This class provides the method to refresh the kerberos krb5.conf file.
 *
 */

public class RefreshKerberosConfUtils {

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(RefreshKerberosConfUtils.class);
	
    public static void refreshKerberosConfFile(BeanFactory beanFactory) {
        // The lookup and cast run outside the privileged block, so a missing bean or wrong type
        // throws straight to the caller.
        final RefreshKerberosConfHelper refreshKerberosConfHelper = (RefreshKerberosConfHelper) beanFactory.getBean("RefreshKerberosConf");
		SecurityContext.doAsSystem(new PrivilegedAction<Object>(){
			@Override
            public Object run() {
				try {
					refreshKerberosConfHelper.refreshKerberosConfFile();
				} catch (Exception e) {
					// Refresh failures are logged at ERROR and not rethrown, so the caller cannot
					// tell whether the refresh succeeded.
					TRACE_LOG.log(Level.ERROR, "Unable to refresh kerberos krb5.conf file", e);
				}
               return null;
			}
		});    	
    }
}
