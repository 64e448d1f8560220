package com.rsa.ims.session;

import java.util.EventListener;

/**
 * This interface represents listener used for session binding listening.
 * Implement this interface if you have a valid value on Session interface
 * and want to add listeners when IMS session binding event happens.
 * 
 * @see com.rsa.ims.session.SessionBindingEvent
 * 
 * @published
 */
public interface SessionBindingListener extends EventListener 
{
	/**
	 * Callback method called when session is bound
	 * @param sessionBindingEvent Event representing session binding
	 */
	public void valueBound(SessionBindingEvent sessionBindingEvent);
	/**
	 * Callback method called when session is unbound
	 * @param sessionBindingEvent Event representing session unbinding
	 */
	public void valueUnbound(SessionBindingEvent sessionBindingEvent);
}
