/*
 * Extends SystemActionKey for RADIUS system actions, passing each key string and integer hash to
 * the parent constructor.
 */
package com.rsa.authmgr.radius.common;

import com.rsa.ims.logging.auditsys.SystemActionKey;

public class RadiusSystemActionKey extends SystemActionKey {
	private static final long serialVersionUID = -5142318943725544304L;
	
    private static final int START = 29500;
    
    protected RadiusSystemActionKey(String key, int hash) {
		super(key, hash);
	}
	
}
