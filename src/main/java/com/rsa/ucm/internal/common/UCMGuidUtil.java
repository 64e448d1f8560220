package com.rsa.ucm.internal.common;

import com.rsa.ims.common.IMSGUID;

/**
 * GUID strings as the credential manager receives them: typed ("ims.&lt;id&gt;") or
 * plain ids.
 */
public final class UCMGuidUtil {

    private UCMGuidUtil() {
    }

    /** The typed form of a GUID string; a plain id is taken as an identity-core GUID. */
    public static String guidToTypedGuid(String guid) {
        // Null returns null; a string with any dot, as in "ims.<id>", is taken as typed and
        // returned unchanged.
        if (guid == null || guid.indexOf('.') >= 0) {
            return guid;
        }
        return new IMSGUID(guid).getTypedGuid();
    }
}
