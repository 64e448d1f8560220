/*
 * Contract for one part of a generated password: set up from a policy requirement and expected
 * length, fed candidate characters, checked for satisfaction, then written into a StringBuffer.
 */
package com.rsa.ims.authn.generator;

import com.rsa.ims.authn.policy.PasswordPolicyRequirement;

public interface GeneratedPasswordRequirement {
	
	boolean useCharIfApplicable(char ch);
	boolean isSatisfied();
	void appendResult(StringBuffer buffer);
	boolean initializeIfApplicable(PasswordPolicyRequirement tpacr, 
									int expectedLength);

}
