package com.rsa.ims.authn;

/**
 * Defines the interface for Handlers in a ChainOfResponsibility.  All Handlers
 * must implement this single method which gets called when the chain is
 * executed.  It is the responsibility of the caller to set up the AuthenticationContext
 * with all of the arguments passed through from the request that kicked off authentication.
 */
public interface Handler {
    /**
     * Execute the handler.  During this method, any number of arbitrary actions can
     * be taken including updating the AuthenticationContext.  When it's time
     * to proceed down the chain call HandlerChain.executeNext(context) passing
     * in the context that was provided by the caller to execute.
     *
     * To cease proceeding further - do not call HandlerChain.executeNext(context).
     * 
     * @param handlerChain The next HandlerChain in the chain After invoking all of the actions
     * you need to invoke call handlerChain.executeNext(context) if you want processing to proceed to
     * the next handler in the chain.  Failing to call this will prevent the chain from further processing.
     * Not called from the last Handler in the chain.
     *
     * @param context AuthenticationContext.  Maintains all of the state
     * @throws AuthenticationException If there are any problems or if you obtain a failure in
     * this handler.
     */
    public void execute(HandlerChain handlerChain, AuthenticationContext context)
        throws AuthenticationException;
}
