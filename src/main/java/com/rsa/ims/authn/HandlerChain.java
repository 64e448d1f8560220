package com.rsa.ims.authn;

/**
 * Defines the interface to a HandlerChain that is passed to a Handler during execution
 * of the ChainOfResponsibility.  This is passed to Handlers so they don't have to
 * control their own processing in the HandlerChain - the Chain does that for us.
 *
 * @see Handler
 */

public interface HandlerChain {
    /**
     * Execute processing of the next handler in the chain with the given context
     * @param context context to pass to next handler in the chain
     * @throws AuthenticationException if there is any problem.
     */
    public void executeNext(AuthenticationContext context)
        throws AuthenticationException;
    /**
     * Is this the last handler in the chain.
     * @return Is this the last handler in the chain.
     */
    public boolean isEndOfChain();
}
