/*
 * Buckets configured identity confirmation methods into two states: none, or one or more.
 */
package com.rsa.authmgr.common.rba;

public enum IdentityConfirmationMethodsConfigured {
	NONE,
	ONE_OR_MORE;
}
