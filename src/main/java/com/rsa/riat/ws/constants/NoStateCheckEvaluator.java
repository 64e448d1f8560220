/*
 * Passes every principal unconditionally, so choosing it turns state checking off.
 */
package com.rsa.riat.ws.constants;

import com.rsa.ims.admin.Principal;

class NoStateCheckEvaluator implements StateEvaluator {
	@Override
	public boolean statePass(Principal principal) {
		return true;
	}
}
