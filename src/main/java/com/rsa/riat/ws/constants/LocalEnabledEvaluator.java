/*
 * Passes a principal only when its local enabled flag is true.
 */
package com.rsa.riat.ws.constants;

import com.rsa.ims.admin.Principal;

class LocalEnabledEvaluator implements StateEvaluator {
	@Override
	public boolean statePass(Principal principal) {
		return principal.isEnabled();
	}
}
