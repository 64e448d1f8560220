package com.rsa.ims.authn.impl;

import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.Handler;
import com.rsa.ims.authn.HandlerChain;

/**
 * A handler chain for execute the various authentication handlers.
 * 
 * 
 */
public class HandlerChainImpl implements HandlerChain {

	/**
	 * Handlers run in array order; the chain holds position and so is meant for a single pass.
	 */
	private Handler[] handlers;
	private int current = 0;
	
	/**
	 * Constructs a HandlerChainImpl with an array of handlers.
	 * 
	 * @param handlers Handler[] to call in order
	 */
	public HandlerChainImpl(Handler[] handlers) {
		this.handlers = handlers;
	}
	
	/* (non-Javadoc)
	 * @see com.rsa.ims.authn.HandlerChain#executeNext(com.rsa.ims.authn.AuthenticationContext)
	 */
	public void executeNext(AuthenticationContext context) throws AuthenticationException {
		// The counter still advances after the end is reached, so repeated calls past the last
		// handler do nothing but move current beyond handlers.length.
		int index = current++;
		if (index < handlers.length) {
			handlers[index].execute(this, context);
		}
	}

	/* (non-Javadoc)
	 * @see com.rsa.ims.authn.HandlerChain#isEndOfChain()
	 */
	public boolean isEndOfChain() {
		// Exact equality: once executeNext has been called more than handlers.length times this
		// returns false again.
		return current == handlers.length;		
	}
}
