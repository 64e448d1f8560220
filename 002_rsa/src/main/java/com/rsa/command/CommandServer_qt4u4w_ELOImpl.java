/*
 * Wraps a stateless bean reached through CommandServer_qt4u4w_Intf as a local object for callers
 * in the same process. Each business call runs in a fixed order: container preInvoke, then a retry
 * loop that calls the bean while its method state is set to 128 and it is pushed on the
 * allowed-methods stack, then postInvokeCleanup. Whatever fails in the bean, in the retry check or
 * in cleanup reaches the caller as CommandException, SystemException or EJBException. Home,
 * handle, key and identity queries are answered by the superclass, and any attempt to serialize
 * the object throws.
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

public final class CommandServer_qt4u4w_ELOImpl
  extends StatelessEJBLocalObject
  implements CommandServerLocal, PlatformConstants, Serializable, EJBLocalObject
{
  /**
   * Public static descriptors with no assignment in this class; they must be set before use, and
   * each method passes its own one to the container.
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
    // The two arguments go to the container inside an EJBContextHandler, and the wrapper it
    // returns is used by every later step of this call.
    InvocationWrapper wrapper = super.preInvoke(descriptor, new EJBContextHandler(descriptor, new Object[] { arg, command }));
    TargetableCommand result = null;
    boolean retry;
    // Re-invoke the bean for as long as the container asks for a transaction retry.
    do
    {
      // Fetching the bean inside the loop means a retried pass picks up whatever instance the
      // wrapper holds then.
      CommandServer_qt4u4w_Intf bean = (CommandServer_qt4u4w_Intf)wrapper.getBean();
      // The state read here is put back in the finally block, so the bean's earlier state survives
      // a thrown exception.
      int state = bean.__WL_getMethodState();
      try
      {
        // Push and pop are paired through try/finally so the allowed-methods stack does not grow
        // when the bean throws.
        AllowedMethodsHelper.pushBean(bean);
        bean.__WL_setMethodState(128);
        result = bean.executeCommandManagedTx(arg, command);
      }
      catch (Throwable caught)
      {
        // Every throwable is recorded instead of thrown, letting postInvokeTxRetry and cleanup
        // decide its fate; a failed first pass leaves result null.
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
        // An error from the retry check replaces the recorded one and stops the loop.
        throwable = retryError;
        retry = false;
      }
    } while (retry);
    try
    {
      // Only an exception raised by cleanup escapes this method, so a failure reaches the caller
      // only if cleanup rethrows it.
      postInvokeCleanup(wrapper, throwable);
    }
    catch (Throwable cleanupError)
    {
      // EJBException, CommandException and SystemException are rethrown as they are. Any other
      // throwable, for instance a NullPointerException, is turned into a new EJBException whose
      // text holds the message and stack trace but which has no cause attached.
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
   * Identical sequence to executeCommandManagedTx, calling the bean's framework-managed method
   * under its own descriptor.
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
      CommandServer_qt4u4w_Intf bean = (CommandServer_qt4u4w_Intf)wrapper.getBean();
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

  public void remove()
    throws RemoveException
  {
    // The superclass removes the bean using this operation's descriptor, without the retry or
    // mapping logic of the business methods.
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
    // Writing this object to a stream always throws EJBException, so a local reference can never
    // travel to a remote client.
    throw new EJBException("Attempt to pass a reference to an EJBLocalObject to a remote client.  A local EJB component may only be accessed by clients co-located in the same ear or standalone jar file.");
  }

  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    // Reading one from a stream is refused the same way.
    throw new EJBException("Attempt to pass a reference to an EJBLocalObject to a remote client.  A local EJB component may only be accessed by clients co-located in the same ear or standalone jar file.");
  }

  public void operationsComplete()
  {
    // Plain forwarding to the superclass.
    super.operationsComplete();
  }
}
