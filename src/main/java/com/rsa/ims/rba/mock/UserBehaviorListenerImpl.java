/*
 * Implements UserBehaviorListener by discarding every event: notify returns at once, keeps no
 * state and throws nothing.
 */
package com.rsa.ims.rba.mock;

import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.rba.UserBehaviorEvent;
import com.rsa.ims.rba.UserBehaviorListener;

/**
 * A mock implementation of <code>UserBehaviorListener</code>.
 */
public class UserBehaviorListenerImpl implements UserBehaviorListener {

	public void notify(GUID principal, UserBehaviorEvent e)
			throws InvalidArgumentException {
	}

}
