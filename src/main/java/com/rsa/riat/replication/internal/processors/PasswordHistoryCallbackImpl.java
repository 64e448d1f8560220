/*
 * Turns each password history record into a replicated action that calls
 * PasswordHistoryAccessSql.addPasswordHistory by reflection with that record, and passes the
 * action straight to the full-update callback. The Method and its parameter types are resolved
 * once, when the class is initialised, and every action shares them.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.common.SystemException;
import com.rsa.ims.authn.dal.PasswordHistory;
import com.rsa.ims.authn.dal.sql.PasswordHistoryAccessSql;
import com.rsa.ims.common.IMSCallback;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;

import java.lang.reflect.Method;

public class PasswordHistoryCallbackImpl implements IMSCallback<PasswordHistory> {

	private FullUpdateProcessorCallback callback;

	private final static Class<?>[] PARAMETER_TYPES;
	private final static Method METHOD;

	static {
		// This must match the declared parameter exactly for Class.getMethod to find
		// addPasswordHistory.
		PARAMETER_TYPES = new Class[] {PasswordHistory.class};

		// A failed lookup throws from the static initializer, so the class cannot be used at all.
		try {
			METHOD = PasswordHistoryAccessSql.class.getMethod("addPasswordHistory", PARAMETER_TYPES);
		} catch (SecurityException e) {
			throw new SystemException("Unexpected SecurityException", e);
		} catch (NoSuchMethodException e) {
			throw new SystemException("Unexpected NoSuchMethodException", e);
		}
	}


	public PasswordHistoryCallbackImpl(FullUpdateProcessorCallback callback) {
		this.callback = callback;
	}

	@Override
	public void perform(PasswordHistory passwordHistory) {
		// One action per history record; the record object itself is the method argument.
		ReplicatedAction pwdHistoryAction = new ReflectionReplicatedAction(
				PasswordHistoryAccessSql.class,
				METHOD,
				PARAMETER_TYPES,
				new Object[]{passwordHistory});
		this.callback.process(pwdHistoryAction);
	}
}
