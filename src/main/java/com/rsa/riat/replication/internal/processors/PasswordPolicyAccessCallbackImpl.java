/*
 * Gives AbstractPolicyAccessFullUpdateCallback the password-policy details it reads through
 * getAccessClass, getMethod and getParameterTypes: the access class PasswordPolicyAccessSql and
 * its add(ManagedPolicyDomainObject) method. The Method is resolved once, when the class is
 * initialised.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.common.SystemException;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.ims.authn.dal.PasswordPolicy;
import com.rsa.ims.authn.dal.sql.PasswordPolicyAccessSql;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;

import java.lang.reflect.Method;

public class PasswordPolicyAccessCallbackImpl extends
		AbstractPolicyAccessFullUpdateCallback<PasswordPolicy> {

	private static final Class<?>[] PARAMETER_TYPES;
	private static final Method METHOD;

	static {
		// The parameter type is the ManagedPolicyDomainObject base type, not PasswordPolicy, so
		// add must be declared public with exactly this parameter for getMethod to find it.
		PARAMETER_TYPES = new Class[] { ManagedPolicyDomainObject.class };

		// A failed lookup makes class initialisation fail, so the callback can never be
		// constructed.
		try {
			METHOD = PasswordPolicyAccessSql.class.getMethod("add",
					PARAMETER_TYPES);
		} catch (SecurityException e) {
			throw new SystemException("Unexpected SecurityException", e);
		} catch (NoSuchMethodException e) {
			throw new SystemException("Unexpected NoSuchMethodException", e);
		}
	}

	/**
	 * The callback is handed to the superclass, which keeps it.
	 */
	public PasswordPolicyAccessCallbackImpl(FullUpdateProcessorCallback callback) {
		super(callback);

	}

	@Override
	protected Class<?> getAccessClass() {
		return PasswordPolicyAccessSql.class;
	}

	@Override
	protected Method getMethod() {
		return METHOD;
	}

	@Override
	protected Class<?>[] getParameterTypes() {
		return PARAMETER_TYPES;
	}

}
