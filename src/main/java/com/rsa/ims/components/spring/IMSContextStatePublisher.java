/*
 * Turns Spring's own context refreshed and closed notifications into IMS context events and
 * publishes them back through the context's event publisher; it ignores every other event.
 */
package com.rsa.ims.components.spring;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Publishes IMS events to the spring application context when the context is refreshed or closed.
 *
 */
public class IMSContextStatePublisher
implements ApplicationEventPublisherAware, ApplicationListener {

	/** Service which holds the applicationEventPublisher. */
	public ApplicationEventPublisher publisher = null;


	/**
     * {@inheritDoc}
     */
    public void onApplicationEvent(
    		final ApplicationEvent event) {

    	// The republished IMS events are neither ContextRefreshedEvent nor ContextClosedEvent, so
    	// receiving them here does not loop.
    	if ( event instanceof ContextRefreshedEvent ) {

    		this.publisher.publishEvent( new IMSContextRefreshedEvent( this ) );

    	} else if ( event instanceof ContextClosedEvent ) {

    		this.publisher.publishEvent( new IMSContextDestroyedEvent( this ) );
		}
	}

    /**
     * {@inheritDoc}
     */
    public void setApplicationEventPublisher(
        final ApplicationEventPublisher applicationEventPublisher) {

        // onApplicationEvent uses this without a null check, so it must be set before the first
        // refresh or close event arrives.
        this.publisher = applicationEventPublisher;
    }
}
