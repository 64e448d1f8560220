package com.rsa.ims.components.spring;

import org.springframework.context.ApplicationEvent;

/**
 * Application event to indicate that the IMS application has been destroyed.
 *
 */
public class IMSApplicationDestroyedEvent extends ApplicationEvent {
	/**
	 * Constant.
	 */
	private static final long serialVersionUID = 20080220L;

	/**
	 * Create a new ApplicationEvent.
	 * @param source The object on which the Event initially occurred.
	 */
	public IMSApplicationDestroyedEvent(Object source) {
		// Every IMS event here is built with the string "IMS" as source by
		// IMSContainerStatePublisher.
		super(source);
	}

}
