package com.rsa.ims.components.spring.remoting;

import com.rsa.ims.common.security.localjvmservice.LocalJvmService;
import com.rsa.ims.common.security.localjvmservice.LocalJvmServiceTransport;
import com.rsa.ims.common.security.localjvmservice.UnknownServiceUrlException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.support.AopUtils;
import org.springframework.core.ConfigurableObjectInputStream;
import org.springframework.remoting.RemoteAccessException;
import org.springframework.remoting.RemoteConnectFailureException;
import org.springframework.remoting.RemoteInvocationFailureException;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationBasedAccessor;
import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * The remote service client-side implementation of a "service proxying by lookup" mechanism.
 * 
 * An interceptor exposing a remote service, accessed via bundles
 * sharing the Local JVM, using a service URL "virtual lookup".  This is mostly
 * directly comparable in function to the {@link org.springframework.remoting.rmi.RmiClientInterceptor}.
 * 
 * The service is located on first use and kept for later invocations.  This relies
 * upon the existence of an equivalent {@link LocalJvmServiceExporter} (published using a
 * {@link LocalJvmServiceDispatcher}) mechanism which will be used to match the known service URL. 
 */

public class LocalJvmServiceClientInterceptor extends RemoteInvocationBasedAccessor implements MethodInterceptor {

	/**
	 * Starting capacity only; the stream grows past 1024 bytes for larger invocations.
	 */
	private static final int SERIALIZED_INVOCATION_BYTE_ARRAY_INITIAL_SIZE = 1024;

	/** Resolved service instance */
	private LocalJvmService service;
	
	/** 
	 * Establish a connection to the service if required/possible.
	 */	
	public synchronized void connect() throws UnknownServiceUrlException {
		// The located service is cached for the life of this interceptor; a failed lookup leaves
		// it null so the next call retries.
		if (this.service == null) {
			this.service = LocalJvmServiceTransport.locateService(getServiceUrl());
		}
	}
		
	/**
	 * Delegate the method call to the local JVM service.
	 */
	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
		// toString is answered locally so logging the proxy never triggers a lookup or a
		// cross-bundle call.
		if (AopUtils.isToStringMethod(methodInvocation.getMethod())) {
			return "LocalJvm invoker proxy for service URL [" + getServiceUrl() + "]";
		}

		// Swaps in the bean class loader for the whole call; the finally block restores the
		// caller's loader even when an exception escapes.
		ClassLoader originalClassLoader = overrideThreadContextClassLoader();
		try {
			RemoteInvocation invocation = createRemoteInvocation(methodInvocation);
			RemoteInvocationResult result = null;

			// Only transport failures land here: lookup, serialization and the raw call.
			// Exceptions thrown by the target method come back inside the result.
			try {
				// Serialise the invocation and do the call
				result = executeRequest(invocation);
			} catch (Throwable ex) {
				// Unmarshal the exception throw from the  Local JVM call
				throw convertLocalJvmAccessException(ex);
			}

			// Rethrows the target's own exception if it threw; any other failure while unpacking
			// is wrapped as an invocation failure.
			try {
				// Unmarshal the result/exception thrown by the target proxy call
				return recreateRemoteInvocationResult(result); 
			} catch (Throwable ex) {
				// result is non-null here because a failure in executeRequest has already left the
				// method.
				if (result.hasInvocationTargetException()) {
					throw ex;
				} else {
					throw new RemoteInvocationFailureException("Invocation of method [" + methodInvocation.getMethod()
							+ "] failed in LocalJvmService at [" + getServiceUrl() + "]", ex);
				}
			}
		} finally {
			resetThreadContextClassLoader(originalClassLoader);
		}
	}

	/**
	 * Marshal the {@link RemoteInvocation} and then make the call using the target
	 * {@link LocalJvmService}.
	 */
	private RemoteInvocationResult executeRequest(RemoteInvocation invocation) throws Exception 
	{
		// Connecting lazily means an unregistered URL surfaces as UnknownServiceUrlException per
		// call, converted to RemoteConnectFailureException.
		connect();
		byte[] request = convertRequestToLocalJvmRequest(invocation);
		if (logger.isDebugEnabled()) {
			logger.debug("Sending LocalJvm invoker request for service at [" + getServiceUrl() +
					"], with size " + request.length);
		}
		
		// The exchange is plain bytes, so neither side shares object references; arguments and
		// results are copies made by Java serialization.
		byte[] reply = this.service.call(request);
		return convertLocalJvmResultToResult(reply);
	}

	/**
	 * Convert the given LocalJvm access exception
	 * to an appropriate Spring RemoteAccessException, which is always thrown.
	 * @param ex the exception to convert
	 * @return never returns normally
	 */
	private Exception convertLocalJvmAccessException(Throwable ex) {
		// Always throws; the return type exists only so callers can write "throw convert...".
		if (ex instanceof UnknownServiceUrlException) {
			throw new RemoteConnectFailureException(
					"Could not connect to Local JVM service at [" + getServiceUrl() + "]", ex);
		} else if (ex instanceof ClassNotFoundException ||
				ex instanceof NoClassDefFoundError || ex instanceof InvalidClassException) {
			throw new RemoteAccessException(
					"Could not deserialize result from Local JVM service [" + getServiceUrl() + "]", ex);
		} else {
			throw new RemoteAccessException(
					"Could not access Local JVM service at [" + getServiceUrl() + "]", ex);
		}
	}

	/**
	 * Serialise the invocation to a byte[], for processing by the
	 * server-side {@link LocalJvmService} instance.
	 * 
	 * @param invocation - The {@link RemoteInvocation} to serialise for sending.
	 * @return byte[] - The serialised payload.
	 * @throws java.io.IOException
	 */
	private byte[] convertRequestToLocalJvmRequest(RemoteInvocation invocation) 
		throws IOException 
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(SERIALIZED_INVOCATION_BYTE_ARRAY_INITIAL_SIZE);
		// The serialized stream must be closed before toByteArray so that all buffered data is in
		// the array.
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		try {
			oos.writeObject(invocation);
			oos.flush();
		} 
		finally {
			oos.close();
		}
		return baos.toByteArray();
	}			

	/**
	 * Deserialise the result returned by the service.
	 * @param payload - The serialised value of the {@link RemoteInvocationResult},
	 * 		as a byte[]
	 * @return RemoteInvocationResult - The deserialised instance of the LocalJvm-based
	 * 		service invocation result.
	 * @throws java.io.IOException
	 */
	private RemoteInvocationResult convertLocalJvmResultToResult(byte[] payload)
		throws IOException, ClassNotFoundException 
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(payload);
		// Resolves classes through the bean class loader, so result types from this bundle
		// deserialize even when the default loader cannot see them.
		ObjectInputStream ois = new ConfigurableObjectInputStream(bais, getBeanClassLoader());
		try {
			Object obj = ois.readObject();
			// Rejects any other serialized object so the cast below cannot fail; null also fails
			// this check.
			if (!(obj instanceof RemoteInvocationResult)) {
				throw new RemoteException("Deserialized object needs to be assignable to type [" +
						RemoteInvocationResult.class.getName() + "]: " + obj);
			}
			return (RemoteInvocationResult) obj;
		}
		finally {
			ois.close();
		}
	}			
}
