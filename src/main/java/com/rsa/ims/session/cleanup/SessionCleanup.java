/*
 * Declares one callback that is handed a single untyped object to clean up.
 */
package com.rsa.ims.session.cleanup;

public interface SessionCleanup {
	void cleanup(Object o);
}
