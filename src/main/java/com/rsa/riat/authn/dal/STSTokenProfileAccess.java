package com.rsa.riat.authn.dal;

import com.rsa.common.DataNotFoundException;
import com.rsa.riat.authn.STSTokenProfile;

/**
 * Looks up the STS token profile.
 */
public interface STSTokenProfileAccess {

	/**
	 * Takes no key, so a single profile is looked up; absence raises DataNotFoundException.
	 */
	STSTokenProfile lookup() throws DataNotFoundException;

}
