package com.rsa.authmgr.internal.util;

import java.util.Locale;

/**
 * The operating system this JVM runs on.
 */
public final class OSUtil {

    /**
     * The default "" avoids a null when the property is missing. The English locale keeps
     * lowercasing stable: under a Turkish locale "WINDOWS" would lowercase to a dotless i.
     */
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);

    public static final boolean IS_WINDOWS = OS_NAME.startsWith("windows");

    public static final boolean IS_LINUX = OS_NAME.startsWith("linux");

    /**
     * A substring test, so both "amd64" and "aarch64" count as 64-bit.
     */
    public static final boolean IS_64_BIT = System.getProperty("os.arch", "").contains("64");

    private OSUtil() {
    }
}
