/*
 * Wraps each stored certificate in a replicated action that names the add method of the
 * certificate manager SQL access class. The action is then passed to the full-update callback.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.common.SystemException;
import com.rsa.ims.common.IMSCallback;
import com.rsa.ims.security.certmanager.StoredCertificate;
import com.rsa.ims.security.certmanager.dal.sql.CertificateManagerAccessSql;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;

import java.lang.reflect.Method;

public class CertificatesAccessCallbackImpl implements IMSCallback<StoredCertificate> {
	private static final Class<?>[] PARAMETER_TYPES = { StoredCertificate.class };
	private static final Method METHOD;

	static {
		// The lookup runs once, when the class loads. Either failure is rethrown as a
		// SystemException, so the class cannot initialize without the method.
		try {
			METHOD = CertificateManagerAccessSql.class.getMethod("add", //$NON-NLS-1$
					PARAMETER_TYPES);
		} catch (SecurityException e) {
			throw new SystemException("Unexpected SecurityException", e); //$NON-NLS-1$
		} catch (NoSuchMethodException e) {
			throw new SystemException("Unexpected NoSuchMethodException", e); //$NON-NLS-1$
		}
	}

	private FullUpdateProcessorCallback callback;

	public CertificatesAccessCallbackImpl(FullUpdateProcessorCallback callback) {
		this.callback = callback;
	}

	@Override
	public void perform(StoredCertificate storedCertificate) {
		// The certificate object is the only argument, in line with the one-entry parameter type
		// array.
		ReplicatedAction action = new ReflectionReplicatedAction(CertificateManagerAccessSql.class, METHOD, PARAMETER_TYPES, 
				new Object[] { storedCertificate });

		callback.process(action);
	}
}
