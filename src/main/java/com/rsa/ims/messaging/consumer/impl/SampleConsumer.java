package com.rsa.ims.messaging.consumer.impl;

import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.Event;
import com.rsa.ims.messaging.FormatException;
import com.rsa.ims.messaging.consumer.EventConsumer;
import com.rsa.ims.messaging.consumer.EventConsumerException;

/**
 * <p><b>Description: </b>This is a sample implementation of
 *          EventConsumer for demonstration purpose only. 
 * <p><b>Implements: com.rsa.ims.messaging.consumer.EventConsumer</b>
 *
 */
public class SampleConsumer implements EventConsumer {
    
	/**
	 * Only validates the event; nothing is stored or forwarded, so a valid event is silently
	 * dropped and an invalid one surfaces as an exception to the caller.
	 */
	public void consume (Event event) throws EventConsumerException, FormatException {
		
        // Only validates the event and operation types.
        DomainObjectEvent.validateEventAndOperationTypes (event);
	}
}
