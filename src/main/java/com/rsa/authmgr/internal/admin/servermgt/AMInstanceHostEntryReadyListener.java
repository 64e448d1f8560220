package com.rsa.authmgr.internal.admin.servermgt;

import com.rsa.ims.components.spring.IMSApplicationListener;

/**
 * This interface has to be implemented by all classes which want to get notified when the host entry for
 * AM instance is ready.
 * Note: This interface intentionally does not define methods
 */
public interface AMInstanceHostEntryReadyListener extends IMSApplicationListener
{
	// Empty interface
}
