package com.rsa.ims.rba;

import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;

/**
 * A listener to be notified of changes in user behavior.
 *
 *
 */
public interface UserBehaviorListener 
{
	/**
	 * Notify the listener of the target domain and the event that has just occurred.
	 * 
	 * @param domainId GUID
	 * @param eventName UserBehaviorEvent
	 * @throws InvalidArgumentException 
	 */
	public void notify(GUID domainId, UserBehaviorEvent eventName)  throws InvalidArgumentException;
}
