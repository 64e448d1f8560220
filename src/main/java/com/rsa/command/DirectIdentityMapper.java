/*
 * Finds the admin Principal whose UID equals the given identity's name, through the
 * PrincipalAdministration passed to setPrincipalAdmin.
 */
package com.rsa.command;

import com.rsa.common.DataNotFoundException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;

public class DirectIdentityMapper implements IdentityMapper {

	private PrincipalAdministration principalAdmin;

	public void setPrincipalAdmin(PrincipalAdministration principalAdmin) {
		this.principalAdmin = principalAdmin;
	}

	public Principal mapIdentity(java.security.Principal identity) {
		String name = identity.getName();
		if (name == null) {
			return null;
		}
		try {
			Principal[] princes = principalAdmin
				.trustedSearchByUID(name, false);
			// Zero matches and several matches both yield null, so only a unique UID maps.
			if (princes.length != 1) {
				return null;
			}
			return princes[0];
		} catch (DataNotFoundException e) {
			return null;
		}
	}
}
