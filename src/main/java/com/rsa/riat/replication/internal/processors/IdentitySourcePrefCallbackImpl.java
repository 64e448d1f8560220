/*
 * Turns each identity source preference into a replicated action that calls
 * IdentitySourceAccessSQL.updateIdentitySourcePreferences by reflection, with the preference
 * object as its only argument. The action goes straight to the full-update callback instead of
 * being collected. The Method is resolved once, when the class is initialised.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.common.SystemException;
import com.rsa.ims.admin.dal.sql.IdentitySourceAccessSQL;
import com.rsa.ims.admin.data.IdentitySourcePreference;
import com.rsa.ims.common.IMSCallback;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;

import java.lang.reflect.Method;

public class IdentitySourcePrefCallbackImpl implements IMSCallback<IdentitySourcePreference> {
	
	private FullUpdateProcessorCallback callback;
	
	private final static Class<?>[] PARAMETER_TYPES;
	private final static Method METHOD;

	static {
		// This must match the declared single parameter exactly for Class.getMethod to find the
		// method.
		PARAMETER_TYPES = new Class[] {IdentitySourcePreference.class};

		// A failed lookup makes class initialisation fail, so no preference is ever processed.
		try {
			METHOD = IdentitySourceAccessSQL.class.getMethod("updateIdentitySourcePreferences", PARAMETER_TYPES);
		} catch (SecurityException e) {
			throw new SystemException("Unexpected SecurityException", e);
		} catch (NoSuchMethodException e) {
			throw new SystemException("Unexpected NoSuchMethodException", e);
		}
	}

	public IdentitySourcePrefCallbackImpl(FullUpdateProcessorCallback callback) {
		this.callback = callback;
	}

	@Override
	public void perform(IdentitySourcePreference isPref) {
		// One action per preference; the preference object itself is the argument that the action
		// passes to the method.
		ReplicatedAction action = new ReflectionReplicatedAction(
				IdentitySourceAccessSQL.class,
				METHOD,
				PARAMETER_TYPES, 
				new Object[]{isPref});
		this.callback.process(action);
	}
	
}
