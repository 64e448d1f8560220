package com.rsa.authmgr.internal.common;

import com.rsa.ims.logging.auditsys.AuthnActionKey;

/**
 * The authentication actions of the authentication manager, added to those of AuthnActionKey
 * (they share its registry, so a name here must not repeat one there; the keys that
 * AuthnActionKey already holds are reached through it).
 */
public class AMAuthnActionKey extends AuthnActionKey {

    /**
     * Kept fixed so serialized keys stay readable after the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    /** Base of this class's id range, above the ids of AuthnActionKey. */
    private static final int START = 14000;

    protected AMAuthnActionKey(String key, int id) {
        super(key, id);
    }

    /**
     * Id 14001. Further keys take START + 2 onward and must not reuse an id.
     */
    public static final AuthnActionKey AUTHN_ARTIFACT_GENERATION = new AMAuthnActionKey("AUTHN_ARTIFACT_GENERATION", START + 1);
}
