/*
 * Passes a principal whose native expiration date is null or still lies after the current moment.
 */
package com.rsa.riat.ws.constants;

import com.rsa.ims.admin.Principal;

import java.util.Date;

class NativeExpirationDateEvaluator implements StateEvaluator {
	@Override
	public boolean statePass(Principal principal) {
		Date expiration = principal.getNativeExpirationDate();
		return null == expiration || expiration.after(new Date());
	}
}
