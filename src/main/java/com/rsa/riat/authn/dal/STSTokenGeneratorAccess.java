package com.rsa.riat.authn.dal;

import com.rsa.common.DataNotFoundException;
import com.rsa.riat.authn.STSTokenGenerator;

/**
 * Looks up the token generator details of an instance.
 */
public interface STSTokenGeneratorAccess {
	
	/**
	 * Keyed by the instance id as a plain string; throws DataNotFoundException when no generator
	 * is stored.
	 */
	STSTokenGenerator lookup(String instanceId) throws DataNotFoundException;

}
