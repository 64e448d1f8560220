package com.rsa.command;

import com.rsa.common.SystemException;

import java.rmi.RemoteException;
import java.rmi.UnexpectedException;

import weblogic.ejb.container.internal.AllowedMethodsHelper;
import weblogic.ejb.container.internal.EJBContextHandler;
import weblogic.ejb.container.internal.InvocationWrapper;
import weblogic.ejb.container.internal.MethodDescriptor;
import weblogic.utils.StackTraceUtils;

/**
 * WebLogic's implementation of the EJBObject interface for CommandServerBean.
 */
public final class CommandServerSSLClientAuth_4p7yjx_EOImpl
    extends weblogic.ejb.container.internal.StatelessEJBObject
    implements CommandServer, weblogic.utils.PlatformConstants, weblogic.ejb.EJBObject
{
    // Bean interfaces
    public TargetableCommand executeFrameworkManagedTx(String uniqueId, TargetableCommand request)
        throws CommandException, com.rsa.common.SystemException, java.rmi.RemoteException
    {
// Collects the failure of the bean call or of postInvoke so the container, not this method,
// decides how it surfaces.
Throwable throwable = null;
    // Read once per call and shared by preInvoke and the context handler, so both describe the
    // same method.
    MethodDescriptor md = md_eo_executeFrameworkManagedTx_Scom_rsa_command_TargetableCommand;

    // Perform preInvoke.  This gives us enough info to call the appropriate methods
    // on the real EnterpriseBean.
    InvocationWrapper wrapper = super.preInvoke(md, new EJBContextHandler(md, new Object[]{uniqueId, request}));

    // Since this is a TX method, we might have to retry the call.

    TargetableCommand result = null;

    // Never tested before the body runs. The first pass always happens and sets txRetry.
    boolean txRetry = false;
    do
    {
        // Reset on each pass so a failure from an earlier attempt does not survive a retry that
        // succeeds.
        throwable = null;
        // Get the bean.
        CommandServerSSLClientAuth_4p7yjx_Intf bean = (CommandServerSSLClientAuth_4p7yjx_Intf)  wrapper.getBean();

        // Restored in the finally block so the bean's state is the same after each pass, whether
        // the call returns or throws.
        int origMethodState = bean.__WL_getMethodState();
        try
        {
            // Ensure that the correct default allowed-methods bitmask is set up
            // for the duration of the invocation.
            AllowedMethodsHelper.pushBean(bean);
            // Holds only for the bean call. The finally block restores the saved state before
            // postInvoke runs.
            bean.__WL_setMethodState(128);

            
                result = bean.executeFrameworkManagedTx(uniqueId, request);
        }

        catch(java.lang.Throwable t)
        {
            // Caught, Errors included, so postInvokeTxRetry can see it and choose whether to run
            // the pass again.
            throwable = t;
        }
        finally
        {
            // Reset the Method State
            bean.__WL_setMethodState(origMethodState);

            // Pop the bean's allowed-methods bitmask off the stack, restoring
            // the previous one
            AllowedMethodsHelper.popBean();
        }

        // On true the loop fetches the bean from the wrapper again and repeats the call with the
        // same arguments.
        try
        {
            // call postInvoke to let the container know that a method call has completed.
            txRetry = super.postInvokeTxRetry(wrapper, throwable);
        }
        catch(java.lang.Throwable t)
        {
            // A failure in postInvoke itself replaces the earlier throwable and stops any further
            // retry.
            throwable = t;
            txRetry = false;
        }
    } while (txRetry); // end of tx-retry do/while loop

    try
    {
        // Called once, after the last pass, with the final throwable. result is returned only if
        // this completes normally.
        super.postInvokeCleanup(wrapper, throwable);
        return result;
    }
    catch(java.lang.Exception e)
    {
        // Unlike the local object, only Exceptions are caught here, so an Error from cleanup
        // leaves unwrapped. RemoteException and the two declared exceptions pass through. Any
        // other Exception, unchecked ones included, becomes an UnexpectedException that keeps it
        // as the cause.
        if (e instanceof RemoteException) throw (RemoteException) e;
        if (e instanceof CommandException) throw (CommandException) e;
        if (e instanceof SystemException) throw (SystemException) e;
        throw new UnexpectedException("Unexpected exception in com.rsa.command.CommandServerBean.executeFrameworkManagedTx():"
            + EOL + StackTraceUtils.throwable2StackTrace(e), e);
    }
    }
    /**
     * Same sequence as executeFrameworkManagedTx; only the descriptor and the bean method differ.
     */
    public TargetableCommand executeCommandManagedTx(String uniqueId, TargetableCommand request)
        throws CommandException, com.rsa.common.SystemException, java.rmi.RemoteException
    {
// Holds the failure of the bean call or of postInvoke for the container, as in
// executeFrameworkManagedTx.
Throwable throwable = null;
    MethodDescriptor md = md_eo_executeCommandManagedTx_Scom_rsa_command_TargetableCommand;

    // Perform preInvoke.  This gives us enough info to call the appropriate methods
    // on the real EnterpriseBean.
    InvocationWrapper wrapper = super.preInvoke(md, new EJBContextHandler(md, new Object[]{uniqueId, request}));

    // Since this is a TX method, we might have to retry the call.

    TargetableCommand result = null;

    boolean txRetry = false;
    do
    {
        // Reset on each pass, as in executeFrameworkManagedTx.
        throwable = null;
        // Get the bean.
        CommandServerSSLClientAuth_4p7yjx_Intf bean = (CommandServerSSLClientAuth_4p7yjx_Intf)  wrapper.getBean();

        // Put back in the finally block, so each pass leaves the bean's state as it found it.
        int origMethodState = bean.__WL_getMethodState();
        try
        {
            // Ensure that the correct default allowed-methods bitmask is set up
            // for the duration of the invocation.
            AllowedMethodsHelper.pushBean(bean);
            bean.__WL_setMethodState(128);

            
                result = bean.executeCommandManagedTx(uniqueId, request);
        }

        catch(java.lang.Throwable t)
        {
            // Errors are caught too, so postInvokeTxRetry sees the failure and decides whether to
            // retry.
            throwable = t;
        }
        finally
        {
            // Reset the Method State
            bean.__WL_setMethodState(origMethodState);

            // Pop the bean's allowed-methods bitmask off the stack, restoring
            // the previous one
            AllowedMethodsHelper.popBean();
        }

        try
        {
            // call postInvoke to let the container know that a method call has completed.
            txRetry = super.postInvokeTxRetry(wrapper, throwable);
        }
        catch(java.lang.Throwable t)
        {
            // Replaces the earlier failure and stops further retries.
            throwable = t;
            txRetry = false;
        }
    } while (txRetry); // end of tx-retry do/while loop

    try
    {
        // Runs once after the loop with the final throwable.
        super.postInvokeCleanup(wrapper, throwable);
        return result;
    }
    catch(java.lang.Exception e)
    {
        // Only Exceptions are caught, so an Error leaves unwrapped. RemoteException and the
        // declared exceptions pass through, and anything else becomes an UnexpectedException with
        // it as the cause.
        if (e instanceof RemoteException) throw (RemoteException) e;
        if (e instanceof CommandException) throw (CommandException) e;
        if (e instanceof SystemException) throw (SystemException) e;
        throw new UnexpectedException("Unexpected exception in com.rsa.command.CommandServerBean.executeCommandManagedTx():"
            + EOL + StackTraceUtils.throwable2StackTrace(e), e);
    }
    }


    // EJBLocalObject/EJBObject methods.
    
    // Implement the EJBObject's remove method.
    public void remove()
        throws java.rmi.RemoteException, javax.ejb.RemoveException
    {
        // These delegations differ only in the static descriptor passed, and each must match its
        // own method.
        super.remove(md_eo_remove);
    }


    // Override getEJBHome and its behavior.
    public javax.ejb.EJBHome getEJBHome()
        throws java.rmi.RemoteException
    {
        return super.getEJBHome(md_eo_getEJBHome);
    }

    // Override getHandle and its behavior.
    public javax.ejb.Handle getHandle()
        throws java.rmi.RemoteException
    {
        return super.getHandle(md_eo_getHandle);
    }

    // Delegate getPrimaryKey to the container.
    public Object getPrimaryKey()
        throws java.rmi.RemoteException
    {
        return super.getPrimaryKey(md_eo_getPrimaryKey);            
    }

    // Implement the EJBObject isIdentical method.
    public boolean isIdentical(javax.ejb.EJBObject eo)
        throws java.rmi.RemoteException
    {
        return super.isIdentical(md_eo_isIdentical_javax_ejb_EJBObject, eo);
    }

    /**
     * Read at every call but not assigned in this class. Each must be set before the first call of
     * its method.
     */
    static public MethodDescriptor md_eo_executeFrameworkManagedTx_Scom_rsa_command_TargetableCommand;
    /**
     * A descriptor that is still null when its method is called is passed on as null.
     */
    static public MethodDescriptor md_eo_executeCommandManagedTx_Scom_rsa_command_TargetableCommand;
    static public MethodDescriptor md_eo_remove;
    static public MethodDescriptor md_ejbRemove_javax_ejb_Handle;
    static public MethodDescriptor md_ejbRemove_O;
    static public MethodDescriptor md_eo_getEJBHome;
    static public MethodDescriptor md_eo_getHandle;
    static public MethodDescriptor md_eo_getPrimaryKey;
    static public MethodDescriptor md_eo_isIdentical_javax_ejb_EJBObject;

    @Override
    public void operationsComplete()
    {
        super.operationsComplete();
    }
}
