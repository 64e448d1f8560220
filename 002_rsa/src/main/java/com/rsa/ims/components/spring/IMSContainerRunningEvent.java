package com.rsa.ims.components.spring;

import org.springframework.context.ApplicationEvent;

/**
 * Application event to indicate that the IMS container has just entered service.
 *
 */
public class IMSContainerRunningEvent extends ApplicationEvent {
	/**
	 * Constant.
	 */
	private static final long serialVersionUID = 20080220L;

	/**
	 * Create a new ApplicationEvent.
	 * @param source The object on which the Event initially occurred.
	 */
	public IMSContainerRunningEvent(Object source) {
		// Published as the running callback from the server state listener.
		super(source);
	}

}
