/*
 * Defines audit action keys for the token issue, renew and validate events. Each key is a shared
 * constant built from a string key and a numeric id offset from START, with an annotated title and
 * a message template whose {0} is the user.
 */
package com.rsa.riat.core;

import com.rsa.common.Description;
import com.rsa.ims.logging.auditsys.AuthnActionKey;

public class STSAuthnActionKey extends AuthnActionKey {
	private static final long serialVersionUID = -6106913225052532480L;

	/**
	 * Base for the ids of these keys; the three events get 40001, 40002 and 40003.
	 */
	private static final int START = 40000;

    // issue event
    @Description(title = "STS Token issue", message="User “{0}” attempted to issue token")
    public static final STSAuthnActionKey STS_TOKEN_ISSUE_EVENT = new STSAuthnActionKey("STS_TOKEN_ISSUE_EVENT",
            START + 1);

    // renew event
    @Description(title = "STS Token renew", message="User “{0}” attempted to renew token")
    public static final STSAuthnActionKey STS_TOKEN_RENEW_EVENT = new STSAuthnActionKey("STS_TOKEN_RENEW_EVENT",
            START + 2);

    // validate event
    @Description(title = "STS Token validate", message="User “{0}” attempted to delegate token")
    public static final STSAuthnActionKey STS_TOKEN_VALIDATE_EVENT = new STSAuthnActionKey("STS_TOKEN_VALIDATE_EVENT",
            START + 3);




    // constructor
    protected STSAuthnActionKey(String key, int id) {
        // Passes the key and id unchanged to AuthnActionKey.
        super(key, id);
    }




}
