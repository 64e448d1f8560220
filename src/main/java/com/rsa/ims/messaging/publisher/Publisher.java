/*
 * Contract for broadcasting an Event, reporting failure as PublicationException.
 */
package com.rsa.ims.messaging.publisher;

import com.rsa.ims.messaging.Event;

public interface Publisher {
	public void broadcast(Event event) throws PublicationException;
}
