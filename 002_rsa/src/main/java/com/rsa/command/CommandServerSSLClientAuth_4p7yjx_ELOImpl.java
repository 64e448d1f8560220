/*
 * Gives in-process callers a local handle on a stateless bean that runs TargetableCommand objects.
 * Each business call goes through the container's preInvoke, then a loop that takes the bean
 * instance from the invocation wrapper, sets its method state and the allowed-methods stack for
 * the call, and asks postInvokeTxRetry whether to go again. A final postInvokeCleanup step turns
 * any failure into a declared exception or an EJBException. The standard local-object operations
 * go straight to the superclass with their descriptor, and serialization is refused outright.
 */
package com.rsa.command;

import com.rsa.common.SystemException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.RemoveException;

import weblogic.ejb.EJBLocalObject;
import weblogic.ejb.container.internal.AllowedMethodsHelper;
import weblogic.ejb.container.internal.EJBContextHandler;
import weblogic.ejb.container.internal.InvocationWrapper;
import weblogic.ejb.container.internal.MethodDescriptor;
import weblogic.ejb.container.internal.StatelessEJBLocalObject;
import weblogic.ejb20.interfaces.LocalHandle;
import weblogic.utils.PlatformConstants;
import weblogic.utils.StackTraceUtils;

public final class CommandServerSSLClientAuth_4p7yjx_ELOImpl
  extends StatelessEJBLocalObject
  implements CommandServerLocal, PlatformConstants, Serializable, EJBLocalObject
{
  /**
   * These descriptors are public and static, and nothing in this class assigns them, so they must
   * be set before the first call arrives; each method passes only its own descriptor to the
   * superclass.
   */
  public static MethodDescriptor md_eo_executeCommandManagedTx_Scom_rsa_command_TargetableCommand;
  public static MethodDescriptor md_eo_executeFrameworkManagedTx_Scom_rsa_command_TargetableCommand;
  public static MethodDescriptor md_eo_remove;
  public static MethodDescriptor md_eo_getEJBLocalHome;
  public static MethodDescriptor md_eo_getLocalHandle;
  public static MethodDescriptor md_eo_getPrimaryKey;
  public static MethodDescriptor md_eo_isIdentical_javax_ejb_EJBLocalObject;

  public TargetableCommand executeCommandManagedTx(String arg, TargetableCommand command)
    throws CommandException, SystemException
  {
    Throwable throwable = null;
    MethodDescriptor descriptor = md_eo_executeCommandManagedTx_Scom_rsa_command_TargetableCommand;
    // The call's arguments are boxed into an EJBContextHandler for the container; the returned
    // wrapper is reused for every retry pass and is handed back to postInvokeTxRetry and
    // postInvokeCleanup.
    InvocationWrapper wrapper = super.preInvoke(descriptor, new EJBContextHandler(descriptor, new Object[] { arg, command }));
    TargetableCommand result = null;
    boolean retry;
    // Re-invoke the bean for as long as the container asks for a transaction retry.
    do
    {
      // The bean is taken from the wrapper on each pass rather than once, so a retry runs on
      // whatever instance the wrapper holds at that moment.
      CommandServerSSLClientAuth_4p7yjx_Intf bean = (CommandServerSSLClientAuth_4p7yjx_Intf)wrapper.getBean();
      // The previous method state is saved and restored in the finally block, so a bean at state 0
      // is set to 128 for the call and goes back to 0 even if the call throws.
      int state = bean.__WL_getMethodState();
      try
      {
        // pushBean and popBean are paired through try/finally, so the helper's stack stays
        // balanced when the bean method fails.
        AllowedMethodsHelper.pushBean(bean);
        bean.__WL_setMethodState(128);
        result = bean.executeCommandManagedTx(arg, command);
      }
      catch (Throwable caught)
      {
        // Any throwable, Errors included, is caught so that the retry check and cleanup still run;
        // on failure result keeps its earlier value, which is null on the first pass.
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
        // A failure in the retry check replaces the bean's error and ends the loop.
        throwable = retryError;
        retry = false;
      }
    } while (retry);
    try
    {
      // This method throws only from the catch below, so a failure reaches the caller only if
      // cleanup raises it from the throwable passed in.
      postInvokeCleanup(wrapper, throwable);
    }
    catch (Throwable cleanupError)
    {
      // EJBException and the two declared exceptions pass through unchanged. Anything else, for
      // example an IllegalStateException, becomes a new EJBException that holds the original
      // message and stack trace only as text, with no cause attached.
      if ((cleanupError instanceof EJBException)) {
        throw ((EJBException)cleanupError);
      }
      if ((cleanupError instanceof CommandException)) {
        throw ((CommandException)cleanupError);
      }
      if ((cleanupError instanceof SystemException)) {
        throw ((SystemException)cleanupError);
      }
      throw new EJBException("Unexpected exception in com.rsa.command.CommandServerBean.executeCommandManagedTx():" + EOL + cleanupError.getMessage() + EOL + StackTraceUtils.throwable2StackTrace(cleanupError));
    }
    return result;
  }

  /**
   * Runs the same sequence as executeCommandManagedTx; only the descriptor, the bean method called
   * and the method name in the fallback message differ.
   */
  public TargetableCommand executeFrameworkManagedTx(String arg, TargetableCommand command)
    throws CommandException, SystemException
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
      postInvokeCleanup(wrapper, throwable);
    }
    catch (Throwable cleanupError)
    {
      if ((cleanupError instanceof EJBException)) {
        throw ((EJBException)cleanupError);
      }
      if ((cleanupError instanceof CommandException)) {
        throw ((CommandException)cleanupError);
      }
      if ((cleanupError instanceof SystemException)) {
        throw ((SystemException)cleanupError);
      }
      throw new EJBException("Unexpected exception in com.rsa.command.CommandServerBean.executeFrameworkManagedTx():" + EOL + cleanupError.getMessage() + EOL + StackTraceUtils.throwable2StackTrace(cleanupError));
    }
    return result;
  }

  /**
   * No invocation wrapping happens here; the superclass performs the removal using the remove
   * descriptor.
   */
  public void remove()
    throws RemoveException
  {
    super.remove(md_eo_remove);
  }

  public EJBLocalHome getEJBLocalHome()
    throws EJBException
  {
    return super.getEJBLocalHome(md_eo_getEJBLocalHome);
  }

  public LocalHandle getLocalHandle()
    throws EJBException
  {
    return super.getLocalHandle(md_eo_getLocalHandle);
  }

  public Object getPrimaryKey()
    throws EJBException
  {
    return super.getPrimaryKey(md_eo_getPrimaryKey);
  }

  public boolean isIdentical(javax.ejb.EJBLocalObject other)
    throws EJBException
  {
    return super.isIdentical(md_eo_isIdentical_javax_ejb_EJBLocalObject, other);
  }

  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    // Serialization always throws an unchecked EJBException, so this local reference can never be
    // written to a stream, for example as an argument of a remote call.
    throw new EJBException("Attempt to pass a reference to an EJBLocalObject to a remote client.  A local EJB component may only be accessed by clients co-located in the same ear or standalone jar file.");
  }

  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    // Reading an instance from a stream fails the same way, so none can be rebuilt from serialized
    // data.
    throw new EJBException("Attempt to pass a reference to an EJBLocalObject to a remote client.  A local EJB component may only be accessed by clients co-located in the same ear or standalone jar file.");
  }

  public void operationsComplete()
  {
    // Only forwards to the superclass, with nothing added at this level.
    super.operationsComplete();
  }
}
