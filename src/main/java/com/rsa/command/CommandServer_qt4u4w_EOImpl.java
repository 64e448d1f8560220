/*
 * Server-side object that receives each remote CommandServer call and runs it against a stateless
 * bean inside the container's invocation sequence. Each business method follows the same steps.
 * preInvoke builds an InvocationWrapper from a method descriptor and the argument array. The bean
 * is then fetched from that wrapper and invoked, with its method state and the
 * AllowedMethodsHelper stack set around the call. postInvokeTxRetry decides whether to repeat, and
 * postInvokeCleanup finishes the call once. The EJBObject methods such as remove and getHandle
 * delegate straight to the superclass with their matching descriptor.
 */
package com.rsa.command;

import com.rsa.common.SystemException;

import java.rmi.RemoteException;
import java.rmi.UnexpectedException;

import javax.ejb.EJBHome;
import javax.ejb.Handle;
import javax.ejb.RemoveException;

import weblogic.ejb.EJBObject;
import weblogic.ejb.container.internal.AllowedMethodsHelper;
import weblogic.ejb.container.internal.EJBContextHandler;
import weblogic.ejb.container.internal.InvocationWrapper;
import weblogic.ejb.container.internal.MethodDescriptor;
import weblogic.ejb.container.internal.StatelessEJBObject;
import weblogic.utils.PlatformConstants;
import weblogic.utils.StackTraceUtils;

public final class CommandServer_qt4u4w_EOImpl extends StatelessEJBObject implements CommandServer, PlatformConstants, EJBObject
{
    /**
     * Each method passes its own static descriptor to preInvoke or to the superclass helper, which
     * is how the container tells the calls apart.
     */
    public static MethodDescriptor md_eo_executeFrameworkManagedTx_Scom_rsa_command_TargetableCommand;
    public static MethodDescriptor md_eo_executeCommandManagedTx_Scom_rsa_command_TargetableCommand;
    public static MethodDescriptor md_eo_remove;
    public static MethodDescriptor md_ejbRemove_javax_ejb_Handle;
    public static MethodDescriptor md_ejbRemove_O;
    public static MethodDescriptor md_eo_getEJBHome;
    public static MethodDescriptor md_eo_getHandle;
    public static MethodDescriptor md_eo_getPrimaryKey;
    public static MethodDescriptor md_eo_isIdentical_javax_ejb_EJBObject;

    /**
     * Runs the call through the container; s and command go to the bean unchanged, and retVal
     * holds whatever the most recent bean attempt returned.
     */
    public TargetableCommand executeFrameworkManagedTx(String s, TargetableCommand command) throws CommandException, SystemException, RemoteException
    {
        Object args[] = { s, command };
        TargetableCommand retVal = null;
        Throwable t = null;
        MethodDescriptor md = md_eo_executeFrameworkManagedTx_Scom_rsa_command_TargetableCommand;
        // preInvoke runs once per call, before any attempt, so every retry reuses the same wrapper
        // and the same argument array.
        InvocationWrapper wi = super.preInvoke(md, new EJBContextHandler(md, args));
        boolean retry;
        // Invoke the bean again for as long as the container requests a transaction retry
        do
        {
            // Cleared at the start of each pass so a failure from an earlier attempt is not
            // carried into a retry that succeeds.
            t = null;
            // The bean is fetched from the wrapper on every pass rather than once before the loop.
            com.rsa.command.CommandServer_qt4u4w_Intf bean = (com.rsa.command.CommandServer_qt4u4w_Intf)wi.getBean();
            // Saved so the finally block can put back whatever state the bean had before this
            // call.
            int previousMethodState = bean.__WL_getMethodState();
            try
            {
                AllowedMethodsHelper.pushBean(bean);
                // The method state is set to 128 only for the duration of the business call.
                bean.__WL_setMethodState(128);
                retVal = bean.executeFrameworkManagedTx(s, command);
            }
            catch (Throwable th)
            {
                // Any throwable from the bean, Error included, is captured instead of thrown so
                // the finally block and postInvokeTxRetry still run.
                t = th;
            }
            finally
            {
                // Restoring the state and popping the helper stack in finally keeps push and pop
                // paired even when the bean throws.
                bean.__WL_setMethodState(previousMethodState);
                AllowedMethodsHelper.popBean();
            }
            try
            {
                retry = super.postInvokeTxRetry(wi, t);
            }
            catch (Throwable th)
            {
                // A failure in the retry decision replaces the bean's throwable and ends the loop.
                t = th;
                retry = false;
            }
        }
        while (retry);
        try
        {
            // The bean's throwable is not thrown here directly; it reaches the caller only through
            // what postInvokeCleanup throws. Only Exception is caught, so an Error from cleanup
            // propagates unwrapped.
            super.postInvokeCleanup(wi, t);
        }
        catch (Exception ex)
        {
            // Exceptions the interface declares are rethrown as they are; anything else becomes an
            // UnexpectedException whose message carries the stack trace text after EOL.
            if (ex instanceof java.rmi.RemoteException)
                throw ((java.rmi.RemoteException)ex);
            else if (ex instanceof com.rsa.command.CommandException)
                throw ((com.rsa.command.CommandException)ex);
            else if (ex instanceof com.rsa.common.SystemException)
                throw ((com.rsa.common.SystemException)ex);
            else
            {
                String msg = "Unexpected exception in com.rsa.command.CommandServerBean.executeFrameworkManagedTx():" + EOL + StackTraceUtils.throwable2StackTrace(ex);
                throw new UnexpectedException(msg, ex);
            }
        }
        return retVal;
    }

    /**
     * Same sequence as executeFrameworkManagedTx, with its own descriptor and bean method.
     */
    public TargetableCommand executeCommandManagedTx(String s, TargetableCommand command) throws CommandException, SystemException, RemoteException
    {
        Object args[] = { s, command };
        TargetableCommand retVal = null;
        Throwable t = null;
        MethodDescriptor md = md_eo_executeCommandManagedTx_Scom_rsa_command_TargetableCommand;
        InvocationWrapper wi = super.preInvoke(md, new EJBContextHandler(md, args));
        boolean retry;
        // Invoke the bean again for as long as the container requests a transaction retry
        do
        {
            t = null;
            com.rsa.command.CommandServer_qt4u4w_Intf bean = (com.rsa.command.CommandServer_qt4u4w_Intf)wi.getBean();
            int previousMethodState = bean.__WL_getMethodState();
            try
            {
                AllowedMethodsHelper.pushBean(bean);
                bean.__WL_setMethodState(128);
                retVal = bean.executeCommandManagedTx(s, command);
            }
            catch (Throwable th)
            {
                t = th;
            }
            finally
            {
                bean.__WL_setMethodState(previousMethodState);
                AllowedMethodsHelper.popBean();
            }
            try
            {
                retry = super.postInvokeTxRetry(wi, t);
            }
            catch (Throwable th)
            {
                t = th;
                retry = false;
            }
        }
        while (retry);
        try
        {
            super.postInvokeCleanup(wi, t);
        }
        catch (Exception ex)
        {
            if (ex instanceof java.rmi.RemoteException)
                throw ((java.rmi.RemoteException)ex);
            else if (ex instanceof com.rsa.command.CommandException)
                throw ((com.rsa.command.CommandException)ex);
            else if (ex instanceof com.rsa.common.SystemException)
                throw ((com.rsa.common.SystemException)ex);
            else
            {
                String msg = "Unexpected exception in com.rsa.command.CommandServerBean.executeCommandManagedTx():" + EOL + StackTraceUtils.throwable2StackTrace(ex);
                throw new UnexpectedException(msg, ex);
            }
        }
        return retVal;
    }

    /**
     * remove, getEJBHome, getHandle, getPrimaryKey and isIdentical skip the retry loop and hand
     * their descriptor to the superclass implementation.
     */
    public void remove() throws java.rmi.RemoteException, RemoveException
    {
        super.remove(md_eo_remove);
        return;
    }

    public EJBHome getEJBHome() throws java.rmi.RemoteException
    {
        return super.getEJBHome(md_eo_getEJBHome);
    }

    public Handle getHandle() throws java.rmi.RemoteException
    {
        return super.getHandle(md_eo_getHandle);
    }

    public Object getPrimaryKey() throws java.rmi.RemoteException
    {
        return super.getPrimaryKey(md_eo_getPrimaryKey);
    }

    public boolean isIdentical(javax.ejb.EJBObject object) throws java.rmi.RemoteException
    {
        return super.isIdentical(md_eo_isIdentical_javax_ejb_EJBObject, object);
    }

    public void operationsComplete()
    {
        super.operationsComplete();
        return;
    }
}
