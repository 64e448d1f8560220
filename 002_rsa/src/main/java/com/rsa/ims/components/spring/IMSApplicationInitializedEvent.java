package com.rsa.ims.components.spring;

import org.springframework.context.ApplicationEvent;

/**
 * Application event to indicate that the IMS application has been initialized.
 *
 */
public class IMSApplicationInitializedEvent extends ApplicationEvent {
	/**
	 * Constant.
	 */
	private static final long serialVersionUID = 20080220L;

	/**
	 * Create a new ApplicationEvent.
	 * @param source The object on which the Event initially occurred.
	 */
	public IMSApplicationInitializedEvent(Object source) {
		// Listeners are told apart by event class alone, since the source is an untyped Object.
		super(source);
	}

}
