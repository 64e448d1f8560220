package com.rsa.ims.authn.impl.aceagent;

/**
 * Holds a long value returned from the ace agent
 * 
 */
public final class LongHolder {

	/**
	 * Mutable out-parameter for long results such as the time from AceGetTime.
	 */
	public LongHolder(){
	}
	
	public LongHolder(long value){
		this.value = value;
	}
	
	public long value;
}
