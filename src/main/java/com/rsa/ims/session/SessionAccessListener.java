package com.rsa.ims.session;

import java.util.EventListener;

/**
 * This interface represents listener used for session access listening.
 * 
 * @see com.rsa.ims.session.SessionAccessEvent
 * 
 * @published
 */
public interface SessionAccessListener extends EventListener 
{
	/**
	 * Method that is called during access event
	 * @param sessionAccessEvent Session access event
	 */
	public void access( SessionAccessEvent sessionAccessEvent );
}
