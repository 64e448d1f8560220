package com.rsa.ims.admin.handler;

/**
 * Carries no methods; each handler returns a result that is passed on to the next.
 */
public interface ActionResult {

	/*
	 *	Marker interface for a generic ActionResult.
	 *	May be extended to add any functionality/test, echo, etc
	 */
}
