/*
 * Holds a string constant whose value equals its own name, for use as a message key.
 */
package com.rsa.ucm.admin.utils;

public class UCMWorkflowMessageKeys {

	public static final String UCM_WORKFLOW_POLICYMGT_BAD_GUID = "UCM_WORKFLOW_POLICYMGT_BAD_GUID";
	
}
