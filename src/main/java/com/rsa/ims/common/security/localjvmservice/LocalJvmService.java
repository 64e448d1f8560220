/*
 * Handle a caller gets from the transport lookup to invoke a registered service.
 */
package com.rsa.ims.common.security.localjvmservice;

public interface LocalJvmService {

	public byte[] call(byte[] command) throws Exception;
}
