/*
 * Names each principal state check and binds it to one evaluator instance, created when the enum
 * is initialised and shared by every call. Callers pick a constant and call statePass, which hands
 * the principal to that evaluator. NO_STATE_CHECK always returns true.
 */
package com.rsa.riat.ws.constants;

import com.rsa.ims.admin.Principal;

public enum PrincipalStates {

	LOCKEDOUT(new LockoutEvaluator()),
	LOCAL_ENABLED(new LocalEnabledEvaluator()),
	EXTERNAL_IS_DISABLED(new ExternalIsDisabledEvaluator()),
	EMERGENCY_LOCKOUT(new EmergencyLockoutEvaluator()),
	START_DATE(new StartDateEvaluator()),
	EXPIRATION_DATE(new ExpirationDateEvaluator()),
	NATIVE_EXPIRATION_DATE(new NativeExpirationDateEvaluator()),
	NO_STATE_CHECK(new NoStateCheckEvaluator());
	
	private final StateEvaluator evaluator;
	
	private PrincipalStates(StateEvaluator evaluator) {
		this.evaluator = evaluator;
	}

	public boolean statePass(Principal principal) {
		return evaluator.statePass(principal);
	}
}
