package com.rsa.ims.authn;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.ims.admin.Principal;

/**
 * Interface that resolves the Principal as it applies to different scenarios.
 *
 *  See {@link PrincipalLocator#recordLoginFailure} and {@link PrincipalLocator#registerPrincipal}
 *
 *
 */

public interface PrincipalResolver
{

	/**
	 * Returns Principal according to business logic
	 *
	 * @return Principal
	 * @throws DataNotFoundException	If no corresponding data
	 * @throws DuplicateDataException	If more than 1 occurs in the database
	 *
	 */
	Principal[] resolvePrincipal(AuthenticationContext context)
			throws DataNotFoundException, DuplicateDataException;

	/**
	 * Takes the same context and declares the same exceptions as resolvePrincipal, so callers
	 * handle its result in the same way.
	 */
	Principal[] resolvePrincipalCustom(AuthenticationContext context)
			throws DataNotFoundException, DuplicateDataException;
}
