/*
 * Client-side proxy for the CommandServerHome remote home. Each public method packs its arguments
 * into an Object array and passes them to the RemoteReference taken from the StubInfo, together
 * with a per-method RuntimeMethodDescriptor and the matching reflective Method. The descriptors
 * and the Method array are static and are built once, on the first construction, by
 * ensureInitialized. Every method then reads them by a fixed index from 0 to 9, so the order
 * returned by Utilities.getRemoteRMIMethods must line up with those indexes. Results come back as
 * Object and are cast to the declared return type.
 */
package com.rsa.command;

import java.lang.reflect.Method;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;

import weblogic.ejb20.interfaces.RemoteHome;
import weblogic.rmi.extensions.RemoteRuntimeException;
import weblogic.rmi.extensions.server.RemoteReference;
import weblogic.rmi.extensions.server.RuntimeMethodDescriptor;
import weblogic.rmi.internal.MethodDescriptor;
import weblogic.rmi.internal.Stub;
import weblogic.rmi.internal.StubInfo;
import weblogic.rmi.internal.StubInfoIntf;
import weblogic.rmi.utils.Utilities;

/**
 * Implements CommandServerHome together with the EJBHome and RemoteHome contracts, so a single
 * proxy carries both the bean-specific create call and the allocate, removal, metadata and
 * undeploy calls.
 */
public final class CommandServer_qt4u4w_HomeImpl_1000_WLStub
  extends Stub
  implements StubInfoIntf, CommandServerHome, EJBHome, RemoteHome
{

  /**
   * Set once in the constructor from the StubInfo; every remote call in this class goes through
   * it.
   */
  private final RemoteReference remoteRef;
  private final StubInfo stubinfo;

  /**
   * ensureInitialized runs on every construction but does its work only for the first one; later
   * stubs reuse the descriptors built from that first StubInfo's timeouts and object ID.
   */
  public CommandServer_qt4u4w_HomeImpl_1000_WLStub(StubInfo stubinfo)
  {
    super(stubinfo);
    this.stubinfo = stubinfo;
    remoteRef = this.stubinfo.getRemoteRef();
    ensureInitialized(this.stubinfo);
  }

  public StubInfo getStubInfo()
  {
    return stubinfo;
  }

  /**
   * Read and written only inside the synchronized ensureInitialized, so the descriptors are built
   * at most once per loaded class.
   */
  private static boolean initialized;
  /**
   * One descriptor per remote method, each paired with the Method at the same index in methods;
   * the order of these field declarations differs from the index order, and ensureInitialized
   * holds the real mapping.
   */
  private static RuntimeMethodDescriptor getEJBMetaDataDescriptor;
  private static RuntimeMethodDescriptor getHomeHandleDescriptor;
  private static RuntimeMethodDescriptor allocateWithKeyDescriptor;
  private static RuntimeMethodDescriptor getIsIdenticalKeyDescriptor;
  private static RuntimeMethodDescriptor usesBeanManagedTxDescriptor;
  private static RuntimeMethodDescriptor undeployDescriptor;
  private static RuntimeMethodDescriptor removeByKeyDescriptor;
  private static RuntimeMethodDescriptor allocateDescriptor;
  private static RuntimeMethodDescriptor createDescriptor;
  private static RuntimeMethodDescriptor removeByHandleDescriptor;
  /**
   * Remote methods of the stub's interfaces, indexed in the order Utilities.getRemoteRMIMethods
   * returns them; the code reads indexes 0 through 9, so it needs at least ten entries.
   */
  private static Method[] methods;

  /**
   * Synchronized on the class, so concurrent first constructions cannot build the descriptors
   * twice or observe a half-filled set. initialized becomes true only after all ten assignments,
   * so if one of them throws, for instance NoClassDefFoundError from classForName, the next
   * construction starts over.
   */
  private static synchronized void ensureInitialized(StubInfo stubinfo) {
    if( initialized) return;
    methods = Utilities.getRemoteRMIMethods(stubinfo.getInterfaces());
    // Index 0 is the no-argument allocateEJBObject. The home interface Class is looked up on first
    // use and cached in commandServerHomeClass, so the nine lines below reuse it. Each descriptor
    // takes the timeout the StubInfo gives for its own Method and the object ID of the remote
    // reference.
    allocateDescriptor = new MethodDescriptor(methods[0], commandServerHomeClass == null ? commandServerHomeClass = classForName("com.rsa.command.CommandServerHome") : commandServerHomeClass, false, true, false, true, stubinfo.getTimeOut(methods[0]), stubinfo.getRemoteRef().getObjectID());
    allocateWithKeyDescriptor = new MethodDescriptor(methods[1], commandServerHomeClass == null ? commandServerHomeClass = classForName("com.rsa.command.CommandServerHome") : commandServerHomeClass, false, true, false, true, stubinfo.getTimeOut(methods[1]), stubinfo.getRemoteRef().getObjectID());
    createDescriptor = new MethodDescriptor(methods[2], commandServerHomeClass == null ? commandServerHomeClass = classForName("com.rsa.command.CommandServerHome") : commandServerHomeClass, false, true, false, true, stubinfo.getTimeOut(methods[2]), stubinfo.getRemoteRef().getObjectID());
    // The index used for each descriptor here must be the same methods[...] index that the
    // corresponding public method passes to invoke; if the two disagree, a call would travel with
    // the wrong descriptor.
    getEJBMetaDataDescriptor = new MethodDescriptor(methods[3], commandServerHomeClass == null ? commandServerHomeClass = classForName("com.rsa.command.CommandServerHome") : commandServerHomeClass, false, true, false, true, stubinfo.getTimeOut(methods[3]), stubinfo.getRemoteRef().getObjectID());
    getHomeHandleDescriptor = new MethodDescriptor(methods[4], commandServerHomeClass == null ? commandServerHomeClass = classForName("com.rsa.command.CommandServerHome") : commandServerHomeClass, false, true, false, true, stubinfo.getTimeOut(methods[4]), stubinfo.getRemoteRef().getObjectID());
    getIsIdenticalKeyDescriptor = new MethodDescriptor(methods[5], commandServerHomeClass == null ? commandServerHomeClass = classForName("com.rsa.command.CommandServerHome") : commandServerHomeClass, false, true, false, true, stubinfo.getTimeOut(methods[5]), stubinfo.getRemoteRef().getObjectID());
    removeByKeyDescriptor = new MethodDescriptor(methods[6], commandServerHomeClass == null ? commandServerHomeClass = classForName("com.rsa.command.CommandServerHome") : commandServerHomeClass, false, true, false, true, stubinfo.getTimeOut(methods[6]), stubinfo.getRemoteRef().getObjectID());
    removeByHandleDescriptor = new MethodDescriptor(methods[7], commandServerHomeClass == null ? commandServerHomeClass = classForName("com.rsa.command.CommandServerHome") : commandServerHomeClass, false, true, false, true, stubinfo.getTimeOut(methods[7]), stubinfo.getRemoteRef().getObjectID());
    undeployDescriptor = new MethodDescriptor(methods[8], commandServerHomeClass == null ? commandServerHomeClass = classForName("com.rsa.command.CommandServerHome") : commandServerHomeClass, false, true, false, true, stubinfo.getTimeOut(methods[8]), stubinfo.getRemoteRef().getObjectID());
    usesBeanManagedTxDescriptor = new MethodDescriptor(methods[9], commandServerHomeClass == null ? commandServerHomeClass = classForName("com.rsa.command.CommandServerHome") : commandServerHomeClass, false, true, false, true, stubinfo.getTimeOut(methods[9]), stubinfo.getRemoteRef().getObjectID());

    // Set last, so that a failure in any earlier line leaves the flag false.
    initialized = true;
  }

  /**
   * Turns a missing class into NoClassDefFoundError, which is an Error, so the lazy Class lookups
   * can sit inside expressions without a checked-exception handler.
   */
  static Class classForName(String className) {
    try { return Class.forName(className);
    } catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }

  /**
   * Sends an empty argument array. The remote result is cast to EJBObject, so a value of any other
   * type fails here with ClassCastException, which the RuntimeException handler rethrows
   * unchanged.
   */
  public final EJBObject allocateEJBObject()
    throws java.rmi.RemoteException
  {
    // Errors, runtime exceptions and RemoteException pass through exactly as thrown. Any other
    // throwable, which the signature cannot declare, is wrapped in RemoteRuntimeException with the
    // message "Unexpected Exception". The same handler chain repeats in every method below.
    try
    {
      Object args[] = new Object[0];
      Object result = remoteRef.invoke(
        null,
        allocateDescriptor,
        args,
        methods[0]);

      return ((EJBObject)result);
    }
    catch (java.lang.Error e) { throw e; }
    catch (java.lang.RuntimeException e) { throw e; }
    catch (java.rmi.RemoteException e) { throw e; }
    catch (Throwable e) { throw new RemoteRuntimeException("Unexpected Exception", e); }
  }

  /**
   * Single-argument form: p0 goes unchanged into slot 0 and is sent with the index-1 descriptor.
   */
  public final EJBObject allocateEJBObject(Object p0)
    throws java.rmi.RemoteException
  {
    try
    {
      Object args[] = new Object[1];
      args[0] = p0;
      Object result = remoteRef.invoke(
        null,
        allocateWithKeyDescriptor,
        args,
        methods[1]);

      return ((EJBObject)result);
    }
    catch (java.lang.Error e) { throw e; }
    catch (java.lang.RuntimeException e) { throw e; }
    catch (java.rmi.RemoteException e) { throw e; }
    catch (Throwable e) { throw new RemoteRuntimeException("Unexpected Exception", e); }
  }

  /**
   * Same pattern, except that CreateException is also passed through, so a failed remote create
   * reaches the caller as its checked type rather than wrapped.
   */
  public final CommandServer create()
    throws javax.ejb.CreateException,java.rmi.RemoteException
  {
    try
    {
      Object args[] = new Object[0];
      Object result = remoteRef.invoke(
        null,
        createDescriptor,
        args,
        methods[2]);

      return ((CommandServer)result);
    }
    catch (java.lang.Error e) { throw e; }
    catch (java.lang.RuntimeException e) { throw e; }
    catch (javax.ejb.CreateException e) { throw e; }
    catch (java.rmi.RemoteException e) { throw e; }
    catch (Throwable e) { throw new RemoteRuntimeException("Unexpected Exception", e); }
  }

  /**
   * No arguments; the result is cast to EJBMetaData.
   */
  public final EJBMetaData getEJBMetaData()
    throws java.rmi.RemoteException
  {
    try
    {
      Object args[] = new Object[0];
      Object result = remoteRef.invoke(
        null,
        getEJBMetaDataDescriptor,
        args,
        methods[3]);

      return ((EJBMetaData)result);
    }
    catch (java.lang.Error e) { throw e; }
    catch (java.lang.RuntimeException e) { throw e; }
    catch (java.rmi.RemoteException e) { throw e; }
    catch (Throwable e) { throw new RemoteRuntimeException("Unexpected Exception", e); }
  }

  /**
   * No arguments; the result is cast to HomeHandle.
   */
  public final HomeHandle getHomeHandle()
    throws java.rmi.RemoteException
  {
    try
    {
      Object args[] = new Object[0];
      Object result = remoteRef.invoke(
        null,
        getHomeHandleDescriptor,
        args,
        methods[4]);

      return ((HomeHandle)result);
    }
    catch (java.lang.Error e) { throw e; }
    catch (java.lang.RuntimeException e) { throw e; }
    catch (java.rmi.RemoteException e) { throw e; }
    catch (Throwable e) { throw new RemoteRuntimeException("Unexpected Exception", e); }
  }

  /**
   * The remote String is returned as it arrives; a null result stays null after the cast.
   */
  public final String getIsIdenticalKey()
    throws java.rmi.RemoteException
  {
    try
    {
      Object args[] = new Object[0];
      Object result = remoteRef.invoke(
        null,
        getIsIdenticalKeyDescriptor,
        args,
        methods[5]);

      return ((String)result);
    }
    catch (java.lang.Error e) { throw e; }
    catch (java.lang.RuntimeException e) { throw e; }
    catch (java.rmi.RemoteException e) { throw e; }
    catch (Throwable e) { throw new RemoteRuntimeException("Unexpected Exception", e); }
  }

  /**
   * Void call whose invoke result is ignored; RemoveException joins the pass-through list so it
   * reaches the caller unwrapped.
   */
  public final void remove(Object p0)
    throws java.rmi.RemoteException,javax.ejb.RemoveException
  {
    try
    {
      Object args[] = new Object[1];
      args[0] = p0;
      remoteRef.invoke(
        null,
        removeByKeyDescriptor,
        args,
        methods[6]);

      return;
    }
    catch (java.lang.Error e) { throw e; }
    catch (java.lang.RuntimeException e) { throw e; }
    catch (java.rmi.RemoteException e) { throw e; }
    catch (javax.ejb.RemoveException e) { throw e; }
    catch (Throwable e) { throw new RemoteRuntimeException("Unexpected Exception", e); }
  }

  /**
   * Overload resolution picks this form when the argument's static type is Handle, and it goes out
   * with removeByHandleDescriptor and index 7 rather than index 6.
   */
  public final void remove(Handle p0)
    throws java.rmi.RemoteException,javax.ejb.RemoveException
  {
    try
    {
      Object args[] = new Object[1];
      args[0] = p0;
      remoteRef.invoke(
        null,
        removeByHandleDescriptor,
        args,
        methods[7]);

      return;
    }
    catch (java.lang.Error e) { throw e; }
    catch (java.lang.RuntimeException e) { throw e; }
    catch (java.rmi.RemoteException e) { throw e; }
    catch (javax.ejb.RemoveException e) { throw e; }
    catch (Throwable e) { throw new RemoteRuntimeException("Unexpected Exception", e); }
  }

  /**
   * Void call with no arguments; only the listed exceptions and the wrapping rule can end it
   * abnormally.
   */
  public final void undeploy()
    throws java.rmi.RemoteException
  {
    try
    {
      Object args[] = new Object[0];
      remoteRef.invoke(
        null,
        undeployDescriptor,
        args,
        methods[8]);

      return;
    }
    catch (java.lang.Error e) { throw e; }
    catch (java.lang.RuntimeException e) { throw e; }
    catch (java.rmi.RemoteException e) { throw e; }
    catch (Throwable e) { throw new RemoteRuntimeException("Unexpected Exception", e); }
  }

  /**
   * The Object from invoke is cast to Boolean and unboxed with booleanValue to match the primitive
   * return type.
   */
  public final boolean usesBeanManagedTx()
    throws java.rmi.RemoteException
  {
    try
    {
      Object args[] = new Object[0];
      Object result = remoteRef.invoke(
        null,
        usesBeanManagedTxDescriptor,
        args,
        methods[9]);

      return ((Boolean)result).booleanValue();
    }
    catch (java.lang.Error e) { throw e; }
    catch (java.lang.RuntimeException e) { throw e; }
    catch (java.rmi.RemoteException e) { throw e; }
    catch (Throwable e) { throw new RemoteRuntimeException("Unexpected Exception", e); }
  }

  /**
   * Filled by the first descriptor line in ensureInitialized and then reused for the lifetime of
   * the class.
   */
  private static Class commandServerHomeClass;

}
