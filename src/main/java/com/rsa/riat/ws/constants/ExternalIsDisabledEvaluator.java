/*
 * Passes a principal only when it has not been marked as inactivated externally.
 */
package com.rsa.riat.ws.constants;

import com.rsa.ims.admin.Principal;

class ExternalIsDisabledEvaluator implements StateEvaluator {
	@Override
	public boolean statePass(Principal principal) {
		return !principal.isAccountInactivatedExternally();
	}

}
