/*
 * Passes a principal whose expiration date is unset or lies after the current time.
 */
package com.rsa.riat.ws.constants;

import com.rsa.ims.admin.Principal;

import java.util.Date;

class ExpirationDateEvaluator implements StateEvaluator {
	@Override
	public boolean statePass(Principal principal) {
		Date expiration = principal.getExpirationDate();
		// A null date means the principal never expires; a date equal to the current instant
		// fails, because after() is strict.
		return null == expiration || expiration.after(new Date());
	}
}
