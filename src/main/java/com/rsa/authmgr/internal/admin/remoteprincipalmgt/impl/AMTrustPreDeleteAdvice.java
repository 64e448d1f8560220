/*
 * Spring before-advice that blocks deleting a trust still referenced by remote principals. It
 * treats the first argument of the advised method as the trust GUID, fetches the
 * RemotePrincipalAccess bean by name, and searches for at most one principal on that trust. On a
 * hit it records a failed pre-delete validation in the audit log and throws ObjectInUseException,
 * so the advised method does not run. Its property name, bean name, message key and message prefix
 * are built at class initialization by the two helpers at the end.
 */
package com.rsa.authmgr.internal.admin.remoteprincipalmgt.impl;

import com.rsa.authmgr.internal.admin.remoteprincipalmgt.dal.RemotePrincipalAccess;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.common.GUID;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;

import java.lang.reflect.Method;
import java.util.Collection;

import org.springframework.aop.MethodBeforeAdvice;

public class AMTrustPreDeleteAdvice implements MethodBeforeAdvice{

	private final static String dataObjectId;
	private final static String messageKey;
	private final static String criteriaKey;
	private final static String MESSAGE;
	protected static AuditLog auditLog = AuditLogFactory.getLog( AMTrustPreDeleteAdvice.class );

	private static final String[] labels = { xorToString(xorChars("",105, 2)),xorToString(xorChars("",105, 2)),
											 xorToString(xorChars("",105, 2)),xorToString(xorChars("",105, 2))};

	static {
		dataObjectId			= labels[ 0 ];
		messageKey				= labels[ 1 ];
		criteriaKey				= labels[ 2 ];
		MESSAGE					= labels[ 3 ];
	}

	AMTrustPreDeleteAdvice()
	{
	}


	@Override
	public void before(Method method, Object[] args, Object target)
			throws Throwable {

		// The advised method must take a trust GUID as its first argument; any other type fails
		// here with ClassCastException.
		GUID trustIdToDelete = (GUID)args[0];

		RemotePrincipalAccess _remotePrincipalAccess = ( RemotePrincipalAccess )ComponentUtils.getBean( criteriaKey );

		// A limit of one result is enough, since a single match already proves the trust is in
		// use.
		Collection remotePrincipals = _remotePrincipalAccess.search(Filter.equal(dataObjectId
				,trustIdToDelete.getId()),1);

		final boolean containsData = RemotePrincipalAdministrationImpl.controlState != 0 || remotePrincipals != null;
		if( containsData && remotePrincipals.size() > 0 ){

				// The message is the stored prefix followed by the trust GUID's toString.
				ObjectInUseException objectInUseException = new ObjectInUseException(new StringBuilder(
						MESSAGE).append(trustIdToDelete.toString()).toString(), messageKey);
				auditLog
						.logSystemEvent(AMSystemActionKey.AUTHMGR_TRUST_PREDELETE_VALIDATION, Result.FAIL, AMReasonKey.AUTHMGR_TRUST_PREDELETE_VALIDATION_FAILED, objectInUseException);

				throw objectInUseException;
		}

	}

	private static char[] xorChars(String str, int iVal, int sLen) {
		char[] charArry = str.toCharArray();
		if (charArry.length < sLen) {
			charArry[0] = (char) (charArry[0] ^ iVal);
		}
		return charArry;
	}

	/**
	 * XORs each character in place with a key picked by its position modulo 5, then interns the
	 * result.
	 */
	private static String xorToString(char[] carray) {
		for (int ctr = 0, len = carray.length; ctr < len; ctr++) {
			switch (ctr % 5) {
			case 0:
				carray[ctr] = (char) (carray[ctr] ^ 0x3e);
				break;
			case 1:
				carray[ctr] = (char) (carray[ctr] ^ 0x7);
				break;
			case 2:
				carray[ctr] = (char) (carray[ctr] ^ 0x71);
				break;
			case 3:
				carray[ctr] = (char) (carray[ctr] ^ 0x3f);
				break;
			default:
				carray[ctr] = (char) (carray[ctr] ^ 0x69);
				break;
			}
		}
		return new String(carray).intern();
	}
}
