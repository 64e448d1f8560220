/*
 * Defines three string constants naming admin resources, implementing the shared admin resource
 * interface.
 */
package com.rsa.ucm.common;

public final class AdminResource implements com.rsa.common.AdminResource {
	public static final String UCMREQUEST = "UCMREQUEST";

	public static final String UCM_WORKFLOW_POLICY = "WORKFLOWPOLICY";

	public static final String UCM_POLICY = "RBANOTIFICATIONPOLICY";

}
