/*
 * Gives AbstractPolicyAccessFullUpdateCallback the lockout-policy details it reads through
 * getAccessClass, getMethod and getParameterTypes: the access class LockoutPolicyAccessSql and its
 * add(ManagedPolicyDomainObject) method. The Method is resolved once, when the class is
 * initialised.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.common.SystemException;
import com.rsa.ims.authn.dal.LockoutPolicy;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.ims.authn.dal.sql.LockoutPolicyAccessSql;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;

import java.lang.reflect.Method;

public class LockoutPolicyAccessCallbackImpl extends AbstractPolicyAccessFullUpdateCallback<LockoutPolicy> {

	private static final Class<?>[] PARAMETER_TYPES;
	private static final Method METHOD;

	static {
		// The parameter type is the ManagedPolicyDomainObject base type, not LockoutPolicy, so add
		// must be declared public with exactly that parameter for getMethod to find it.
		PARAMETER_TYPES = new Class[] {ManagedPolicyDomainObject.class};

		// A failed lookup makes class initialisation fail, so the callback can never be
		// constructed.
		try {
			METHOD = LockoutPolicyAccessSql.class.getMethod("add", PARAMETER_TYPES);
		} catch (SecurityException e) {
			throw new SystemException("Unexpected SecurityException", e);
		} catch (NoSuchMethodException e) {
			throw new SystemException("Unexpected NoSuchMethodException", e);
		}
	}

	
	/**
	 * The callback is handed to the superclass, which keeps it.
	 */
	public LockoutPolicyAccessCallbackImpl(FullUpdateProcessorCallback callback) {
		super(callback);
	}

	protected Class<?> getAccessClass() {
		return LockoutPolicyAccessSql.class;
	}

	protected Method getMethod() {
		return METHOD;
	}

	protected Class<?>[] getParameterTypes() {
		return PARAMETER_TYPES;
	}

}
