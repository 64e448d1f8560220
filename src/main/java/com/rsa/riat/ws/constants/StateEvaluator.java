/*
 * Package-private contract for a single pass or fail test on a principal's state.
 */
package com.rsa.riat.ws.constants;

import com.rsa.ims.admin.Principal;

interface StateEvaluator {
	public boolean statePass(Principal principal);
}
