/*
 * Holds the outcome of a license check as a ResultCode plus an optional map from strategy name to
 * message. The int constructors convert through ResultCode.fromInt, and getResult turns the code
 * back into the PASS, FAIL or WARNING int.
 */
package com.rsa.ims.license;

import java.util.HashMap;
import java.util.Map;

public final class LicenseCheckResult {

	public static final int PASS = 0;
	public static final int FAIL = 1;
	public static final int WARNING = 2;

	public enum ResultCode {
		PASS(LicenseCheckResult.PASS), 
		FAIL(LicenseCheckResult.FAIL), 
		WARNING(LicenseCheckResult.WARNING), 
		/**
		 * MISSING shares FAIL's int, so getResult cannot tell them apart, and fromInt(1) yields
		 * FAIL, never MISSING.
		 */
		MISSING(LicenseCheckResult.FAIL);
		
		private final int asInt;
		
		ResultCode(int asInt) {
			this.asInt = asInt;
		}
		
		public int asInt() { return this.asInt; }
		
		public static ResultCode fromInt(int code) {
			switch (code) {
				case LicenseCheckResult.PASS : return PASS;
				case LicenseCheckResult.FAIL : return FAIL;
				case LicenseCheckResult.WARNING: return WARNING;
			}
			// Any int other than 0, 1 or 2 ends here; for example, fromInt(3) throws
			// IllegalArgumentException.
			throw new IllegalArgumentException("The code: " + code + " is not a valid license check result code");
		}

	}
	
	private ResultCode code;
	
	/**
	 * Mapping between a license check strategy and it's result message. 
	 */
	private Map<String, String> msgs = null;

	public LicenseCheckResult(ResultCode code) {
		this(code, null, null);
	}

	public LicenseCheckResult(int code) {
		this(ResultCode.fromInt(code));
	}

	public LicenseCheckResult(ResultCode code, String strategy, String strategyMsg) {
		if (code == null) {
			throw new NullPointerException("code must not be null");
		}
		this.code = code;
		// With no strategy name the map stays null, so getMessages returns null rather than an
		// empty map.
		if (strategy != null) {
			msgs = new HashMap<String, String>();
			msgs.put(strategy, strategyMsg);
		}
	}

	public LicenseCheckResult(int code, String strategy, String strategyMsg) {
		this(ResultCode.fromInt(code), strategy, strategyMsg);
	}

	public int getResult() {
		return code.asInt();
	}

	public ResultCode getCode() {
		return code;
	}

	public Map<String, String> getMessages() {
		return msgs;
	}

	public void setMessage(String strategy, String strategyMsg) {
		if (msgs == null) {
			msgs = new HashMap<String, String>();
		}
		msgs.put(strategy, strategyMsg);
	}

	/**
	 * A null messages argument makes putAll throw NullPointerException.
	 */
	public void setMessages(Map<String, String> messages) {
		if (msgs == null) {
			msgs = new HashMap<String, String>();
		}
		msgs.putAll(messages);
	}

	public String getMessage(String strategy) {
		// Null here means no message was ever set.
		if (msgs == null) {
			return null;
		}
		return msgs.get(strategy);
	}

}
