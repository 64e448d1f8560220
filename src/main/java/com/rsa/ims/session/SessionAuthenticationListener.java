package com.rsa.ims.session;

import java.util.EventListener;

/**
 * This interface represents listener used for session authentication listening.
 * 
 * @see com.rsa.ims.session.SessionAuthenticationEvent
 * 
 * @published
 */
public interface SessionAuthenticationListener extends EventListener 
{
	/**
	 * Login and logout share one event type; getValue carries the principal involved.
	 */
	public void login( SessionAuthenticationEvent sessionAuthenticationEvent );
	public void logout( SessionAuthenticationEvent sessionAuthenticationEvent );
}
