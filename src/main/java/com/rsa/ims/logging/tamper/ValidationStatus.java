/*
 * Three states for a validation result: unknown, tampered or verified.
 */
package com.rsa.ims.logging.tamper;

public enum ValidationStatus
{
	UNKNOWN,
	TAMPERED,
	VERIFIED
}
