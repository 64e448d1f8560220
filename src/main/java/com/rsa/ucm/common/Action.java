package com.rsa.ucm.common;

/**
 * An Action represents an action performed on a Resource.
 */
public final class Action implements com.rsa.common.Action {
	/**
	 * Each value is an action name string; the class has no instances and only holds these
	 * constants.
	 */
	public final static String VIEW = "VIEW";

	public final static String OPEN = "OPEN";

	public final static String APPROVE = "APPROVE";

	public final static String DISTRIBUTE = "DISTRIBUTE";

	public final static String CANCEL = "CANCEL";

	public final static String REJECT = "REJECT";

}
