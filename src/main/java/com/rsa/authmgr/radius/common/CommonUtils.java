/*
 * Converts GUID objects to their typed string form and back, returning null for null input;
 * parsing can throw GUID.UnknownGUIDTypeException.
 */
package com.rsa.authmgr.radius.common;

import com.rsa.common.GUID;

public class CommonUtils {

    public static String convertGuidToString(GUID guid) {
        if (guid == null)
            return null;
        else
            return guid.getTypedGuid();
    }

    public static GUID convertStringToGuid(String guid)
            throws GUID.UnknownGUIDTypeException {
        if (guid == null)
            return null;
        else
            return GUID.parse2(guid);
    }
}
