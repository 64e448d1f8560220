/*
 * Declares the bean-side contract the container calls: the session lifecycle callbacks, two
 * setters for Spring `BeanFactoryLocator` wiring, and two command-execution methods. Both
 * execution methods take a name and a `TargetableCommand` and return a `TargetableCommand`. They
 * extend `WLEnterpriseBean`, so implementers also carry the container bookkeeping accessors.
 */
package com.rsa.command;

import com.rsa.common.SystemException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionContext;

import org.springframework.beans.factory.access.BeanFactoryLocator;

import weblogic.ejb.container.interfaces.WLEnterpriseBean;

public interface CommandServerSSLClientAuth_4p7yjx_Intf
		extends
			WLEnterpriseBean
{
	SessionContext getSessionContext();

	void ejbCreate() throws CreateException;

	void setSessionContext(SessionContext sessioncontext);

	void ejbActivate() throws EJBException;

	void ejbPassivate() throws EJBException;

	void ejbRemove();

	void setBeanFactoryLocator(BeanFactoryLocator beanfactorylocator);

	void setBeanFactoryLocatorKey(String key);

	/**
	 * Both execution methods share one signature and exception list; callers choose between them
	 * only by method.
	 */
	TargetableCommand executeFrameworkManagedTx(String name, TargetableCommand targetablecommand)
			throws CommandException, SystemException;

	TargetableCommand executeCommandManagedTx(String name, TargetableCommand targetablecommand)
			throws CommandException, SystemException;
}
