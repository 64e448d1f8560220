package com.rsa.common;

/**
 * This exception will be thrown when adding a group results in a cyclic dependency.
 * 
 *
 */
public class CyclicGroupDependencyException extends InvalidArgumentException {

	/**
	 * Default serial version UID
	 */
	private static final long serialVersionUID = -563148350555989249L;

	/**
	 * Create new instance of CyclicGroupDependencyException based on localizable exception
	 * @param e exception from which to create new exception
	 */
	public CyclicGroupDependencyException(LocalizableException e) {
		super(e);
	}

	/**
	 * Create new instance of CyclicGroupDependencyException
	 * @param msg to use
	 * @param msgKey to use
	 */
	public CyclicGroupDependencyException(String msg, String msgKey) {
		// Passes an empty array rather than null, so the message has no parameters.
		super(msg, msgKey, new Object[] {});
	}

	/**
	 * Create new instance of CyclicGroupDependencyException
	 * @param msg to use
	 * @param msgKey to use
	 * @param param0 message parameter
	 */
	public CyclicGroupDependencyException(String msg, String msgKey, Object param0) {
		// The single parameter is forwarded on its own rather than wrapped in an array here.
		super(msg, msgKey, param0);
	}

	/**
	 * Create new instance of CyclicGroupDependencyException
	 * @param msg to use
	 * @param msgKey to use
	 * @param params message parameters
	 */
	public CyclicGroupDependencyException(String msg, String msgKey, Object[] params) {
		// The caller's array is passed as the full parameter list.
		super(msg, msgKey, params);
	}

}
