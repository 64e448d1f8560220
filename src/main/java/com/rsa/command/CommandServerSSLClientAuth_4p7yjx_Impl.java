/*
 * Bean subclass that the container drives directly. It keeps container bookkeeping in plain
 * fields, each exposed through a getter and setter with no checks. Every lifecycle callback is
 * wrapped: the bean is pushed onto `AllowedMethodsHelper`, and the method state is set to a code
 * for that callback while the superclass runs. In `finally` the previous state is restored and the
 * bean popped, even when the callback throws, so an enclosing call sees its own state again.
 */
package com.rsa.command;

import javax.ejb.CreateException;
import javax.ejb.EJBContext;
import javax.ejb.EJBException;
import javax.ejb.SessionContext;
import javax.transaction.Transaction;

import weblogic.ejb.container.interfaces.WLEnterpriseBean;
import weblogic.ejb.container.internal.AllowedMethodsHelper;

public final class CommandServerSSLClientAuth_4p7yjx_Impl extends CommandServerBean
		implements
			WLEnterpriseBean,
			CommandServerSSLClientAuth_4p7yjx_Intf
{

	/**
	 * Method-state codes set in this class: 1 `setSessionContext`, 4 `ejbCreate`, 16 `ejbRemove`,
	 * 32 `ejbActivate`, 64 `ejbPassivate`. The value is 0 before any is set.
	 */
	private int __WL_method_state;

	private boolean __WL_busy;

	private boolean __WL_isLocal;

	private boolean __WL_needsRemove;

	private boolean __WL_creatorOfTx;

	private EJBContext __WL_EJBContext;

	private Transaction __WL_bmtx;

	private Object __WL_loadUser;

	public CommandServerSSLClientAuth_4p7yjx_Impl()
	{
		__WL_busy = false;
		__WL_isLocal = false;
	}

	/**
	 * These accessors only store and return values; the container that calls them decides their
	 * meaning and order.
	 */
	public boolean __WL_isBusy()
	{
		return __WL_busy;
	}

	public void __WL_setBusy(boolean busy)
	{
		__WL_busy = busy;
	}

	public boolean __WL_getIsLocal()
	{
		return __WL_isLocal;
	}

	public void __WL_setIsLocal(boolean isLocal)
	{
		__WL_isLocal = isLocal;
	}

	public Transaction __WL_getBeanManagedTransaction()
	{
		return __WL_bmtx;
	}

	public void __WL_setBeanManagedTransaction(Transaction transaction)
	{
		__WL_bmtx = transaction;
	}

	public EJBContext __WL_getEJBContext()
	{
		return __WL_EJBContext;
	}

	public void __WL_setEJBContext(EJBContext ejbcontext)
	{
		__WL_EJBContext = ejbcontext;
	}

	public int __WL_getMethodState()
	{
		return __WL_method_state;
	}

	public void __WL_setMethodState(int i)
	{
		__WL_method_state = i;
	}

	public void __WL_setNeedsRemove(boolean needsRemove)
	{
		__WL_needsRemove = needsRemove;
	}

	public boolean __WL_needsRemove()
	{
		return __WL_needsRemove;
	}

	public void __WL_setLoadUser(Object loadUser)
	{
		__WL_loadUser = loadUser;
	}

	public Object __WL_getLoadUser()
	{
		return __WL_loadUser;
	}

	public void __WL_setCreatorOfTx(boolean creatorOfTx)
	{
		__WL_creatorOfTx = creatorOfTx;
	}

	public boolean __WL_isCreatorOfTx()
	{
		return __WL_creatorOfTx;
	}

	@Override
	public void ejbActivate() throws EJBException
	{
		// Example: with state 0 on entry, the state reads 32 while `super.ejbActivate()` runs and
		// is 0 again on exit, whether or not the call throws.
		int i = __WL_method_state;
		try
		{
			AllowedMethodsHelper.pushBean(this);
			__WL_method_state = 32;
			super.ejbActivate();
		}
		finally
		{
			__WL_method_state = i;
			AllowedMethodsHelper.popBean();
		}
	}

	@Override
	public void ejbPassivate() throws EJBException
	{
		int i = __WL_method_state;
		try
		{
			AllowedMethodsHelper.pushBean(this);
			__WL_method_state = 64;
			super.ejbPassivate();
		}
		finally
		{
			__WL_method_state = i;
			AllowedMethodsHelper.popBean();
		}
	}

	@Override
	public void ejbRemove()
	{
		int i = __WL_method_state;
		try
		{
			AllowedMethodsHelper.pushBean(this);
			__WL_method_state = 16;
			super.ejbRemove();
		}
		finally
		{
			__WL_method_state = i;
			AllowedMethodsHelper.popBean();
		}
	}

	@Override
	public void setSessionContext(SessionContext sessioncontext)
	{
		int i = __WL_method_state;
		try
		{
			// The push happens before the state change, and the pop after the restore, so the
			// helper's stack and the state field unwind in reverse order.
			AllowedMethodsHelper.pushBean(this);
			__WL_method_state = 1;
			super.setSessionContext(sessioncontext);
		}
		finally
		{
			__WL_method_state = i;
			AllowedMethodsHelper.popBean();
		}
	}

	@Override
	public void ejbCreate() throws CreateException
	{
		int i = __WL_method_state;
		try
		{
			AllowedMethodsHelper.pushBean(this);
			__WL_method_state = 4;
			super.ejbCreate();
		}
		finally
		{
			__WL_method_state = i;
			AllowedMethodsHelper.popBean();
		}
	}
}
