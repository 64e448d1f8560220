/*
 * Three run states a server can be in: running, shut down, or in error.
 */
package com.rsa.authmgr.admin.radius.data;

public enum ServerStatus {
	RUNNING,
	SHUTDOWN,
	ERROR;
}
