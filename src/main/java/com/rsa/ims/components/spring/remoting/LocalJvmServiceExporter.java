package com.rsa.ims.components.spring.remoting;

import com.rsa.ims.common.security.localjvmservice.LocalJvmCallHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.springframework.remoting.RemoteProxyFailureException;
import org.springframework.remoting.rmi.RemoteInvocationSerializingExporter;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * An exporter for LocalJvm services (i.e. other bundles running in the
 * same host OS Process).
 * 
 * Proxies both EXPORTED SERVICE method calls and the associated
 * return value.
 * 
 * <p/>This class deserializes remote invocation objects and serializes 
 * remote invocation result objects. It is typically used with a proxy
 * for instances of this class, where the proxy will implement the service
 * interface that we want to export.
 */
public class LocalJvmServiceExporter
	extends RemoteInvocationSerializingExporter
	implements LocalJvmCallHandler 
{
	/**
	{@inheritDoc}
	*/
	public byte[] call(byte[] payload) throws Exception {
		// Deserialization and the target call both run under the exporter's bean class loader,
		// then the caller's loader is restored.
		ClassLoader originalClassLoader = overrideThreadContextClassLoader();
		try {
			RemoteInvocation invocation = readRemoteInvocation(payload);
			// Exceptions thrown by the target are captured in the result and serialized back to
			// the client rather than thrown here.
			RemoteInvocationResult result = invokeAndCreateResult(invocation, getProxy());
			return writeRemoteInvocationResult(result);
		}
		catch (ClassNotFoundException ex) {
			throw new RemoteProxyFailureException("Class not found during deserialization", ex);
		} finally {
			resetThreadContextClassLoader(originalClassLoader);
		}
	}
	
	/**
	 * Deserialise the incoming request to a {@link RemoteInvocation}.
	 * @param payload - The serialised value of the {@link RemoteInvocation},
	 * 		as a byte[]
	 * @return RemoteInvocation - The deserialised instance of the LocalJvm-based
	 * 		service request.
	 * @throws java.io.IOException
	 */
	private RemoteInvocation readRemoteInvocation(byte[] payload)
		throws IOException, ClassNotFoundException 
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(payload);
		// Uses the exporter's configurable stream factory, which resolves classes with the bean
		// class loader.
		ObjectInputStream ois = createObjectInputStream(bais);
		try {
			return doReadRemoteInvocation(ois);
		}
		finally {
			ois.close();
		}
	}

	/**
	 * Serialise the {@link RemoteInvocationResult} to a byte[].
	 * @param result - The evaluated instance of an incoming 
	 * 		{@link RemoteInvocation}
	 * @return byte[] - The serialised payload, as a byte[]
	 * @throws java.io.IOException
	 */
	private byte[] writeRemoteInvocationResult(RemoteInvocationResult result)
		throws IOException 
	{
		// Uses default capacity; the buffer grows as the result is written.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = createObjectOutputStream(baos);
		try {
			doWriteRemoteInvocationResult(result, oos);
			oos.flush();
		}
		finally {
			// Closing flushes the object stream so the byte array is complete when it is returned.
			oos.close();
		}
		
		return baos.toByteArray();
	}
	

	@Override
	public String toString() {
		return "LocalJvmServiceExporter [service=" + getService() + ']';
	}	
}
