package com.rsa.ims.common.timer;

/**
 * The individual Timer interface for handling callbacks on a timer
 * event. 
 * 
 *
 */
public interface TimerEventListener {
	
	/**
	 * Called on each expiry with the handle returned when the timer was added.
	 */
	public void onTimer(TimerInfo source);

}
