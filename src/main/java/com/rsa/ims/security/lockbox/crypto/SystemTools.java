/*
 * Declares native methods that return the system fingerprint strings, transform a range of a byte
 * array into new bytes, and shut down a Unix socket server, plus an enum of reader modes.
 */
package com.rsa.ims.security.lockbox.crypto;

import com.rsa.ims.security.keymanager.sys.SystemFingerprintException;

public class SystemTools {

    public enum SysInfoReaderMode{
        testMode,
        Call,
        Socket,
        Fork
    }

    /**
     * Retrieve the system values used as the system fingerprint.
     */

    static native String[] getSSVS() throws SystemFingerprintException;

    static native String[] getSSVSEx() throws SystemFingerprintException;

    static native byte[] split(byte[] buff, int offset, int size);

    static native byte[] join(byte[] buff, int offset, int size);

    public static native int shutdownUnixSocketServer();
}
