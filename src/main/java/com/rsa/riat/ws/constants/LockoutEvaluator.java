/*
 * Passes a principal only when its lockout flag is clear.
 */
package com.rsa.riat.ws.constants;

import com.rsa.ims.admin.Principal;

class LockoutEvaluator implements StateEvaluator {
	@Override
	public boolean statePass(Principal principal) {
		return !principal.isLockoutFlag();
	}
}
