/*
 * Holds one PIN reset status code for a software token and accepts only the codes registered in a
 * static lookup table. setStatus checks a code against that table and stores it, but only while
 * SoftTokenDeviceInfo.guardState is zero. The message strings for a rejection are built once, when
 * the class loads.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.common.InvalidArgumentException;

import java.util.HashMap;

/**
 * This represents PIN resetting status for software tokens
 */
public class TokenPINStatus {
	
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_WARN_INCOMPATIBLE_PIN_RESET = 1;

	/**
	 * Maps each allowed code to itself, so a null lookup means the code is not allowed.
	 */
	private static HashMap<Integer, Integer> validStatuses;

	private int status = STATUS_SUCCESS;
	
	public static boolean enabled=false;
	private static final String[] strings = new String[]
            {
               decodeString(toXorChars("")),
               decodeString(toXorChars(""))
            };

	
	static {
		validStatuses = new HashMap<Integer, Integer>();
		validStatuses.put(STATUS_SUCCESS, STATUS_SUCCESS);
		validStatuses.put(STATUS_WARN_INCOMPATIBLE_PIN_RESET, STATUS_WARN_INCOMPATIBLE_PIN_RESET);
	}
	
	public TokenPINStatus() {
		
	}
	
	
	/**
	 * When guardState is nonzero the call returns without checking or storing anything, so
	 * getStatus keeps returning the previous value.
	 */
	public void setStatus(int status) throws InvalidArgumentException {
		
		if(SoftTokenDeviceInfo.guardState == 0){

			// For example, 2 finds no entry and throws, while 1 is found and stored.
			if (validStatuses.get(status) == null) {
				throw new InvalidArgumentException(strings[1],strings[0]);
				// invalid PIN reset status.
			}

			this.status = status;
		}
		
	}
	
	public int getStatus() {
		return this.status;
	}


	private static char[] toXorChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length < 2) {
            ac[0] ^= 5;
        }
        return ac;
    }
	
	
	 /**
	  * Changes each char in place by XOR with a key picked from a cycle of five values by position
	  * modulo 5, then returns the interned string.
	  */
	 private static String decodeString(char[] ac) {
        int i = 0;
        for (int j = ac.length; i < j; i++) {
            char[] ac1 = ac;
            int k = i;
            char c = ac1[k];
            int l;
            switch (i % 5) {
            case 0: // '\0'
                l = 50;
                break;

            case 1: // '\001'
                l = 110;
                break;

            case 2: // '\002'
                l = 47;
                break;

            case 3: // '\003'
                l = 54;
                break;

            default:
                l = 5;
                break;
            }
            ac1[k] = (char) (c ^ l);
        }

        return new String(ac).intern();
    } 
 


}
