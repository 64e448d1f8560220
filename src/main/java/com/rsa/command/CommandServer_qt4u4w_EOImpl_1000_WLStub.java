/*
 * Client-side proxy for CommandServer that turns each interface call into a remote invocation
 * through the RemoteReference taken from its StubInfo. The constructor stores the StubInfo and
 * that reference, then runs ensureInitialized. On first use, ensureInitialized builds one
 * RuntimeMethodDescriptor per remote method and shares them in static fields across all instances.
 * Each call packs its arguments into an Object array and passes the matching descriptor and Method
 * to remoteRef.invoke. It then casts the returned value, rethrows the failures the method may
 * throw and wraps any other Throwable in a RemoteRuntimeException.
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

public final class CommandServer_qt4u4w_EOImpl_1000_WLStub extends Stub implements StubInfoIntf, CommandServer, EJBObject
{
    /**
     * The descriptors and the method array are static and written only inside ensureInitialized,
     * so every stub instance shares them after the first construction.
     */
    private static RuntimeMethodDescriptor removeDescriptor;
    private static RuntimeMethodDescriptor isIdenticalDescriptor;
    /**
     * Guards ensureInitialized so the descriptors are built once per loaded class.
     */
    private static boolean initialized;
    private static RuntimeMethodDescriptor getHandleDescriptor;
    private static RuntimeMethodDescriptor getEJBHomeDescriptor;
    private static RuntimeMethodDescriptor executeFrameworkManagedTxDescriptor;
    private static RuntimeMethodDescriptor executeCommandManagedTxDescriptor;
    /**
     * Per-instance reference to the remote object; every call on this stub goes through it.
     */
    private final RemoteReference remoteRef;
    private final StubInfo stubinfo;
    private static RuntimeMethodDescriptor getPrimaryKeyDescriptor;
    private static Method remoteMethods[];
    /**
     * Cached result of classForName for the CommandServer interface, filled the first time a
     * descriptor needs it.
     */
    private static Class classCommandServer;

    public CommandServer_qt4u4w_EOImpl_1000_WLStub(StubInfo info)
    {
        super(info);
        stubinfo = info;
        remoteRef = stubinfo.getRemoteRef();
        // Runs on every construction but returns at once after the first success. The descriptors
        // therefore take their timeouts and object ID from the StubInfo of whichever stub was
        // built first.
        ensureInitialized(stubinfo);
    }

    public StubInfo getStubInfo()
    {
        return stubinfo;
    }

    /**
     * Synchronized on the class so two stubs constructed at the same time cannot both build the
     * descriptors.
     */
    private static synchronized void ensureInitialized(StubInfo info)
    {
        if (initialized)
            return;
        // The descriptors below index this array 0 to 6 and assume this order:
        // executeCommandManagedTx, executeFrameworkManagedTx, getEJBHome, getHandle,
        // getPrimaryKey, isIdentical, remove. The skeleton's switch uses the same numbering, so
        // the order cannot change on one side alone.
        remoteMethods = Utilities.getRemoteRMIMethods(info.getInterfaces());
        // Each descriptor gets its Method, the declaring interface, the same four flags, that
        // method's timeout from StubInfo and the remote object's ID.
        executeCommandManagedTxDescriptor = new MethodDescriptor(remoteMethods[0], classCommandServer != null ? classCommandServer : (classCommandServer = classForName("com.rsa.command.CommandServer")), false, true, false, false, info.getTimeOut(remoteMethods[0]), info.getRemoteRef().getObjectID());
        executeFrameworkManagedTxDescriptor = new MethodDescriptor(remoteMethods[1], classCommandServer != null ? classCommandServer : (classCommandServer = classForName("com.rsa.command.CommandServer")), false, true, false, false, info.getTimeOut(remoteMethods[1]), info.getRemoteRef().getObjectID());
        getEJBHomeDescriptor = new MethodDescriptor(remoteMethods[2], classCommandServer != null ? classCommandServer : (classCommandServer = classForName("com.rsa.command.CommandServer")), false, true, false, false, info.getTimeOut(remoteMethods[2]), info.getRemoteRef().getObjectID());
        getHandleDescriptor = new MethodDescriptor(remoteMethods[3], classCommandServer != null ? classCommandServer : (classCommandServer = classForName("com.rsa.command.CommandServer")), false, true, false, false, info.getTimeOut(remoteMethods[3]), info.getRemoteRef().getObjectID());
        getPrimaryKeyDescriptor = new MethodDescriptor(remoteMethods[4], classCommandServer != null ? classCommandServer : (classCommandServer = classForName("com.rsa.command.CommandServer")), false, true, false, false, info.getTimeOut(remoteMethods[4]), info.getRemoteRef().getObjectID());
        isIdenticalDescriptor = new MethodDescriptor(remoteMethods[5], classCommandServer != null ? classCommandServer : (classCommandServer = classForName("com.rsa.command.CommandServer")), false, true, false, false, info.getTimeOut(remoteMethods[5]), info.getRemoteRef().getObjectID());
        removeDescriptor = new MethodDescriptor(remoteMethods[6], classCommandServer != null ? classCommandServer : (classCommandServer = classForName("com.rsa.command.CommandServer")), false, true, false, false, info.getTimeOut(remoteMethods[6]), info.getRemoteRef().getObjectID());
        // Set last, so a failure while building the descriptors leaves the flag false and the next
        // constructor tries again.
        initialized = true;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so the inline lazy lookups
     * need no try block.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * The first argument to invoke is null, and the array keeps the interface order, s then the
     * command; the cast expects a TargetableCommand or null back.
     */
    public final TargetableCommand executeCommandManagedTx(String s, TargetableCommand targetablecommand) throws CommandException, SystemException, RemoteException
    {
        try
        {
            Object args[] = new Object[2];
            args[0] = s;
            args[1] = targetablecommand;
            return (TargetableCommand)remoteRef.invoke(null, executeCommandManagedTxDescriptor, args, remoteMethods[0]);
        }
        catch (Error error)
        {
            throw error;
        }
        catch (RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch (CommandException commandexception)
        {
            throw commandexception;
        }
        catch (RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch (Throwable throwable)
        {
            throw new RemoteRuntimeException("Unexpected Exception", throwable);
        }
    }

    /**
     * Identical to executeCommandManagedTx except for the descriptor and remoteMethods[1].
     */
    public final TargetableCommand executeFrameworkManagedTx(String s, TargetableCommand targetablecommand)
            throws CommandException, SystemException, RemoteException
    {
        try
        {
            Object args[] = new Object[2];
            args[0] = s;
            args[1] = targetablecommand;
            return (TargetableCommand)remoteRef.invoke(null, executeFrameworkManagedTxDescriptor, args, remoteMethods[1]);
        }
        catch (Error error)
        {
            throw error;
        }
        catch (RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch (CommandException commandexception)
        {
            throw commandexception;
        }
        catch (RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch (Throwable throwable)
        {
            throw new RemoteRuntimeException("Unexpected Exception", throwable);
        }
    }

    public final EJBHome getEJBHome() throws RemoteException
    {
        try
        {
            // Calls without arguments send an empty array rather than null.
            return (EJBHome)remoteRef.invoke(null, getEJBHomeDescriptor, new Object[0], remoteMethods[2]);
        }
        catch (Error error)
        {
            throw error;
        }
        catch (RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch (Throwable throwable)
        {
            throw new RemoteRuntimeException("Unexpected Exception", throwable);
        }
    }

    public final Handle getHandle() throws RemoteException
    {
        try
        {
            return (Handle)remoteRef.invoke(null, getHandleDescriptor, new Object[0], remoteMethods[3]);
        }
        catch (Error error)
        {
            throw error;
        }
        catch (RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch (Throwable throwable)
        {
            throw new RemoteRuntimeException("Unexpected Exception", throwable);
        }
    }

    public final Object getPrimaryKey() throws RemoteException
    {
        try
        {
            // The primary key is returned uncast, as whatever object came back.
            return remoteRef.invoke(null, getPrimaryKeyDescriptor, new Object[0], remoteMethods[4]);
        }
        catch (Error error)
        {
            throw error;
        }
        catch (RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch (Throwable throwable)
        {
            throw new RemoteRuntimeException("Unexpected Exception", throwable);
        }
    }

    public final boolean isIdentical(EJBObject ejbobject) throws RemoteException
    {
        try
        {
            Object args[] = new Object[1];
            args[0] = ejbobject;
            // The remote result arrives boxed and is unboxed to the primitive return type.
            return ((Boolean)remoteRef.invoke(null, isIdenticalDescriptor, args, remoteMethods[5])).booleanValue();
        }
        catch (Error error)
        {
            throw error;
        }
        catch (RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch (Throwable throwable)
        {
            throw new RemoteRuntimeException("Unexpected Exception", throwable);
        }
    }

    public final void remove() throws RemoteException, RemoveException
    {
        try
        {
            // The reply value is ignored; only a thrown failure matters here.
            remoteRef.invoke(null, removeDescriptor, new Object[0], remoteMethods[6]);
            return;
        }
        catch (Error error)
        {
            throw error;
        }
        catch (RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch (RemoveException removeexception)
        {
            throw removeexception;
        }
        catch (Throwable throwable)
        {
            throw new RemoteRuntimeException("Unexpected Exception", throwable);
        }
    }
}
