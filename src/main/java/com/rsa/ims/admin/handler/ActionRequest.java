package com.rsa.ims.admin.handler;

/**
 * Carries no methods; handlers cast it to the concrete type they expect.
 */
public interface ActionRequest {

	/*
	 * Marker interface for a generic ActionRequest.
	 * May be extended to add functionality/test, echo, etc
	 */
}
