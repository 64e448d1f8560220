package com.rsa.command;

import com.rsa.common.SystemException;

import javax.ejb.EJBException;

import weblogic.ejb.container.internal.AllowedMethodsHelper;
import weblogic.ejb.container.internal.EJBContextHandler;
import weblogic.ejb.container.internal.InvocationWrapper;
import weblogic.ejb.container.internal.MethodDescriptor;
import weblogic.utils.StackTraceUtils;

/**
 * WebLogic's implementation of the EJBLocalObject interface for CommandServerBean.
 */
public final class CommandServerSSLClientAuth_4p7yjx_ELOImpl
    extends weblogic.ejb.container.internal.StatelessEJBLocalObject
    implements CommandServerLocal, weblogic.utils.PlatformConstants,
               java.io.Serializable, weblogic.ejb.EJBLocalObject
{
    // Bean interfaces
    /**
     * CommandServerLocal entry point; runs the command with a framework managed transaction.
     */
    public TargetableCommand executeCommand(String sessionId, TargetableCommand command)
        throws CommandException, com.rsa.common.SystemException
    {
        // Delegates so both entry points share one container sequence; calls made through
        // executeCommand pass the executeFrameworkManagedTx descriptor to the container.
        return executeFrameworkManagedTx(sessionId, command);
    }

    public TargetableCommand executeFrameworkManagedTx(String uniqueId, TargetableCommand request)
        throws CommandException, com.rsa.common.SystemException
    {
// Holds the failure of the bean call or of postInvoke. It is handed to the container on every pass
// and to postInvokeCleanup at the end, instead of being thrown on the spot.
Throwable throwable = null;
    // Read once per call and passed to both preInvoke and the context handler, so the two always
    // describe the same method.
    MethodDescriptor md = md_eo_executeFrameworkManagedTx_Scom_rsa_command_TargetableCommand;

    // Perform preInvoke.  This gives us enough info to call the appropriate methods
    // on the real EnterpriseBean.
    InvocationWrapper wrapper = super.preInvoke(md, new EJBContextHandler(md, new Object[]{uniqueId, request}));

    // Since this is a TX method, we might have to retry the call.

    TargetableCommand result = null;

    // The initial value is never tested. The do/while body always runs once and assigns txRetry
    // before the condition is checked.
    boolean txRetry = false;
    do
    {
        // Cleared on each pass so a failure from an earlier attempt is not reported after a retry
        // that succeeds.
        throwable = null;
        // Get the bean.
        CommandServerSSLClientAuth_4p7yjx_Intf bean = (CommandServerSSLClientAuth_4p7yjx_Intf)  wrapper.getBean();

        // Saved before the change below so the finally block can put the bean back in the state it
        // had, whether the call returns or throws.
        int origMethodState = bean.__WL_getMethodState();
        try
        {
            // Ensure that the correct default allowed-methods bitmask is set up
            // for the duration of the invocation.
            AllowedMethodsHelper.pushBean(bean);
            // The state set here lasts only for the bean call. It is undone in the finally block
            // before postInvoke runs.
            bean.__WL_setMethodState(128);

            
                result = bean.executeFrameworkManagedTx(uniqueId, request);
        }

        catch(java.lang.Throwable t)
        {
            // Every Throwable, Errors included, is caught so postInvokeTxRetry sees it and decides
            // whether the loop runs again.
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

        // A true result repeats the whole pass. The bean is fetched again from the wrapper and its
        // state is reset.
        try
        {
            // call postInvoke to let the container know that a method call has completed.
            txRetry = super.postInvokeTxRetry(wrapper, throwable);
        }
        catch(java.lang.Throwable t)
        {
            // A failure inside postInvoke replaces any earlier one and ends the retry loop.
            throwable = t;
            txRetry = false;
        }
    } while (txRetry); // end of tx-retry do/while loop

    try
    {
        // Runs once, after the last pass, with the final throwable. result is returned only if
        // cleanup completes normally.
        postInvokeCleanup(wrapper, throwable);
        return result;
    }
    catch(java.lang.Throwable t)
    {
        // Only these pass through unchanged: EJBException is unchecked and the other two are
        // declared. Anything else, including an Error, is wrapped in an EJBException whose text
        // carries the original message and stack trace.
        if (t instanceof EJBException) throw (EJBException) t;
        if (t instanceof CommandException) throw (CommandException) t;
        if (t instanceof SystemException) throw (SystemException) t;
        throw new EJBException("Unexpected exception in com.rsa.command.CommandServerBean.executeFrameworkManagedTx():"
            + EOL + t.getMessage() + EOL + StackTraceUtils.throwable2StackTrace(t));
    }
    }
    /**
     * Same sequence as executeFrameworkManagedTx, with its own descriptor and bean method.
     * executeCommand never routes here.
     */
    public TargetableCommand executeCommandManagedTx(String uniqueId, TargetableCommand request)
        throws CommandException, com.rsa.common.SystemException
    {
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
        // Cleared per pass for the same reason as in executeFrameworkManagedTx.
        throwable = null;
        // Get the bean.
        CommandServerSSLClientAuth_4p7yjx_Intf bean = (CommandServerSSLClientAuth_4p7yjx_Intf)  wrapper.getBean();

        // Saved before the change below and put back in the finally block, whether the call
        // returns or throws.
        int origMethodState = bean.__WL_getMethodState();
        try
        {
            // Ensure that the correct default allowed-methods bitmask is set up
            // for the duration of the invocation.
            AllowedMethodsHelper.pushBean(bean);
            // Lasts only for the bean call. It is undone in the finally block before postInvoke
            // runs.
            bean.__WL_setMethodState(128);

            
                result = bean.executeCommandManagedTx(uniqueId, request);
        }

        catch(java.lang.Throwable t)
        {
            // Errors are caught too, so postInvokeTxRetry sees every failure when it decides on
            // another pass.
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
            // A postInvoke failure replaces the earlier one and ends the loop.
            throwable = t;
            txRetry = false;
        }
    } while (txRetry); // end of tx-retry do/while loop

    try
    {
        // Runs once, after the last pass, with the final throwable. result is returned only if
        // this completes normally.
        postInvokeCleanup(wrapper, throwable);
        return result;
    }
    catch(java.lang.Throwable t)
    {
        // EJBException, CommandException and SystemException pass through. Anything else, an Error
        // included, is wrapped in an EJBException with its message and stack trace.
        if (t instanceof EJBException) throw (EJBException) t;
        if (t instanceof CommandException) throw (CommandException) t;
        if (t instanceof SystemException) throw (SystemException) t;
        throw new EJBException("Unexpected exception in com.rsa.command.CommandServerBean.executeCommandManagedTx():"
            + EOL + t.getMessage() + EOL + StackTraceUtils.throwable2StackTrace(t));
    }
    }


    // EJBLocalObject/EJBObject methods.
    
    // Implement the EJBLocalObject's remove method.
    public void remove()
        throws javax.ejb.RemoveException
    {
        // Like the methods below, this only passes its own static descriptor to the container.
        // Each descriptor must be the one matching its method.
        super.remove(md_eo_remove);
    }


    public javax.ejb.EJBLocalHome getEJBLocalHome()
        throws javax.ejb.EJBException
    {
        return super.getEJBLocalHome(md_eo_getEJBLocalHome);
    }

    // Override getLocalHandle and its behavior.
    public weblogic.ejb20.interfaces.LocalHandle getLocalHandle()
        throws javax.ejb.EJBException
    {
        return super.getLocalHandle(md_eo_getLocalHandle);
    }

    // Delegate getPrimaryKey to the container.
    public Object getPrimaryKey()
        throws javax.ejb.EJBException
    {
        return super.getPrimaryKey(md_eo_getPrimaryKey);            
    }

    // Implement the EJBLocalObject isIdentical method.
    public boolean isIdentical(javax.ejb.EJBLocalObject eo)
        throws javax.ejb.EJBException
    {
        return super.isIdentical(md_eo_isIdentical_javax_ejb_EJBLocalObject, eo);
    }

    //
    // The following are included in the class to
    // prevent an EJBLocalObject from being Serialized.
    //

    private void writeObject(java.io.ObjectOutputStream out)
        throws java.io.IOException
    {
        // Thrown on writing and on reading, so a reference can be neither serialized nor restored
        // even though the class is Serializable.
        throw new javax.ejb.EJBException("Attempt to pass a reference to an EJBLocalObject to a remote client.  A local EJB component may only be accessed by clients co-located in the same ear or standalone jar file.");
    }

    private void readObject(java.io.ObjectInputStream in)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        throw new javax.ejb.EJBException("Attempt to pass a reference to an EJBLocalObject to a remote client.  A local EJB component may only be accessed by clients co-located in the same ear or standalone jar file.");
    }

            
    /**
     * None of these descriptors is assigned in this class. Each must be set before its method is
     * first called, since the value is read on every call.
     */
    static public MethodDescriptor md_eo_executeFrameworkManagedTx_Scom_rsa_command_TargetableCommand;
    /**
     * A descriptor that is still null when its method is called is passed on as null.
     */
    static public MethodDescriptor md_eo_executeCommandManagedTx_Scom_rsa_command_TargetableCommand;
    static public MethodDescriptor md_eo_remove;
    static public MethodDescriptor md_eo_getEJBLocalHome;
    static public MethodDescriptor md_eo_getLocalHandle;
    static public MethodDescriptor md_eo_getPrimaryKey;
    static public MethodDescriptor md_eo_isIdentical_javax_ejb_EJBLocalObject;

    @Override
    public void operationsComplete()
    {
        super.operationsComplete();
    }
}
