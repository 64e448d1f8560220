/*
 * Client-side RMI stub for the CommandServer remote interface. Each call packs its arguments into
 * an Object array and forwards them through the RemoteReference taken from the StubInfo, along
 * with a per-method descriptor and the matching Method. The descriptors and the Method array are
 * static and built once, under the class lock, when the first stub is constructed. Each call then
 * picks its entry by a fixed index from 0 to 6. Errors, RuntimeExceptions and the checked
 * exceptions a method catches by name pass through unchanged; any other Throwable is wrapped in
 * RemoteRuntimeException.
 */
package com.rsa.command;

import com.rsa.common.SystemException;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;

import weblogic.rmi.extensions.RemoteRuntimeException;
import weblogic.rmi.extensions.server.RemoteReference;
import weblogic.rmi.extensions.server.RuntimeMethodDescriptor;
import weblogic.rmi.internal.MethodDescriptor;
import weblogic.rmi.internal.Stub;
import weblogic.rmi.internal.StubInfo;
import weblogic.rmi.internal.StubInfoIntf;
import weblogic.rmi.utils.Utilities;

public final class CommandServerSSLClientAuth_4p7yjx_EOImpl_1000_WLStub extends Stub implements StubInfoIntf, CommandServer, EJBObject {
   /**
    * Static descriptors are shared by every stub instance and are assigned only inside
    * ensureInitialized, so they are null until the first constructor call completes.
    */
   private static RuntimeMethodDescriptor executeCommandManagedTxDescriptor;
   private static RuntimeMethodDescriptor removeDescriptor;
   /**
    * Guards the one-time setup; it is read and written only within the synchronized
    * ensureInitialized, so concurrent first constructions build the descriptors once.
    */
   private static boolean initialized;
   private static RuntimeMethodDescriptor isIdenticalDescriptor;
   private static RuntimeMethodDescriptor getPrimaryKeyDescriptor;
   private static RuntimeMethodDescriptor getHandleDescriptor;
   private static RuntimeMethodDescriptor getEJBHomeDescriptor;
   /**
    * Connection to the server-side object; every method sends its invocation through this
    * reference, taken from the StubInfo at construction.
    */
   private final RemoteReference remoteReference;
   private final StubInfo stubinfo;
   private static RuntimeMethodDescriptor executeFrameworkManagedTxDescriptor;
   private static Method[] methods;
   /**
    * Lazily loaded CommandServer class, cached by the first descriptor built in ensureInitialized
    * and reused by the other six.
    */
   private static Class commandServerClass;

   public CommandServerSSLClientAuth_4p7yjx_EOImpl_1000_WLStub(StubInfo stubinfo) {
      super(stubinfo);
      this.stubinfo = stubinfo;
      this.remoteReference = this.stubinfo.getRemoteRef();
      // Runs after remoteReference is set; because setup happens only once, the first StubInfo's
      // timeouts and object ID are the ones baked into the static descriptors used by all later
      // stubs.
      ensureInitialized(this.stubinfo);
   }

   public StubInfo getStubInfo() {
      return this.stubinfo;
   }

   private static synchronized void ensureInitialized(StubInfo info) {
      if (!initialized) {
         // The code relies on this array's order: index 0 is executeCommandManagedTx, 1
         // executeFrameworkManagedTx, 2 getEJBHome, 3 getHandle, 4 getPrimaryKey, 5 isIdentical, 6
         // remove, matching the indexes the call methods pass.
         methods = Utilities.getRemoteRMIMethods(info.getInterfaces());
         // Each descriptor gets its Method, the CommandServer class, the same four boolean flags,
         // the timeout StubInfo reports for that Method, and the remote object ID.
         executeCommandManagedTxDescriptor = new MethodDescriptor(methods[0], commandServerClass == null ? (commandServerClass = classForName("com.rsa.command.CommandServer")) : commandServerClass, false, true, false, false, info.getTimeOut(methods[0]), info.getRemoteRef().getObjectID());
         executeFrameworkManagedTxDescriptor = new MethodDescriptor(methods[1], commandServerClass == null ? (commandServerClass = classForName("com.rsa.command.CommandServer")) : commandServerClass, false, true, false, false, info.getTimeOut(methods[1]), info.getRemoteRef().getObjectID());
         getEJBHomeDescriptor = new MethodDescriptor(methods[2], commandServerClass == null ? (commandServerClass = classForName("com.rsa.command.CommandServer")) : commandServerClass, false, true, false, false, info.getTimeOut(methods[2]), info.getRemoteRef().getObjectID());
         getHandleDescriptor = new MethodDescriptor(methods[3], commandServerClass == null ? (commandServerClass = classForName("com.rsa.command.CommandServer")) : commandServerClass, false, true, false, false, info.getTimeOut(methods[3]), info.getRemoteRef().getObjectID());
         getPrimaryKeyDescriptor = new MethodDescriptor(methods[4], commandServerClass == null ? (commandServerClass = classForName("com.rsa.command.CommandServer")) : commandServerClass, false, true, false, false, info.getTimeOut(methods[4]), info.getRemoteRef().getObjectID());
         isIdenticalDescriptor = new MethodDescriptor(methods[5], commandServerClass == null ? (commandServerClass = classForName("com.rsa.command.CommandServer")) : commandServerClass, false, true, false, false, info.getTimeOut(methods[5]), info.getRemoteRef().getObjectID());
         removeDescriptor = new MethodDescriptor(methods[6], commandServerClass == null ? (commandServerClass = classForName("com.rsa.command.CommandServer")) : commandServerClass, false, true, false, false, info.getTimeOut(methods[6]), info.getRemoteRef().getObjectID());
         // Set last, so a failure while building descriptors leaves the flag false and the next
         // construction retries the whole setup.
         initialized = true;
      }
   }

   /**
    * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the lookup
    * can sit inside field-initializing expressions without a throws clause.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   public final TargetableCommand executeCommandManagedTx(String uniqueId, TargetableCommand request) throws CommandException, SystemException, RemoteException {
      try {
         Object[] args = new Object[2];
         args[0] = uniqueId;
         args[1] = request;
         // The returned Object is cast to TargetableCommand; a result of another type fails here
         // with ClassCastException, which the RuntimeException clause passes through.
         return (TargetableCommand)this.remoteReference.invoke((Stub)null, executeCommandManagedTxDescriptor, args, methods[0]);
      } catch (Error e) {
         throw e;
      } catch (RuntimeException e) {
         throw e;
      } catch (CommandException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Throwable e) {
         // Reached for checked throwables not listed above, so the caller sees an unchecked
         // RemoteRuntimeException carrying the cause.
         throw new RemoteRuntimeException("Unexpected Exception", e);
      }
   }

   public final TargetableCommand executeFrameworkManagedTx(String uniqueId, TargetableCommand request) throws CommandException, SystemException, RemoteException {
      try {
         Object[] args = new Object[2];
         args[0] = uniqueId;
         args[1] = request;
         return (TargetableCommand)this.remoteReference.invoke((Stub)null, executeFrameworkManagedTxDescriptor, args, methods[1]);
      } catch (Error e) {
         throw e;
      } catch (RuntimeException e) {
         throw e;
      } catch (CommandException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Throwable e) {
         throw new RemoteRuntimeException("Unexpected Exception", e);
      }
   }

   public final EJBHome getEJBHome() throws RemoteException {
      try {
         Object[] args = new Object[0];
         // Zero-argument calls still send an empty array rather than null.
         Object result = this.remoteReference.invoke((Stub)null, getEJBHomeDescriptor, args, methods[2]);
         return (EJBHome)result;
      } catch (Error e) {
         throw e;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Throwable e) {
         throw new RemoteRuntimeException("Unexpected Exception", e);
      }
   }

   public final Handle getHandle() throws RemoteException {
      try {
         Object[] args = new Object[0];
         Object result = this.remoteReference.invoke((Stub)null, getHandleDescriptor, args, methods[3]);
         return (Handle)result;
      } catch (Error e) {
         throw e;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Throwable e) {
         throw new RemoteRuntimeException("Unexpected Exception", e);
      }
   }

   public final Object getPrimaryKey() throws RemoteException {
      try {
         Object[] args = new Object[0];
         Object result = this.remoteReference.invoke((Stub)null, getPrimaryKeyDescriptor, args, methods[4]);
         return result;
      } catch (Error e) {
         throw e;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Throwable e) {
         throw new RemoteRuntimeException("Unexpected Exception", e);
      }
   }

   public final boolean isIdentical(EJBObject object) throws RemoteException {
      try {
         Object[] args = new Object[1];
         args[0] = object;
         Object result = this.remoteReference.invoke((Stub)null, isIdenticalDescriptor, args, methods[5]);
         // The reply is unboxed, so it must be a non-null Boolean; a null reply would raise
         // NullPointerException.
         return (Boolean)result;
      } catch (Error e) {
         throw e;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Throwable e) {
         throw new RemoteRuntimeException("Unexpected Exception", e);
      }
   }

   public final void remove() throws RemoteException, RemoveException {
      try {
         Object[] args = new Object[0];
         // No value is expected back, so the invoke result is ignored; only exceptions matter
         // here.
         this.remoteReference.invoke((Stub)null, removeDescriptor, args, methods[6]);
      } catch (Error e) {
         throw e;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (RemoveException e) {
         throw e;
      } catch (Throwable e) {
         throw new RemoteRuntimeException("Unexpected Exception", e);
      }
   }
}
