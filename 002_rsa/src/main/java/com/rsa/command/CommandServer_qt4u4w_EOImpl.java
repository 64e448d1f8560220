/*
 * Exposes a remote stateless session bean whose two command calls go through the container's
 * invocation cycle, while the standard EJBObject operations just pass their descriptor to the
 * superclass. Each business call packs its arguments into a context handler and gets an invocation
 * wrapper from preInvoke. It then calls the bean between a pushBean/popBean pair, with the method
 * state changed for the duration, and asks postInvokeTxRetry whether to run the call again. After
 * the loop, postInvokeCleanup settles the outcome and any exception is mapped to the method's
 * declared types. The public static descriptors are the shared state every method passes to the
 * container.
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

public final class CommandServer_qt4u4w_EOImpl extends StatelessEJBObject
  implements CommandServer, PlatformConstants, EJBObject {

  // Remote interface method descriptors
  public static MethodDescriptor md_eo_executeCommandManagedTx_Scom_rsa_command_TargetableCommand;
  public static MethodDescriptor md_eo_executeFrameworkManagedTx_Scom_rsa_command_TargetableCommand;
  public static MethodDescriptor md_eo_remove;
  public static MethodDescriptor md_ejbRemove_javax_ejb_Handle;
  public static MethodDescriptor md_ejbRemove_O;
  public static MethodDescriptor md_eo_getEJBHome;
  public static MethodDescriptor md_eo_getHandle;
  public static MethodDescriptor md_eo_getPrimaryKey;
  public static MethodDescriptor md_eo_isIdentical_javax_ejb_EJBObject;

  /**
   * Implementation of com.rsa.command.CommandServer
   */
  public TargetableCommand executeCommandManagedTx ( String p1, TargetableCommand p2 ) throws CommandException, SystemException,RemoteException 
  { 
    Throwable localThrowable = null;
    TargetableCommand ret = null;

    // The descriptor identifies this method to the container in preInvoke, in the context handler
    // and in both post-invoke steps.
    MethodDescriptor md = md_eo_executeCommandManagedTx_Scom_rsa_command_TargetableCommand;
    EJBContextHandler ctx = new EJBContextHandler(md, new Object[] {p1, p2});
    // preInvoke runs once, outside the loop, so every retry reuses the same wrapper.
    InvocationWrapper wrap = super.preInvoke(md, ctx);
    boolean redoFlag;
    do {
      redoFlag = false;
      localThrowable = null;
      // The bean is taken from the wrapper on each pass, so a retry uses whatever bean the wrapper
      // holds at that time.
      CommandServer_qt4u4w_Intf bean =
            (CommandServer_qt4u4w_Intf) wrap.getBean();
      // The previous state is saved so the finally block can restore it whether the bean returns
      // or throws.
      int prevState = bean.__WL_getMethodState();
      try {
        AllowedMethodsHelper.pushBean(bean);
        bean.__WL_setMethodState(128);
        ret = bean.executeCommandManagedTx(p1, p2);
      } catch (Throwable t) {
        // Every throwable is caught here instead of propagating, so postInvokeTxRetry always runs
        // and receives the failure.
        localThrowable = t;
      } finally {
        bean.__WL_setMethodState(prevState);
        AllowedMethodsHelper.popBean();
      }
      try {
        // A true result repeats the whole call; localThrowable is cleared at the top of the loop,
        // but ret keeps the last value assigned to it.
        redoFlag = super.postInvokeTxRetry(wrap, localThrowable);
      } catch (Throwable postEx) {
        // An exception from postInvokeTxRetry replaces the bean's throwable and ends the loop.
        localThrowable = postEx;
        redoFlag = false;
      }
    } while (redoFlag);
    try {
      // The return is reached only if cleanup completes without throwing.
      super.postInvokeCleanup(wrap, localThrowable);
      return ret;
    } catch (Exception exc) {
        // Declared exception types pass through as they are; anything else, such as a
        // RuntimeException, is wrapped in an UnexpectedException that carries its stack trace text
        // and keeps the original as cause.
        if (exc instanceof RemoteException) {
          throw (RemoteException)exc;
        }
      if (exc instanceof CommandException) {
        throw (CommandException) exc;
      } else if (exc instanceof SystemException) {
        throw (SystemException) exc;
      }
      throw new UnexpectedException("Unexpected exception in " + 
                "com.rsa.command.CommandServerBean.executeCommandManagedTx" + 
                "():" + EOL +
                StackTraceUtils.throwable2StackTrace(exc), exc);
    }
  }

  /**
   * Implementation of com.rsa.command.CommandServer
   */
  public TargetableCommand executeFrameworkManagedTx ( String p1, TargetableCommand p2 ) throws CommandException, SystemException,RemoteException 
  { 
    Throwable localThrowable = null;
    TargetableCommand ret = null;

    // Follows the same steps as executeCommandManagedTx, differing only in the descriptor, the
    // bean method called and the method name in the wrapping message.
    MethodDescriptor md = md_eo_executeFrameworkManagedTx_Scom_rsa_command_TargetableCommand;
    EJBContextHandler ctx = new EJBContextHandler(md, new Object[] {p1, p2});
    InvocationWrapper wrap = super.preInvoke(md, ctx);
    boolean redoFlag;
    do {
      redoFlag = false;
      localThrowable = null;
      CommandServer_qt4u4w_Intf bean =
            (CommandServer_qt4u4w_Intf) wrap.getBean();
      int prevState = bean.__WL_getMethodState();
      try {
        AllowedMethodsHelper.pushBean(bean);
        bean.__WL_setMethodState(128);
        ret = bean.executeFrameworkManagedTx(p1, p2);
      } catch (Throwable t) {
        localThrowable = t;
      } finally {
        bean.__WL_setMethodState(prevState);
        AllowedMethodsHelper.popBean();
      }
      try {
        redoFlag = super.postInvokeTxRetry(wrap, localThrowable);
      } catch (Throwable postEx) {
        localThrowable = postEx;
        redoFlag = false;
      }
    } while (redoFlag);
    try {
      super.postInvokeCleanup(wrap, localThrowable);
      return ret;
    } catch (Exception exc) {
        if (exc instanceof RemoteException) {
          throw (RemoteException)exc;
        }
      if (exc instanceof CommandException) {
        throw (CommandException) exc;
      } else if (exc instanceof SystemException) {
        throw (SystemException) exc;
      }
      throw new UnexpectedException("Unexpected exception in " + 
                "com.rsa.command.CommandServerBean.executeFrameworkManagedTx" + 
                "():" + EOL +
                StackTraceUtils.throwable2StackTrace(exc), exc);
    }
  }

  /**
   * Implementation of javax.ejb.EJBObject
   */
  public void remove ()   throws RemoveException
    ,RemoteException {
    // remove and the other EJBObject methods skip the retry loop and give the container only their
    // descriptor, plus the argument for isIdentical.
    super.remove(md_eo_remove);
  }

  /**
   * Implementation of javax.ejb.EJBObject
   */
  public EJBHome getEJBHome ()   throws RemoteException {
    return super.getEJBHome(md_eo_getEJBHome);
  }

  /**
   * Implementation of javax.ejb.EJBObject
   */
  public Handle getHandle ()   throws RemoteException {
    return super.getHandle(md_eo_getHandle);
  }

  /**
   * Implementation of javax.ejb.EJBObject
   */
  public Object getPrimaryKey ()   throws RemoteException {
    return super.getPrimaryKey(md_eo_getPrimaryKey);
  }

  /**
   * Implementation of javax.ejb.EJBObject
   */
  public boolean isIdentical ( javax.ejb.EJBObject p1)   throws RemoteException {
    return super.isIdentical(md_eo_isIdentical_javax_ejb_EJBObject, p1);
  }

  @Override
  public void operationsComplete() {
    super.operationsComplete();
  }

}
