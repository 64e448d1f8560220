/*
 * Passes a principal whose start date is null or already earlier than the current time.
 */
package com.rsa.riat.ws.constants;

import com.rsa.ims.admin.Principal;

import java.util.Date;

class StartDateEvaluator implements StateEvaluator {
	@Override
	public boolean statePass(Principal principal) {
		Date start = principal.getStartDate();
		return null == start || start.before(new Date());
	}
}
