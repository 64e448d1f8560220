package com.rsa.authmgr.internal.admin.policymgt;

import com.rsa.common.GUID;

import java.util.Date;

public interface PinPolicyTarget {

	/**
	 * Principal contains a token containing a PIN (but not fixed passcode)
	 */
	public boolean isPinAdded();
	
	/**
	 * Principal contains a token that is pinless (that is, neither PIN or fixed passcode authenticators)
	 * This should return false for tokens containing fixed passcodes and/or PINs.
	 */
	public boolean isPinless();
	/**
	 * When No Token is available - Fixed Passcode mode, verify time is from the Fixed Passcode authenticator 
	 */
	public Date getPinModifiedDate();
	
	public Date getLastPolicyPinCheckDate();
	
	/**
	 * ID of the Policy that was used to determine PIN validity.
	 */
	public GUID getLastPolicyPinCheckId();
	
	/**
	 * PIN used in the Fixed Passcode authentication flow
	 */
	public String getPin();
}
