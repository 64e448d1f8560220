/*
 * Passes a principal only when its emergency lockout flag is not set.
 */
package com.rsa.riat.ws.constants;

import com.rsa.ims.admin.Principal;

class EmergencyLockoutEvaluator implements StateEvaluator {
	@Override
	public boolean statePass(Principal principal) {
		return !principal.isEmergencyLockoutFlag();
	}

}
