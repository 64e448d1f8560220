package com.rsa.ims.authn;

/**
 * This interface is used to hide the implementation details of the concrete handler from the caller, whilst still
 * allowing a some measure of control and tracking for the purposes:
 * <ul>
 * <li>Allowing the authentication Action to control processing from a single dispatching method.</li>
 * <li>Allowing handlers to rethrow events.</li>
 * <li>Hiding the implementation of the chain specific handlers.</li>
 * </ul>
 * Thus the cost of using this means that rebuilding handlers will waste memory if this isn't a concrete pattern used
 * across the entire handler setup.
 * 
 * 
 */
public interface HandlerChain
{

    /**
     * Executes the next handler in the chain.
     * 
     * @param actionContext The context of the current action.
     * @throws AuthenticationException
     *             An error occurred within the given handler.
     */
    public void executeNext(AuthenticationContext actionContext) throws AuthenticationException;

    /**
     * Determine if we are the end of the current chain.
     * 
     * @return True if we are at the end of the chain. False otherwise.
     */
    public boolean isEndOfChain();

    /**
     * Rebuild the current handler chain from the current connection point in the chain to the end.
     * 
     * @return The chain from this position to the end.
     */
    public HandlerChain tail();

    /**
     * Build a new chain from the specified handler and the specified tail of this handler
     * 
     * @param start
     *            The handler to start from. This is assumed to reside somewhere in this chain.
     * @return A new handler chain that represents this tail chain.
     *         <p>
     *         If the handler does not belong to the chain, this will return null.
     */
    public HandlerChain chainFrom(Handler start);
    
}
