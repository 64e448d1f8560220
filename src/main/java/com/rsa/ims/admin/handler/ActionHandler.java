package com.rsa.ims.admin.handler;

import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;

import org.springframework.core.Ordered;

/**
 * Extends Spring's Ordered, so getOrder can be used to sort handlers, lower values first.
 */
public interface ActionHandler extends Ordered {

	public ActionResult handleRequest(ActionRequest request, ActionResult result)
			throws LocalizableException, LocalizableSystemException;

	public ActionResult rollback(ActionRequest request, ActionResult result)
			throws LocalizableException, LocalizableSystemException;

	// Returned value should indicate how this handler relates to other handlers
	public int getOrder();

	// Returned value is a key indicating what this handler is responsible for
	public ActionHandlerKey getKey();

}
