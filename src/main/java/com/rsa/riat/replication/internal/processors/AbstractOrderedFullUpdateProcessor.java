/*
 * Base for full-update processors that carry an order value. The value is set through a required
 * setter and returned unchanged by the getter, and both are final, so subclasses cannot override
 * them.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.riat.replication.internal.FullUpdateProcessor;

import org.springframework.beans.factory.annotation.Required;

public abstract class AbstractOrderedFullUpdateProcessor implements
		FullUpdateProcessor {

	private int order;

	@Override
	public final int getOrder() {
		return order;
	}

	@Required
	public final void setOrder(int order) {
		this.order = order;
	}
}
