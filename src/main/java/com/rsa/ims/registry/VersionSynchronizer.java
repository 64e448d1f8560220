/*
 * Declares one no-argument callback; implementations carry out the version synchronization.
 */
package com.rsa.ims.registry;

public interface VersionSynchronizer {
	public void synchronizeVersion();
}
