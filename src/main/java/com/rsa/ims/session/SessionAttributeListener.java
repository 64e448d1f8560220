package com.rsa.ims.session;

import java.util.EventListener;

/**
 * This interface represents listener used for listening to session attribute events.
 * The listener must be registered using the addEventListener method on the 
 * SessionManager interface in order to be notified of changes to IMS Session
 * attribute collections.
 * 
 * @published 
 */
public interface SessionAttributeListener extends EventListener
{
	/**
	 * Each callback gets a SessionBindingEvent describing the attribute; setAttribute on an
	 * existing name posts a replace, not an add.
	 */
	public void attributeAdded(SessionBindingEvent sbe);
	public void attributeRemoved(SessionBindingEvent sbe);
	public void attributeReplaced(SessionBindingEvent sbe);
}
