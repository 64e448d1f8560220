/*
 * After an advised method returns a GUID, creates default realm settings for it through a
 * RealmSettingsAdministration bean looked up by name, then logs the GUID at verbose level.
 */
package com.rsa.authmgr.internal.admin.common.impl;

import com.rsa.authmgr.internal.admin.realmmgt.RealmSettingsAdministration;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.lang.reflect.Method;

import org.springframework.aop.AfterReturningAdvice;

public class RealmSettingsCreationAdvice implements AfterReturningAdvice {
	
	TraceLog logger = TraceLog.getTraceLogger(RealmSettingsCreationAdvice.class);

	private static final String[] stringConstants = {
		 decodeXorString(toXorChars("")),
		 decodeXorString(toXorChars(""))};
	
	@Override
	public void afterReturning(Object returnVal, Method arg1, Object[] arg2,
			Object arg3) throws Throwable {
		// The return value must be a GUID; a null return is passed to createDefaultRealmSettngs as
		// is.
		GUID ts = (GUID) returnVal;
		RealmSettingsAdministration service = (RealmSettingsAdministration) ComponentUtils
				.getBean(stringConstants[1]);
		service.createDefaultRealmSettngs(ts);
		logger.log(Level.VERBOSE, new StringBuilder().insert(0, stringConstants[0]).append(ts).toString());
	}
	
	// Encoded string constants are decoded with these two steps.
	private static char[] toXorChars(String string) {
        char[] result = string.toCharArray();
        if(result.length < 2) {
            int pos = 0;
            result[pos] = (char) (result[pos] ^ 31);
        }
        return result;
    }
    
    private static String decodeXorString(char[] chars) {
        // Each character is XORed with one of five keys chosen by its position modulo 5, and the
        // result is interned so equal strings share one instance.
        for(int a=0; a<chars.length; a++) {
            chars[a] = (char) (chars[a]^((a%5==3)? 'Z' : (a%5==2) ? 'H' : (a%5==1) ? '(' : (a%5==0) ? ' ' : 31));
        }
        return new String(chars).intern();
    }
}
