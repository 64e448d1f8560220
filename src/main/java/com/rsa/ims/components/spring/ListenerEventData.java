package com.rsa.ims.components.spring;

import org.springframework.core.Ordered;

/**
 * Pairs a listener with optional match data and carries the listener's order so entries can be
 * sorted.
 */
class ListenerEventData implements Ordered {

	private final IMSApplicationListener listener;

	private final Object data;

	private final int order;

	/**
	 * Create a new pair of data associating an IMSApplicationListener with
	 * search data to uniquely identify an IMSEvent.
	 *
	 * @param listener
	 *            to which an IMSEvent may be dispatched
	 *
	 * @param data
	 *            to uniquely identify an IMSEvent, may be null
	 */
	ListenerEventData(final IMSApplicationListener listener, final Object data) {
		this.listener = listener;
		this.data = data;
		// Order is captured once here, so a later change to the listener's getOrder() value is not
		// seen.
		if (listener instanceof Ordered) {
			this.order = ((Ordered) listener).getOrder();
		} else {
			// Listeners that are not Ordered sort last.
			this.order = Ordered.LOWEST_PRECEDENCE;
		}
	}

	/**
	 * @param event
	 *            identifying data
	 */
	void dispatchEvent(final IMSEvent event) {
		// Null data means no filtering: the listener receives every event passed in, and matches()
		// is never called.
		if (data == null || event.matches(data)) {
			listener.onApplicationEvent(event);
		}
	}

	/**
	 * @see org.springframework.core.Ordered#getOrder()
	 */
	public int getOrder() {
		return order;
	}
}
