/*
 * Declares a bean name constant and a send contract that takes a phone number and message text and
 * reports success as a boolean.
 */
package com.rsa.authmgr.internal.admin.smsmgt;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

/**
 * Placeholder for a real SMS message transmitter.
 */
public interface TestSMSMessageTransmitter {

	public static final String BEAN_NAME = "TestSMSMessageTransmitter";
	
	public boolean send(String phoneNumber, String message) throws InsufficientPrivilegeException, InvalidArgumentException;
	
}
