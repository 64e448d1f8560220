package com.rsa.ims.authn.impl.aceagent;

import java.io.Serializable;

/**
 * This is a handle returned from the ace agent
 * 
 */
public final class IntHolder implements Serializable {

	/**
	 * Mutable out-parameter the native code writes an int into, such as the handle from SD_Init.
	 */
	private static final long serialVersionUID = 9009549990578875767L;
	
	public IntHolder(){
	}
	
	public IntHolder(int value){
		this.value = value;
	}
	
	public int value;
}
