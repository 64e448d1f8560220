package com.rsa.ims.common.timer;

/**
 * Handle for a scheduled timer, carrying the user data it was added with. 
 * 
 *
 */
public interface TimerInfo {
	
	/**
	 * Returns the opaque object passed to addTimer.
	 */
	public Object getUserData();
}
