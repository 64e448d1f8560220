/*
 * Spring before-advice for realm deletion calls: rejects a null realm GUID, then runs every listed
 * advisor in order with the same method, arguments and target.
 */
package com.rsa.authmgr.internal.admin.common.impl;

import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;

import java.lang.reflect.Method;
import java.util.List;

import org.springframework.aop.MethodBeforeAdvice;

/**
 * Predelete advice for AMRealm Objects.
 */

public class AMRealmPreDeleteAdvice implements MethodBeforeAdvice {
    private static final String[] encodedStrings;
    /**
     * Must be set through setAdvisors before before() is called, since before() loops over it
     * directly.
     */
    private List<MethodBeforeAdvice> advisors;

    @Override
    public void before(Method method, Object[] args, Object target)
        throws Throwable {

        // The first argument must be a GUID; any other type fails here with ClassCastException.
        GUID realmID = (GUID) args[0];
        if (realmID == null) {
            throw new InvalidArgumentException(encodedStrings[1], encodedStrings[0]);
        }
        
        // An advisor that throws stops this loop, so later advisors do not run and the advised
        // call is blocked.
        for (MethodBeforeAdvice adv : this.advisors) {
            adv.before(method, args, target);
        }
    }

    /**
     * @param advisors the advisors to set
     */
    public void setAdvisors(List<MethodBeforeAdvice> advisors) {
        this.advisors = advisors;
    }
    

	// J-
	static {
		encodedStrings = new String[] {
			decodeString(decodeKey("")),
			decodeString(decodeKey(""))
		};
	}


	private static char[] decodeKey(String string) {
		char key[] = string.toCharArray();
		if (key.length < 2)
			key[0] ^= 'w';
		return key;
	}

	/**
	 * XORs each char in place with one of five constants picked by its index modulo 5, so the
	 * passed array changes too.
	 */
	private static String decodeString(char array1[]) {
		int j;
		char ac[];
		j = (ac = array1).length;
		for (int i = 0; i < j; i++) {
			char c = ac[i];
			switch (i % 5) {
				case 0 : // '\0'
					ac[i] = (char) (c ^ '>');
					break;

				case 1 : // '\001'
					ac[i] = (char) (c ^ 'Q');
					break;

				case 2 : // '\002'
					ac[i] = (char) (c ^ '\033');
					break;

				case 3 : // '\003'
					ac[i] = (char) (c ^ '*');
					break;

				default:
					ac[i] = (char) (c ^ 'w');
					break;
			}
		}

		return (new String(array1)).intern();
	}
// J+
}
