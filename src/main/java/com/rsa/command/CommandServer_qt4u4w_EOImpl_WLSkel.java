/*
 * Server-side dispatcher for CommandServer remote calls that maps a numeric method identifier to a
 * call on the target object. The first invoke reads arguments from the request's MsgInput and
 * calls the target. It then runs associateResponseData and writes the result to the response's
 * MsgOutput. The second invoke takes arguments already unpacked and returns the result directly.
 * Both use identifiers 0 to 6 in the same order as the stub's remoteMethods array, and any other
 * value raises UnmarshalException.
 */
package com.rsa.command;

import java.io.DataOutput;
import java.io.IOException;
import java.rmi.MarshalException;
import java.rmi.UnmarshalException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;

import weblogic.rmi.internal.Skeleton;
import weblogic.rmi.spi.InboundRequest;
import weblogic.rmi.spi.MsgInput;
import weblogic.rmi.spi.MsgOutput;
import weblogic.rmi.spi.OutboundResponse;

public final class CommandServer_qt4u4w_EOImpl_WLSkel extends Skeleton
{
    /**
     * Class objects are cached lazily by classForName the first time a case reads or writes that
     * type, and are shared across all calls.
     */
    private static Class classObject;
    private static Class classTargetableCommand;
    private static Class classEJBHome;
    private static Class classHandle;
    private static Class classEJBObject;
    private static Class classString;

    /**
     * Exceptions thrown by the target method are not caught and leave this method, so a failing
     * call skips associateResponseData and the result write.
     */
    public OutboundResponse invoke(int i, InboundRequest inboundrequest, OutboundResponse outboundresponse, Object target)
            throws Exception
    {
        switch (i)
        {
            default:
                // An identifier outside 0 to 6 is rejected before any input is read.
                throw new UnmarshalException((new StringBuffer("Method identifier [")).append(i).append("] out of range")
                        .toString());

            case 0:
                Object commandManagedArg = null;
                TargetableCommand commandManagedCommand = null;
                try
                {
                    MsgInput msgInput = inboundrequest.getMsgInput();
                    // Arguments are read in the order the stub packed them, the String first and
                    // then the TargetableCommand; any other order would misread the stream.
                    commandManagedArg = msgInput.readObject(classString != null ? classString : (classString = classForName("java.lang.String")));
                    commandManagedCommand = (TargetableCommand)msgInput.readObject(classTargetableCommand != null ? classTargetableCommand : (classTargetableCommand = classForName("com.rsa.command.TargetableCommand")));
                }
                catch (IOException e)
                {
                    // Both read failures become UnmarshalException with the original as cause,
                    // which keeps them apart from failures of the business call.
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                // The first argument is read as a plain Object and cast to String only here.
                TargetableCommand commandManagedResult = ((CommandServer)target)
                        .executeCommandManagedTx(((String)(commandManagedArg)), commandManagedCommand);
                // Called after the business call returns and before anything is written to the
                // response output.
                associateResponseData(inboundrequest, outboundresponse);
                try
                {
                    MsgOutput msgOutput = outboundresponse.getMsgOutput();
                    msgOutput.writeObject(commandManagedResult, classTargetableCommand != null ? classTargetableCommand : (classTargetableCommand = classForName("com.rsa.command.TargetableCommand")));
                }
                catch (IOException e)
                {
                    // Write failures are reported as MarshalException, as opposed to the
                    // UnmarshalException used for reading.
                    throw new MarshalException("error marshalling return", e);
                }
                break;

            // Same as case 0, but calls executeFrameworkManagedTx.
            case 1:
                Object frameworkManagedArg = null;
                TargetableCommand frameworkManagedCommand = null;
                try
                {
                    MsgInput msgInput = inboundrequest.getMsgInput();
                    frameworkManagedArg = msgInput.readObject(classString != null ? classString : (classString = classForName("java.lang.String")));
                    frameworkManagedCommand = (TargetableCommand)msgInput.readObject(classTargetableCommand != null ? classTargetableCommand : (classTargetableCommand = classForName("com.rsa.command.TargetableCommand")));
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                TargetableCommand frameworkManagedResult = ((CommandServer)target)
                        .executeFrameworkManagedTx(((String)(frameworkManagedArg)), frameworkManagedCommand);
                associateResponseData(inboundrequest, outboundresponse);
                try
                {
                    MsgOutput msgOutput = outboundresponse.getMsgOutput();
                    msgOutput.writeObject(frameworkManagedResult, classTargetableCommand != null ? classTargetableCommand : (classTargetableCommand = classForName("com.rsa.command.TargetableCommand")));
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;

            // Cases 2 to 4 take no arguments, so nothing is read from the input.
            case 2:
                EJBHome ejbhome = ((EJBObject)target).getEJBHome();
                associateResponseData(inboundrequest, outboundresponse);
                try
                {
                    MsgOutput msgOutput = outboundresponse.getMsgOutput();
                    msgOutput.writeObject(ejbhome, classEJBHome != null ? classEJBHome : (classEJBHome = classForName("javax.ejb.EJBHome")));
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;

            case 3:
                Handle handle = ((EJBObject)target).getHandle();
                associateResponseData(inboundrequest, outboundresponse);
                try
                {
                    MsgOutput msgOutput = outboundresponse.getMsgOutput();
                    msgOutput.writeObject(handle, classHandle != null ? classHandle : (classHandle = classForName("javax.ejb.Handle")));
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;

            case 4:
                Object primaryKey = ((EJBObject)target).getPrimaryKey();
                associateResponseData(inboundrequest, outboundresponse);
                try
                {
                    MsgOutput msgOutput = outboundresponse.getMsgOutput();
                    // The primary key is written as a plain Object because its type is not fixed.
                    msgOutput.writeObject(primaryKey, classObject != null ? classObject : (classObject = classForName("java.lang.Object")));
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;

            case 5:
                EJBObject ejbobject = null;
                try
                {
                    MsgInput msgInput = inboundrequest.getMsgInput();
                    ejbobject = (EJBObject)msgInput.readObject(classEJBObject != null ? classEJBObject : (classEJBObject = classForName("javax.ejb.EJBObject")));
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                boolean identical = ((EJBObject)target).isIdentical(ejbobject);
                associateResponseData(inboundrequest, outboundresponse);
                // The boolean is written as a primitive through DataOutput, not through
                // writeObject like the other results.
                try
                {
                    ((DataOutput)outboundresponse.getMsgOutput()).writeBoolean(identical);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;

            // remove returns nothing, so after associateResponseData the response carries no
            // payload.
            case 6:
                ((EJBObject)target).remove();
                associateResponseData(inboundrequest, outboundresponse);
                break;
        }
        return outboundresponse;
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError so the inline lookups need no try
     * block. The lookups are not synchronized, so two threads may each look up a class and store
     * the result.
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
     * Used when the arguments are already in an array; args must hold the types each case casts
     * to, in interface order.
     */
    public Object invoke(int i, Object args[], Object target)
            throws Exception
    {
        switch (i)
        {
            case 0:
                return ((CommandServer)target).executeCommandManagedTx(((String)(args[0])), (TargetableCommand)args[1]);

            case 1:
                return ((CommandServer)target).executeFrameworkManagedTx(((String)(args[0])), (TargetableCommand)args[1]);

            case 2:
                return ((EJBObject)target).getEJBHome();

            case 3:
                return ((EJBObject)target).getHandle();

            case 4:
                return ((EJBObject)target).getPrimaryKey();

            case 5:
                // The primitive result is boxed because this path returns Object.
                return new Boolean(((EJBObject)target).isIdentical(((EJBObject)args[0])));

            case 6:
                ((EJBObject)target).remove();
                // remove has no result, so null is returned.
                return null;
        }
        // Reached only for identifiers outside 0 to 6, since every case returns.
        throw new UnmarshalException((new StringBuffer("Method identifier [")).append(i).append("] out of range")
                .toString());
    }
}
