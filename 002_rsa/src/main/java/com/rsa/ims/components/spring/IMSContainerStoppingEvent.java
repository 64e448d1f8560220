package com.rsa.ims.components.spring;

import org.springframework.context.ApplicationEvent;

/**
 * Application event to indicate that the IMS container is stopping.
 *
 */
public class IMSContainerStoppingEvent extends ApplicationEvent {
	/**
	 * Constant.
	 */
	private static final long serialVersionUID = 20080220L;

	/**
	 * Create a new ApplicationEvent.
	 * @param source The object on which the Event initially occurred.
	 */
	public IMSContainerStoppingEvent(Object source) {
		// Published as the stopping callback from the server state listener.
		super(source);
	}

}
