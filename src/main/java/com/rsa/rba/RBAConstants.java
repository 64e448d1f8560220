/*
 * Holds string constants for RBA: a display name for the method, names of authentication steps,
 * and keys for prompt values. The private constructors in the class and in both nested classes
 * stop instantiation from outside, so the members are used only statically.
 */
package com.rsa.rba;

public final class RBAConstants {

	// User friendly method name
	public static final String METHOD_NAME = "RBA";
	
	private RBAConstants() {
		
	}
	
	public static final class Steps {
		public static final String PRESENT_DEVICE_FACTS = "PRESENT_DEVICE_FACTS";
		public static final String DEVICE_BINDING_PROMPT = "DEVICE_BINDING_PROMPT";
		public static final String RBA_CHALLENGE_METHOD_CHOICE = "RBA_CHALLENGE_METHOD_CHOICE";
		
		private Steps() {
			
		}
	}
	
	public static final class PromptKeys {
		public static final String DEVICE_IDENTITY = "DEVICE_IDENTITY";
		public static final String COOKIES_TO_SET = "COOKIES_TO_SET";
		public static final String REMEMBER_ME = "REMEMBER_ME";
		public static final String CHALLENGE_METHOD = "CHALLENGE_METHOD";
		
		private PromptKeys() {
			
		}
	}
}
