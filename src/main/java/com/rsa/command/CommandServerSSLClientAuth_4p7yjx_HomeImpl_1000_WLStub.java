/*
 * Client-side proxy for CommandServerHome: each public method packs its arguments into an Object
 * array and forwards them through the RemoteReference taken from StubInfo, together with a static
 * descriptor and the matching entry of the static methods array. The descriptors and the methods
 * array are built once, by the first constructor call, from that StubInfo's interfaces, timeouts
 * and object ID. Every method follows the same exception rule: Errors, RuntimeExceptions and the
 * checked exceptions it declares are rethrown as they are, and any other Throwable is wrapped in a
 * RemoteRuntimeException.
 */
package com.rsa.command;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

import weblogic.ejb20.interfaces.RemoteHome;
import weblogic.rmi.extensions.RemoteRuntimeException;
import weblogic.rmi.extensions.server.RemoteReference;
import weblogic.rmi.extensions.server.RuntimeMethodDescriptor;
import weblogic.rmi.internal.MethodDescriptor;
import weblogic.rmi.internal.Stub;
import weblogic.rmi.internal.StubInfo;
import weblogic.rmi.internal.StubInfoIntf;
import weblogic.rmi.utils.Utilities;

public final class CommandServerSSLClientAuth_4p7yjx_HomeImpl_1000_WLStub extends Stub implements StubInfoIntf,CommandServerHome,EJBHome,RemoteHome{
	  /**
	   * Kept so that getStubInfo returns the exact StubInfo this stub was built with.
	   */
	  private final StubInfo stubinfo;
	  private final RemoteReference remoteReference;
	  /**
	   * These descriptors are shared by every instance. Each is bound to one fixed index in
	   * methods, and that is the same index its stub method passes to invoke.
	   */
	  private static RuntimeMethodDescriptor allocateArgDescriptor;
	  private static RuntimeMethodDescriptor getEJBMetaDataDescriptor;
	  private static RuntimeMethodDescriptor createDescriptor;
	  private static RuntimeMethodDescriptor removeObjectDescriptor;
	  private static RuntimeMethodDescriptor undeployDescriptor;
	  private static RuntimeMethodDescriptor allocateDescriptor;
	  private static RuntimeMethodDescriptor getHomeHandleDescriptor;
	  private static RuntimeMethodDescriptor getIsIdenticalKeyDescriptor;
	  private static RuntimeMethodDescriptor removeHandleDescriptor;
	  private static Class commandServerHomeClass;
	  private static RuntimeMethodDescriptor usesBeanManagedTxDescriptor;
	  /**
	   * Guards ensureInitialized and is read and written only inside that synchronized method.
	   */
	  private static boolean initialized;
	  private static Method[] methods;
	 
	  public CommandServerSSLClientAuth_4p7yjx_HomeImpl_1000_WLStub(StubInfo stubInfo){
	    super(stubInfo);
	    this.stubinfo=stubInfo;
	    this.remoteReference=this.stubinfo.getRemoteRef();
	    // Must run before any stub method is used, because those methods depend on the static
	    // descriptors and on the methods array that this call fills in.
	    ensureInitialized(this.stubinfo);
	  }

	  public StubInfo getStubInfo(){
	    return this.stubinfo;
	  }

	  /**
	   * Synchronized on the class, so concurrent first constructions build the descriptors only
	   * once, and later calls return at the flag check. The timeouts and object ID come from the
	   * first stub's StubInfo, and later stubs reuse those descriptors whatever StubInfo they
	   * carry.
	   */
	  private static synchronized void ensureInitialized(StubInfo stubInfo){
	    if(initialized==true) return;
	    // The positions in this array drive every call below. Index 0 pairs with
	    // allocateEJBObject(), 1 with allocateEJBObject(Object), 2 with create, and so on up to 9
	    // with usesBeanManagedTx. The order of the returned array must therefore match this
	    // pairing.
	    methods=Utilities.getRemoteRMIMethods(stubInfo.getInterfaces());
	    // Every descriptor gets the same flag values, the CommandServerHome class and the object
	    // ID. Each differs only in its Method and that method's timeout from StubInfo.
	    allocateDescriptor=new MethodDescriptor(methods[0],commandServerHomeClass==null?commandServerHomeClass=classForName("com.rsa.command.CommandServerHome"):commandServerHomeClass,
	    		false,true,false,true,stubInfo.getTimeOut(methods[0]),stubInfo.getRemoteRef().getObjectID());
	    allocateArgDescriptor=new MethodDescriptor(methods[1],commandServerHomeClass==null?commandServerHomeClass=classForName("com.rsa.command.CommandServerHome"):commandServerHomeClass,
	    		false,true,false,true,stubInfo.getTimeOut(methods[1]),stubInfo.getRemoteRef().getObjectID());
	    createDescriptor=new MethodDescriptor(methods[2],commandServerHomeClass==null?commandServerHomeClass=classForName("com.rsa.command.CommandServerHome"):commandServerHomeClass,
	    		false,true,false,true,stubInfo.getTimeOut(methods[2]),stubInfo.getRemoteRef().getObjectID());
	    getEJBMetaDataDescriptor=new MethodDescriptor(methods[3],commandServerHomeClass==null?commandServerHomeClass=classForName("com.rsa.command.CommandServerHome"):commandServerHomeClass,
	    		false,true,false,true,stubInfo.getTimeOut(methods[3]),stubInfo.getRemoteRef().getObjectID());
	    getHomeHandleDescriptor=new MethodDescriptor(methods[4],commandServerHomeClass==null?commandServerHomeClass=classForName("com.rsa.command.CommandServerHome"):commandServerHomeClass,
	    		false,true,false,true,stubInfo.getTimeOut(methods[4]),stubInfo.getRemoteRef().getObjectID());
	    getIsIdenticalKeyDescriptor=new MethodDescriptor(methods[5],commandServerHomeClass==null?commandServerHomeClass=classForName("com.rsa.command.CommandServerHome"):commandServerHomeClass,
	    		false,true,false,true,stubInfo.getTimeOut(methods[5]),stubInfo.getRemoteRef().getObjectID());
	    removeObjectDescriptor=new MethodDescriptor(methods[6],commandServerHomeClass==null?commandServerHomeClass=classForName("com.rsa.command.CommandServerHome"):commandServerHomeClass,
	    		false,true,false,true,stubInfo.getTimeOut(methods[6]),stubInfo.getRemoteRef().getObjectID());
	    removeHandleDescriptor=new MethodDescriptor(methods[7],commandServerHomeClass==null?commandServerHomeClass=classForName("com.rsa.command.CommandServerHome"):commandServerHomeClass,
	    		false,true,false,true,stubInfo.getTimeOut(methods[7]),stubInfo.getRemoteRef().getObjectID());
	    undeployDescriptor=new MethodDescriptor(methods[8],commandServerHomeClass==null?commandServerHomeClass=classForName("com.rsa.command.CommandServerHome"):commandServerHomeClass,
	    		false,true,false,true,stubInfo.getTimeOut(methods[8]),stubInfo.getRemoteRef().getObjectID());
	    usesBeanManagedTxDescriptor=new MethodDescriptor(methods[9],commandServerHomeClass==null?commandServerHomeClass=classForName("com.rsa.command.CommandServerHome"):commandServerHomeClass,
	    		false,true,false,true,stubInfo.getTimeOut(methods[9]),stubInfo.getRemoteRef().getObjectID());
	    // Set last, so a failure while building any descriptor leaves the flag false and the next
	    // constructor retries the whole setup.
	    initialized=true;
	  }

	  /**
	   * Converts ClassNotFoundException into NoClassDefFoundError, so the lookup can sit inside
	   * the conditional expressions in ensureInitialized.
	   */
	  private static Class classForName(String className){
	    try {
	      return Class.forName(className);
	    } 
	    catch (ClassNotFoundException e) {
	      throw new NoClassDefFoundError(e.getMessage());
	    }
	  }

	  public final EJBObject allocateEJBObject() throws RemoteException{
	    try {
	      // An empty array is passed even when there are no arguments. The first argument to
	      // invoke is null here, as it is in every method of this stub.
	      Object[] args=new Object[0];
	      return (EJBObject)this.remoteReference.invoke(null,allocateDescriptor,args,methods[0]);
	    } catch (Error err){
	    	throw err;        
	    } catch (RuntimeException err){
	    	throw err;
	    } catch (RemoteException err){
	    	throw err;        
	    } catch (Throwable t){
	    	// Any other Throwable, such as a checked exception this method does not declare,
	    	// becomes a RemoteRuntimeException with the original as its cause.
	    	throw new RemoteRuntimeException("Unexpected Exception", t);
	    }
	  }

	  public final EJBObject allocateEJBObject(Object primaryKey) throws RemoteException{
	    try {
	      Object[] args=new Object[1];
	      args[0]=primaryKey;
	      return (EJBObject)this.remoteReference.invoke(null,allocateArgDescriptor,args,methods[1]);
	    } catch (Error err){
	    	throw err;        
	    } catch (RuntimeException err){
	    	throw err;
	    } catch (RemoteException err){
	    	throw err;        
	    } catch (Throwable t){
	    	throw new RemoteRuntimeException("Unexpected Exception", t);
	    }
	  }

	  public final CommandServer create() throws CreateException,RemoteException{
	    try {
	      Object[] args=new Object[0];
	      return (CommandServer)this.remoteReference.invoke(null,createDescriptor,args,methods[2]);
	    }
	    catch (Error err){
	    	// Catching these before Throwable keeps them from being wrapped.
	    	throw err;        
	    } catch (RuntimeException err){
	    	throw err;
	    } catch (CreateException err){
	    	throw err;        
	    } catch (RemoteException err){
	    	throw err;        
	    } catch (Throwable t){
	    	throw new RemoteRuntimeException("Unexpected Exception", t);
	    }
	  }

	  public final EJBMetaData getEJBMetaData() throws RemoteException{
	    try {
	      Object[] args=new Object[0];
	      return (EJBMetaData)this.remoteReference.invoke(null,getEJBMetaDataDescriptor,args,methods[3]);
	    }
	    catch (Error err){
	    	throw err;        
	    } catch (RuntimeException err){
	    	throw err;
	    } catch (RemoteException err){
	    	throw err;        
	    } catch (Throwable t){
	    	throw new RemoteRuntimeException("Unexpected Exception", t);
	    }
	  }

	  public final HomeHandle getHomeHandle() throws RemoteException{
	    try {
	      Object[] args=new Object[0];
	      return (HomeHandle)this.remoteReference.invoke(null,getHomeHandleDescriptor,args,methods[4]);
	    }
	    catch (Error err){
	    	throw err;        
	    } catch (RuntimeException err){
	    	throw err;
	    } catch (RemoteException err){
	    	throw err;        
	    } catch (Throwable t){
	    	throw new RemoteRuntimeException("Unexpected Exception", t);
	    }
	  }

	  /**
	   * The reply is cast to String, so a reply of another type fails here with
	   * ClassCastException.
	   */
	  public final String getIsIdenticalKey() throws RemoteException{
	    try {
	      Object[] args=new Object[0];
	      return (String)this.remoteReference.invoke(null,getIsIdenticalKeyDescriptor,args,methods[5]);
	    }
	    catch (Error err){
	    	throw err;        
	    } catch (RuntimeException err){
	    	throw err;
	    } catch (RemoteException err){
	    	throw err;        
	    } catch (Throwable t){
	    	throw new RemoteRuntimeException("Unexpected Exception", t);
	    }
	  }

	  /**
	   * Void methods discard the value invoke returns. RemoveException is also passed through,
	   * because remove declares it.
	   */
	  public final void remove(Object primaryKey) throws RemoteException,RemoveException{
	    try {
	      Object[] args=new Object[1];
	      args[0]=primaryKey;
	      this.remoteReference.invoke(null,removeObjectDescriptor,args,methods[6]);
	    } catch (Error err) {
	    	throw err;        
	    } catch (RuntimeException err) {
	    	throw err;
	    } catch (RemoteException err) {
	    	throw err;        
	    } catch (RemoveException err) {
	    	throw err;        
	    } catch (Throwable t) {
	    	throw new RemoteRuntimeException("Unexpected Exception", t);
	    }
	  }

	  public final void remove(Handle handle) throws RemoteException,RemoveException{
	    try {
	      Object[] args=new Object[1];
	      args[0]=handle;
	      this.remoteReference.invoke(null,removeHandleDescriptor,args,methods[7]);
	    }
	    catch (Error err){
	    	throw err;        
	    } catch (RuntimeException err){
	    	throw err;
	    } catch (RemoteException err){
	    	throw err;        
	    } catch (RemoveException err){
	    	throw err;        
	    } catch (Throwable t){
	    	throw new RemoteRuntimeException("Unexpected Exception", t);
	    }
	  }

	  /**
	   * Takes no arguments and returns nothing, so only an exception reports an outcome to the
	   * caller.
	   */
	  public final void undeploy() throws RemoteException{
	    try {
	      Object[] args=new Object[0];
	      this.remoteReference.invoke(null,undeployDescriptor,args,methods[8]);
	    }
	    catch (Error err){
	    	throw err;        
	    } catch (RuntimeException err){
	    	throw err;
	    } catch (RemoteException err){
	    	throw err;        
	    } catch (Throwable t){
	    	throw new RemoteRuntimeException("Unexpected Exception", t);
	    }
	  }

	  public final boolean usesBeanManagedTx() throws RemoteException{
	    try {
	      Object[] args=new Object[0];
	      // The reply arrives as a Boolean and is unboxed. A null reply would raise
	      // NullPointerException, a RuntimeException, which the catch below rethrows unwrapped.
	      return ((Boolean)this.remoteReference.invoke(null,usesBeanManagedTxDescriptor,args,methods[9])).booleanValue();
	    }
	    catch (Error err){
	    	throw err;        
	    } catch (RuntimeException err){
	    	throw err;
	    } catch (RemoteException err){
	    	throw err;        
	    } catch (Throwable t){
	    	throw new RemoteRuntimeException("Unexpected Exception", t);
	    }
	  }
}
