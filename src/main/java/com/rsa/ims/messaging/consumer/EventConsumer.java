/*
 * Contract for components that receive and handle a delivered Event.
 */
package com.rsa.ims.messaging.consumer;

import com.rsa.ims.messaging.Event;
import com.rsa.ims.messaging.FormatException;

public interface EventConsumer {
	public void consume(Event event) throws EventConsumerException, FormatException;
}
