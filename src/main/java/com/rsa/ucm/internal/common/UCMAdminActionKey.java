package com.rsa.ucm.internal.common;

import com.rsa.ims.logging.auditsys.AdminActionKey;

/**
 * The administrative actions of the credential manager, added to those of
 * AdminActionKey (they share its registry and id range, above the
 * authentication manager's).
 */
public class UCMAdminActionKey extends AdminActionKey {

    private static final long serialVersionUID = 1L;

    /** Base of this class's id range. */
    private static final int START = 12000;

    protected UCMAdminActionKey(String key, int id) {
        super(key, id);
    }

    /**
     * Its id is START + 1 = 12001; later keys here take the next free offsets so ids do not clash.
     */
    public static final AdminActionKey UCM_IDENTITY_SOURCE_RETRIEVE = new UCMAdminActionKey(
            "UCM_IDENTITY_SOURCE_RETRIEVE", START + 1);
}
