package com.rsa.ims.authn.impl;

import com.rsa.common.GUID;
import com.rsa.ims.authn.dal.PasswordHistoryAccess;

import java.lang.reflect.Method;

import org.springframework.aop.MethodBeforeAdvice;
import org.springframework.beans.factory.annotation.Required;

/**
 * AOP advice that enables the deletion of principal data rooted by the key
 * of a principal that is about to be deleted.
 * 
 */
public class PrincipalDataPreDeleteAdvice implements MethodBeforeAdvice {

	private PasswordHistoryAccess passwordHistoryAccess;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void before(Method method, Object[] args, Object target) throws Throwable {
		// The first argument of the advised method must be the principal GUID; a null GUID skips
		// clearing the history.
		GUID pGuid = (GUID)args[0];
		if (pGuid == null) {
			return;
		}
		
		// Clear the password history of the principal about to be deleted
		passwordHistoryAccess.clearHistory(pGuid.getId());
	}

	/**
	 * @param passwordHistoryAccess the passwordHistoryAccess to set
	 */
	@Required
	public void setPasswordHistoryAccess(PasswordHistoryAccess passwordHistoryAccess) {
		this.passwordHistoryAccess = passwordHistoryAccess;
	}
}
