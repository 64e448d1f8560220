package com.rsa.ims.authn;

/**
 * Base interface for handling input. This will be inserted somewhere within a chain of handlers. Each handler knows its
 * position within that chain and can thus continue on the flow if need be.
 * 
 * 
 */
public interface Handler {
	/**
	 * Execute a given chain of handlers.
	 * 
	 * @param nextChain
	 *            The next handler chain to execute.
	 * @param actionContext
	 *            The context of the current action.
	 * @throws AuthenticationException
	 *             Thrown if a failure occurs attempting to authenticate the user.
	 */
	public void execute(HandlerChain nextChain,
			AuthenticationContext actionContext) throws AuthenticationException;
	
	/**
	 * Returns the non-negative order that the handler should be run at.  This order is based on handlers within a inward (or outward)
	 * action.
	 * 
	 * @return The order that the handler should be executed - this is relative to the associated type of action (inward, outward etc).
	 */
	public int getOrder();
}
