/*
 * Gives remote callers a handle on the stateless command bean and routes each business call
 * through the container in a fixed order. First comes preInvoke, then a loop that calls the bean
 * with its method state and allowed-methods stack set and asks postInvokeTxRetry whether to
 * repeat. Last comes postInvokeCleanup. Failures come out the remote way: RemoteException and the
 * declared exceptions pass through, and other exceptions become java.rmi.UnexpectedException
 * carrying the original as cause. The EJBObject operations, remove included, are handed to the
 * superclass with their descriptors.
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

public final class CommandServerSSLClientAuth_4p7yjx_EOImpl
  extends StatelessEJBObject
  implements CommandServer, PlatformConstants, EJBObject
{
  /**
   * These public static descriptors are not assigned anywhere in this class, so they must be in
   * place before calls arrive; each business or EJBObject method reads only the descriptor for its
   * own operation.
   */
  public static MethodDescriptor md_eo_executeCommandManagedTx_Scom_rsa_command_TargetableCommand;
  public static MethodDescriptor md_eo_executeFrameworkManagedTx_Scom_rsa_command_TargetableCommand;
  public static MethodDescriptor md_eo_remove;
  public static MethodDescriptor md_ejbRemove_javax_ejb_Handle;
  public static MethodDescriptor md_ejbRemove_O;
  public static MethodDescriptor md_eo_getEJBHome;
  public static MethodDescriptor md_eo_getHandle;
  public static MethodDescriptor md_eo_getPrimaryKey;
  public static MethodDescriptor md_eo_isIdentical_javax_ejb_EJBObject;

  public TargetableCommand executeCommandManagedTx(String arg, TargetableCommand command)
    throws CommandException, SystemException, RemoteException
  {
    Throwable throwable = null;
    MethodDescriptor descriptor = md_eo_executeCommandManagedTx_Scom_rsa_command_TargetableCommand;
    // The wrapper returned here keeps the bean and the call context across all retry passes and is
    // passed to both post-invoke steps.
    InvocationWrapper wrapper = super.preInvoke(descriptor, new EJBContextHandler(descriptor, new Object[] { arg, command }));
    TargetableCommand result = null;
    boolean retry;
    // Re-invoke the bean for as long as the container asks for a transaction retry.
    do
    {
      // The bean is fetched anew on each pass, so a retried call uses the instance the wrapper
      // currently holds.
      CommandServerSSLClientAuth_4p7yjx_Intf bean = (CommandServerSSLClientAuth_4p7yjx_Intf)wrapper.getBean();
      // The saved state is restored in the finally block; a bean at state 0 runs at 128 and
      // returns to 0 whether or not the call throws.
      int state = bean.__WL_getMethodState();
      try
      {
        AllowedMethodsHelper.pushBean(bean);
        bean.__WL_setMethodState(128);
        result = bean.executeCommandManagedTx(arg, command);
      }
      catch (Throwable caught)
      {
        // The bean's failure is recorded rather than thrown, so the retry decision and cleanup
        // always see it; result stays null if the first pass fails.
        throwable = caught;
      }
      finally
      {
        bean.__WL_setMethodState(state);
        AllowedMethodsHelper.popBean();
      }
      try
      {
        retry = super.postInvokeTxRetry(wrapper, throwable);
      }
      catch (Throwable retryError)
      {
        // If the retry check throws, its error becomes the one given to cleanup and no further
        // pass runs.
        throwable = retryError;
        retry = false;
      }
    } while (retry);
    try
    {
      super.postInvokeCleanup(wrapper, throwable);
    }
    catch (Exception cleanupError)
    {
      // Only Exception is caught, so an Error raised by cleanup reaches the caller unwrapped.
      // Other checked or runtime exceptions end as UnexpectedException, a RemoteException
      // subclass, which keeps the original as its cause.
      if ((cleanupError instanceof RemoteException)) {
        throw ((RemoteException)cleanupError);
      }
      if ((cleanupError instanceof CommandException)) {
        throw ((CommandException)cleanupError);
      }
      if ((cleanupError instanceof SystemException)) {
        throw ((SystemException)cleanupError);
      }
      throw new UnexpectedException("Unexpected exception in com.rsa.command.CommandServerBean.executeCommandManagedTx():" + EOL + StackTraceUtils.throwable2StackTrace(cleanupError), cleanupError);
    }
    return result;
  }

  /**
   * Runs the same sequence as executeCommandManagedTx for the framework-managed bean method; only
   * the descriptor and the name in the fallback message differ.
   */
  public TargetableCommand executeFrameworkManagedTx(String arg, TargetableCommand command)
    throws CommandException, SystemException, RemoteException
  {
    Throwable throwable = null;
    MethodDescriptor descriptor = md_eo_executeFrameworkManagedTx_Scom_rsa_command_TargetableCommand;
    InvocationWrapper wrapper = super.preInvoke(descriptor, new EJBContextHandler(descriptor, new Object[] { arg, command }));
    TargetableCommand result = null;
    boolean retry;
    // Re-invoke the bean for as long as the container asks for a transaction retry.
    do
    {
      CommandServerSSLClientAuth_4p7yjx_Intf bean = (CommandServerSSLClientAuth_4p7yjx_Intf)wrapper.getBean();
      int state = bean.__WL_getMethodState();
      try
      {
        AllowedMethodsHelper.pushBean(bean);
        bean.__WL_setMethodState(128);
        result = bean.executeFrameworkManagedTx(arg, command);
      }
      catch (Throwable caught)
      {
        throwable = caught;
      }
      finally
      {
        bean.__WL_setMethodState(state);
        AllowedMethodsHelper.popBean();
      }
      try
      {
        retry = super.postInvokeTxRetry(wrapper, throwable);
      }
      catch (Throwable retryError)
      {
        throwable = retryError;
        retry = false;
      }
    } while (retry);
    try
    {
      super.postInvokeCleanup(wrapper, throwable);
    }
    catch (Exception cleanupError)
    {
      if ((cleanupError instanceof RemoteException)) {
        throw ((RemoteException)cleanupError);
      }
      if ((cleanupError instanceof CommandException)) {
        throw ((CommandException)cleanupError);
      }
      if ((cleanupError instanceof SystemException)) {
        throw ((SystemException)cleanupError);
      }
      throw new UnexpectedException("Unexpected exception in com.rsa.command.CommandServerBean.executeFrameworkManagedTx():" + EOL + StackTraceUtils.throwable2StackTrace(cleanupError), cleanupError);
    }
    return result;
  }

  public void remove()
    throws RemoveException, RemoteException
  {
    // Removal is done entirely by the superclass with the remove descriptor; no retry loop or
    // exception mapping applies here.
    super.remove(md_eo_remove);
  }

  public EJBHome getEJBHome()
    throws RemoteException
  {
    return super.getEJBHome(md_eo_getEJBHome);
  }

  public Handle getHandle()
    throws RemoteException
  {
    return super.getHandle(md_eo_getHandle);
  }

  public Object getPrimaryKey()
    throws RemoteException
  {
    return super.getPrimaryKey(md_eo_getPrimaryKey);
  }

  public boolean isIdentical(javax.ejb.EJBObject other)
    throws RemoteException
  {
    return super.isIdentical(md_eo_isIdentical_javax_ejb_EJBObject, other);
  }

  public void operationsComplete()
  {
    // Only delegates to the superclass.
    super.operationsComplete();
  }
}
