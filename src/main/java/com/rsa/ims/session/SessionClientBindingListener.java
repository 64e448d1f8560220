package com.rsa.ims.session;

import java.util.EventListener;

/**
 * This interface represents listener that is notified when session client
 * binding occurs.
 * 
 * @see com.rsa.ims.session.SessionClientBindingEvent
 * 
 * @published
 */
public interface SessionClientBindingListener extends EventListener
{
	/**
	 * Method called when session client binding event occurs
	 * @param sessionClientBindingEvent Event representing session client binding
	 */
	public void addressBound(SessionClientBindingEvent sessionClientBindingEvent);
}
