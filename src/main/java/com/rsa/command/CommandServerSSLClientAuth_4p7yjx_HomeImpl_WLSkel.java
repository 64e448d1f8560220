/*
 * Dispatches remote calls on an EJB home to the target object, choosing the operation by an
 * integer identifier. The streaming `invoke` reads any argument from the inbound request, calls
 * the target, and writes the return value into the outbound response. The array `invoke` takes
 * already decoded arguments and returns the result directly. Both use the same numbering, 0 to 9,
 * and reject any other identifier with an `UnmarshalException`. The `Class` objects passed as
 * marshalling type hints are looked up by name on first use and cached in static fields.
 */
package com.rsa.command;

import java.io.DataOutput;
import java.io.IOException;
import java.rmi.MarshalException;
import java.rmi.UnmarshalException;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;

import weblogic.ejb20.interfaces.RemoteHome;
import weblogic.rmi.internal.Skeleton;
import weblogic.rmi.spi.InboundRequest;
import weblogic.rmi.spi.OutboundResponse;

public final class CommandServerSSLClientAuth_4p7yjx_HomeImpl_WLSkel extends Skeleton
{

	/**
	 * Each cached `Class` is null until a case first needs it as a type hint; the ternary at the
	 * use site fills it through `class$` and reuses it afterwards.
	 */
	private static Class class$java$lang$Object;

	private static Class class$javax$ejb$Handle;

	private static Class class$javax$ejb$HomeHandle;

	private static Class class$java$lang$String;

	private static Class class$javax$ejb$EJBObject;

	private static Class class$javax$ejb$EJBMetaData;

	private static Class class$com$rsa$command$CommandServer;

	/**
	 * Converts the checked `ClassNotFoundException` into a `NoClassDefFoundError`, so the lookup
	 * can be called inline inside the ternary expressions.
	 */
	static Class class$(String s)
	{
		Class cls;
		try
		{
			cls = Class.forName(s);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
		return cls;
	}

	public CommandServerSSLClientAuth_4p7yjx_HomeImpl_WLSkel()
	{
	}

	/**
	 * Each case calls the target, then `associateResponseData`, then writes the return value. If
	 * the target throws, the exception propagates before anything is written to the response.
	 */
	public OutboundResponse invoke(int i, InboundRequest request, OutboundResponse response,
			Object target) throws Exception
	{
		Object key = null;
		Object primaryKey = null;
		Object handle = null;
		EJBObject ejbObject = null;
		// The cast in each case fixes which interface the target must implement for that
		// identifier; a target lacking it fails with `ClassCastException`.
		switch (i)
		{
		case 0:
			ejbObject = ((RemoteHome) target).allocateEJBObject();
			associateResponseData(request, response);
			try
			{
				response.getMsgOutput().writeObject(
						ejbObject,
						class$javax$ejb$EJBObject == null ? class$javax$ejb$EJBObject = class$("javax.ejb.EJBObject")
								: class$javax$ejb$EJBObject);
			}
			catch (IOException e)
			{
				// Write failures become `MarshalException`, while read failures (`IOException` or
				// `ClassNotFoundException`) become `UnmarshalException`, so the caller can tell
				// which direction failed.
				throw new MarshalException("error marshalling return", e);
			}
			break;

		case 1:
			try
			{
				key = request
						.getMsgInput()
						.readObject(
								class$java$lang$Object == null ? (class$java$lang$Object = class$("java.lang.Object"))
										: class$java$lang$Object);
			}
			catch (IOException e)
			{
				throw new UnmarshalException("error unmarshalling arguments", e);
			}
			catch (ClassNotFoundException e)
			{
				throw new UnmarshalException("error unmarshalling arguments", e);
			}
			ejbObject = ((RemoteHome) target).allocateEJBObject(key);
			associateResponseData(request, response);
			try
			{
				response.getMsgOutput().writeObject(
						ejbObject,
						class$javax$ejb$EJBObject == null ? class$javax$ejb$EJBObject = class$("javax.ejb.EJBObject")
								: class$javax$ejb$EJBObject);
			}
			catch (IOException e)
			{
				throw new MarshalException("error marshalling return", e);
			}
			break;

		case 2:
			// This is the only case that casts to `CommandServerHome`, and the returned
			// `CommandServer` is marshalled with that interface as its type hint.
			CommandServer server = ((CommandServerHome) target).create();
			associateResponseData(request, response);
			try
			{
				response.getMsgOutput().writeObject(
						server,
						class$com$rsa$command$CommandServer == null ? class$com$rsa$command$CommandServer = class$("com.rsa.command.CommandServer")
								: class$com$rsa$command$CommandServer);
			}
			catch (IOException e)
			{
				throw new MarshalException("error marshalling return", e);
			}
			break;

		case 3:
			EJBMetaData metaData = ((EJBHome) target).getEJBMetaData();
			associateResponseData(request, response);
			try
			{
				response.getMsgOutput().writeObject(
						metaData,
						class$javax$ejb$EJBMetaData == null ? class$javax$ejb$EJBMetaData = class$("javax.ejb.EJBMetaData")
								: class$javax$ejb$EJBMetaData);
			}
			catch (IOException e)
			{
				throw new MarshalException("error marshalling return", e);
			}
			break;

		case 4:
			HomeHandle homeHandle = ((EJBHome) target).getHomeHandle();
			associateResponseData(request, response);
			try
			{
				response.getMsgOutput().writeObject(
						homeHandle,
						class$javax$ejb$HomeHandle == null ? class$javax$ejb$HomeHandle = class$("javax.ejb.HomeHandle")
								: class$javax$ejb$HomeHandle);
			}
			catch (IOException e)
			{
				throw new MarshalException("error marshalling return", e);
			}
			break;

		case 5:
			String isIdenticalKey = ((RemoteHome) target).getIsIdenticalKey();
			associateResponseData(request, response);
			try
			{
				response
						.getMsgOutput()
						.writeObject(
								isIdenticalKey,
								class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String"))
										: class$java$lang$String);
			}
			catch (IOException e)
			{
				throw new MarshalException("error marshalling return", e);
			}
			break;

		case 6:
			try
			{
				primaryKey = request
						.getMsgInput()
						.readObject(
								class$java$lang$Object == null ? (class$java$lang$Object = class$("java.lang.Object"))
										: class$java$lang$Object);
			}
			catch (IOException e)
			{
				throw new UnmarshalException("error unmarshalling arguments", e);
			}
			catch (ClassNotFoundException e)
			{
				throw new UnmarshalException("error unmarshalling arguments", e);
			}
			((EJBHome) target).remove(primaryKey);
			// Removal by key returns nothing, so only the response data is associated and no value
			// is written.
			associateResponseData(request, response);
			break;

		case 7:
			try
			{
				handle = (Handle) request
						.getMsgInput()
						.readObject(
								class$javax$ejb$Handle == null ? (class$javax$ejb$Handle = class$("javax.ejb.Handle"))
										: class$javax$ejb$Handle);
			}
			catch (IOException e)
			{
				throw new UnmarshalException("error unmarshalling arguments", e);
			}
			catch (ClassNotFoundException e)
			{
				throw new UnmarshalException("error unmarshalling arguments", e);
			}
			((EJBHome) target).remove((Handle) handle);
			associateResponseData(request, response);
			break;

		case 8:
			((RemoteHome) target).undeploy();
			associateResponseData(request, response);
			break;

		case 9:
			// The boolean is written as a primitive through `DataOutput` rather than
			// `writeObject`; this requires the message output to implement `DataOutput`.
			boolean usesBeanManagedTx = ((RemoteHome) target).usesBeanManagedTx();
			associateResponseData(request, response);
			try
			{
				((DataOutput) response.getMsgOutput()).writeBoolean(usesBeanManagedTx);
			}
			catch (IOException e)
			{
				throw new MarshalException("error marshalling return", e);
			}
			break;

		default:
			// For example, identifier 10 produces the message "Method identifier [10] out of
			// range".
			throw new UnmarshalException((new StringBuffer()).append("Method identifier [").append(i).append(
					"] out of range").toString());
		}
		return response;
	}

	/**
	 * Cases 1, 6 and 7 use `args[0]` as their only argument. The void operations (6, 7, 8) leave
	 * the result null.
	 */
	public Object invoke(int i, Object args[], Object target)
			throws Exception
	{
		Object result = null;
		switch (i)
		{
		case 0:
			result = ((RemoteHome) target).allocateEJBObject();
			break;

		case 1:
			result = ((RemoteHome) target).allocateEJBObject(args[0]);
			break;

		case 2:
			result = ((CommandServerHome) target).create();
			break;

		case 3:
			result = ((EJBHome) target).getEJBMetaData();
			break;

		case 4:
			result = ((EJBHome) target).getHomeHandle();
			break;

		case 5:
			result = ((RemoteHome) target).getIsIdenticalKey();
			break;

		case 6:
			((EJBHome) target).remove(args[0]);
			break;

		case 7:
			((EJBHome) target).remove((Handle) args[0]);
			break;

		case 8:
			((RemoteHome) target).undeploy();
			break;

		case 9:
			boolean usesBeanManagedTx = ((RemoteHome) target).usesBeanManagedTx();
			// Boxed because the result is returned as `Object`.
			result = new Boolean(usesBeanManagedTx);
			break;

		default:
			throw new UnmarshalException((new StringBuffer()).append("Method identifier [").append(i).append(
					"] out of range").toString());
		}
		return result;
	}
}
