package com.rsa.ims.common.security.localjvmservice;

/**
 * Implemented by service owners; the registry's wrapper passes each call's input straight here.
 */
public interface LocalJvmCallHandler {

	/**
	 * Service implementors should implement this method to perform their required functions
	 * @param input - the serialized command that they should process
	 * @return a non null byte[] representing the result of processing the command
	 * @throws Exception - if anything goes wrong
	 */
	byte[] call(byte[] input) throws Exception;
}
