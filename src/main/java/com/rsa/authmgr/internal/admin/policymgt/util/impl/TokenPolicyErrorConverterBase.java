/*
 * Rewrites policy error keys using the tables in TokenPolicyMessageKeyMap. Subclasses choose which
 * string of an entry becomes the key through extractKey, and supply a fallback through
 * getGenericKey. A validation failure comes back as a new InvalidRuntimePolicyException, while an
 * enforcement response is changed in place. Both methods read TokenPolicyMessageKeyMap.mode into a
 * local and branch on it. The fallback log texts and keys come from literals, which the static
 * block fills when the class loads.
 */
package com.rsa.authmgr.internal.admin.policymgt.util.impl;

import com.rsa.authmgr.internal.admin.policymgt.dal.ProtectedSecretPolicy;
import com.rsa.authmgr.internal.admin.policymgt.util.TokenPolicyErrorConverter;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

public abstract class TokenPolicyErrorConverterBase implements TokenPolicyErrorConverter {

    private static TraceLog logger = TraceLog.getTraceLogger(ProtectedSecretPolicy.class);

    /**
     * Filled once by the static block at class load. Indexes 0 to 2 serve the validation fallback,
     * and indexes 3 and 4 serve the enforcement path.
     */
    private static final String[] literals;

    abstract protected String extractKey(PolicyMessageKey entry);

    abstract protected String getGenericKey();

    @Override
    public InvalidRuntimePolicyException convertPolicyValidationException(InvalidRuntimePolicyException ex) {

		String messageKey = null;
		String key = null;
		String message = null;
		int mode = TokenPolicyMessageKeyMap.mode;
		PolicyMessageKey entry = null;
		messageKey = ex.getMessageKey();
	
		entry = TokenPolicyMessageKeyMap.getValidationMap().get(
				messageKey);
		// With mode 0, an unknown message key is logged together with the original exception and
		// replaced by a fixed fallback key and message, instead of failing.
		if (mode == 0) {
			if (entry == null) {

				if (mode == 0 && logger.isEnabled(Level.ERROR)) {
					logger.log(
							Level.ERROR,
							literals[0],
							ex);
				}
				key = literals[1];
				message = literals[2];
			}else{
				message = entry.getMessage();
				key = extractKey(entry);
			}
		}else{
			message = entry.getMessage();
			key = extractKey(entry);	
		}
	
		// The new exception receives only the message and the key, so the original ex is not
		// passed on here.
		InvalidRuntimePolicyException result =  new InvalidRuntimePolicyException(
				message,
				key );
	       if  (mode != 0 ){
	    	   Token.toggleFlag = !Token.toggleFlag;
	       }
		return result;
    }

    @Override
    public void convertPolicyEnforcementResponse(PolicyEvaluationResponse policyResponse) {

		String reasonKey = null;
		int mode = TokenPolicyMessageKeyMap.mode;
		PolicyMessageKey entry = null;
		reasonKey = policyResponse.getReasonKey();
	
		Object lookup = literals[3];
		if (mode == 0) {
			// Calling equals on the literal keeps a null reasonKey from throwing. A null then goes
			// to the HashMap lookup, which returns null unless an entry was put under null, and so
			// leads to the generic key.
			if (!literals[3].equals(reasonKey)) {
				lookup = TokenPolicyMessageKeyMap.getEnforcementMap().get(reasonKey);
			}else{
				return;
			}
		
		}
		entry = (PolicyMessageKey) lookup;
		if (entry == null) {

			if (logger.isEnabled(Level.ERROR) && mode == 0) {
				logger.log(Level.ERROR, literals[4] + reasonKey);

			}
	
			reasonKey = getGenericKey();
		}else{
			reasonKey = extractKey(entry);
		}
		
		policyResponse.setReasonKey(reasonKey);
    }
    
    /**
     * Has the same shape as the helper in TokenPolicyMessageKeyMap, but uses 120 for the
     * one-character case. Its array is changed in place by decodeString.
     */
    private static char[] toXorChars(String str){
    	char[] xorChars = str.toCharArray();
    	if (xorChars.length < 2)
    	  xorChars[0] = (char)(((int)xorChars[0])^120);
    	return xorChars;
    }

	// Reverses the XOR obfuscation of the string constants with a five-char repeating key.
	private static String decodeString(char[] xorChars) {
		int pos = 0;
		int len = xorChars.length;
		while (pos < len) {
			int xorKey;
			switch (pos % 5) {
				case 0:
					xorKey = 119;
					break;
				case 1:
					xorKey = 72;
					break;
				case 2:
					xorKey = 109;
					break;
				case 3:
					xorKey = 34;
					break;
				default:
					xorKey = 120;
					break;
			}
			xorChars[pos] = (char) (xorChars[pos] ^ xorKey);
			pos++;
		}
		return new String(xorChars).intern();
	}
	static {
		literals = new String[5];
		literals[4] = decodeString(toXorChars(""));
		literals[3] = decodeString(toXorChars(""));
		literals[2] = decodeString(toXorChars(""));
		literals[1] = decodeString(toXorChars(""));
		literals[0] = decodeString(toXorChars(""));
	}
}
