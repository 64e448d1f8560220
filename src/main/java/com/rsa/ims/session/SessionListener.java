package com.rsa.ims.session;

import java.util.EventListener;

/**
 * Interface used to represent listener to session events.
 * 
 * @see com.rsa.ims.session.SessionEvent
 * 
 * @published 
 */
public interface SessionListener extends EventListener
{
	/**
	 * This method is called on to create a IMS Session
	 * @param sessionEvent passed appropriate arguments.
	 */
	public void sessionCreated(SessionEvent sessionEvent);

	/**
	 * This method is called on to destroy a IMS Session.
	 * @param sessionEvent passed appropriate arguments.
	 */
	public void sessionDestroyed(SessionEvent sessionEvent);

	/**
	 * This method is called on to update a IMS Session.
	 * @param sessionEvent passed appropriate arguments.
	 */
	public void sessionUpdated(SessionEvent sessionEvent);
}
