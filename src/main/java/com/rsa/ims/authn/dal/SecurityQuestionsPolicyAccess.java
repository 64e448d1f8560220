package com.rsa.ims.authn.dal;

import com.rsa.common.DataNotFoundException;

/**
 * Interface to provide access to UserQA data.
 * 
 */
public interface SecurityQuestionsPolicyAccess extends ManagedPolicyAccess {
	/**
	 * Get the userqa policy that is marked as the system default.
	 * 
	 * @return the system default security questions policy.
	 * @throws DataNotFoundException dnfe
	 */
	public ManagedPolicyDomainObject getSysDefaultSecurityQuestionsPolicy() throws DataNotFoundException;

}
