/*
 * Base for action handlers that stores the order and key values reported to callers, both set
 * through setters, and leaves handleRequest to subclasses.
 */
package com.rsa.ims.admin.handler;

import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;

public abstract class AbstractActionHandler implements ActionHandler {

	private int order = 0;
	private ActionHandlerKey key = null;


	public AbstractActionHandler() {
		super();
	}


	public abstract ActionResult handleRequest(ActionRequest request, ActionResult result)
			throws LocalizableException, LocalizableSystemException;

	/**
	 * The default rollback does nothing and returns the result it was given, so subclasses
	 * override it only when they have work to undo.
	 */
	public ActionResult rollback(ActionRequest request, ActionResult result)
			throws LocalizableException, LocalizableSystemException {
		// No-Op (pass through)
		return result;
	}


	@Override
	public int getOrder() {
		return this.order;
	}

	@Override
	public ActionHandlerKey getKey() {
		return this.key;
	}


	public void setOrder(int order) {
		this.order = order;
	}

	public void setKey(ActionHandlerKey key) {
		this.key = key;
	}

}
