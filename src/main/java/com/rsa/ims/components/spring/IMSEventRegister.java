package com.rsa.ims.components.spring;

/**
 * Contract for attaching a listener to one event type, optionally narrowed by match data.
 */
public interface IMSEventRegister {

	/**
	 * @param listener
	 *            to dispatch events to
	 *
	 * @param eventType
	 *            to dispatch to the listener. Sub-classes will be included.
	 *
	 * @param data
	 *            to pass to IMSEvent.matches() to search for a matching event.
	 *            Null will result in the listener being dispatched to for all
	 *            events of the specified eventType
	 */
	void registerForEvent(IMSApplicationListener listener, Class<? extends IMSEvent> eventType, Object data);
}
