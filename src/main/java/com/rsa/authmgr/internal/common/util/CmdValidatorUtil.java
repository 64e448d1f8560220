package com.rsa.authmgr.internal.common.util;

import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;

/**
 * Checks of the values that commands carry, failing with the command layer's
 * InvalidArgumentException.
 */
public final class CmdValidatorUtil {

    private CmdValidatorUtil() {
    }

    /**
     * Parses a required GUID string.
     *
     * @param guid the typed GUID string
     * @param name what the GUID names, for the message
     */
    public static GUID guidParse(String guid, String name) throws InvalidArgumentException {
        // Null, empty and whitespace-only strings are all "missing". The trim serves only this
        // check; the untrimmed string goes to GUID.parse.
        if (guid == null || guid.trim().length() == 0) {
            throw new InvalidArgumentException(name + " GUID is required", "INVALID_GUID", name);
        }
        try {
            return GUID.parse(guid);
        } catch (GUID.UnknownGUIDTypeException e) {
            // Keeps the cause. Missing and malformed both use "INVALID_GUID", so callers cannot
            // tell them apart by code.
            throw new InvalidArgumentException("Invalid " + name + " GUID: " + guid, "INVALID_GUID", e, name);
        }
    }

    /** Checks that a required list holds at least one value. */
    public static void validateList(String[] values, String name) throws InvalidArgumentException {
        // Only null or empty is rejected; null elements inside the array pass.
        if (values == null || values.length == 0) {
            throw new InvalidArgumentException("At least one " + name + " is required", "INVALID_ARGUMENT", name);
        }
    }
}
