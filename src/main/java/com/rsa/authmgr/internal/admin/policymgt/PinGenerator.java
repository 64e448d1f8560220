package com.rsa.authmgr.internal.admin.policymgt;

/**
 * This interface defines the behavior for generating a secret whenever
 * a system generated PIN is required. It is up to the implementers of
 * this class to implement the generateSecret method as it sees fit.
 */
public interface PinGenerator
{
	public String generateSecret(RuntimeProtectedSecretPolicy policy);
}
