/*
 * Sends a batch of domain object events through the configured ProviderContext and turns any
 * failure there into a PublicationException with the original as cause. setProviderContext rejects
 * null and must be called before broadcast.
 */
package com.rsa.ims.messaging.publisher.distributed;

import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.publisher.PublicationException;

import java.util.List;

public final class MessagePublisher {

	public static final byte DEFAULT_DELIVERY = 2;

	private static final byte DEFAULT_TIME_TO_LIVE = 0;

	private ProviderContext providerContext = null;

	public void setProviderContext(ProviderContext providerContext)
			throws ProviderContextException {
		if (providerContext == null) {
			throw new ProviderContextException(
					"Provider context parameter is null.");
		}

		this.providerContext = providerContext;
	}

	public void broadcast(List<DomainObjectEvent> events)
			throws PublicationException {
		// Forwards delivery mode 2, priority 0 and time to live 0.
		broadcast(events, DEFAULT_DELIVERY, DEFAULT_TIME_TO_LIVE, 0L);
	}

	public void broadcast(List<DomainObjectEvent> events, int deliveryMode,
			int priority, long timeToLive) throws PublicationException {
		try {
			// Catches every Exception, including runtime ones, so callers only see
			// PublicationException.
			providerContext.broadcast(events, deliveryMode, priority,
					timeToLive);
		} catch (Exception e) {
			throw new PublicationException("Publish error:" + e.getMessage(), e);
		}
	}
}
