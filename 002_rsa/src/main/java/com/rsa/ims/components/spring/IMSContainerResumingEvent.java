package com.rsa.ims.components.spring;

import org.springframework.context.ApplicationEvent;

/**
 * Application event to indicate that the IMS container has just resumed serving.
 *
 */
public class IMSContainerResumingEvent extends ApplicationEvent {
	/**
	 * Constant.
	 */
	private static final long serialVersionUID = 20080220L;

	/**
	 * Create a new ApplicationEvent.
	 * @param source The object on which the Event initially occurred.
	 */
	public IMSContainerResumingEvent(Object source) {
		// Published as the resuming callback from the server state listener.
		super(source);
	}

}
