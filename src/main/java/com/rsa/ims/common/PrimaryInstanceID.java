/*
 * Holds one static GUID for the whole process: null until set stores one, which get then returns.
 */
package com.rsa.ims.common;

import com.rsa.common.GUID;

public class PrimaryInstanceID {
	private static GUID instanceID = null;
	
	private PrimaryInstanceID() {
		
	}
	
	public static void set(GUID id){
		instanceID = id;		
	}
	
	public static GUID get(){
		return instanceID;
	}


}
