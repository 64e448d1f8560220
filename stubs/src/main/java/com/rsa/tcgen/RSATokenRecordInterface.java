/*
 * Stand-in for the maker's token code generator library (com.rsa.tcgen), which
 * cannot be had: the record of a token that the generator reads to compute
 * token codes. Only the members that the project's implementations provide.
 */
package com.rsa.tcgen;

public interface RSATokenRecordInterface {

    /** The token's serial number. */
    String getSerialNumber() throws com.rsa.authmgr.internal.admin.filemgt.FileTooBigException, com.rsa.authmgr.internal.token.aes.exceptions.RSADataCorruptionException, com.rsa.authmgr.internal.admin.filemgt.FileNotReadableException;

    /** The algorithm identifier of the token. */
    int getAlgorithm() throws com.rsa.authmgr.internal.token.aes.exceptions.RSADataCorruptionException;

    /** The number of digits of a token code. */
    int getDigits();

    /** The number of seconds a token code is valid. */
    int getInterval();

    /** Whether the PIN is prefixed to the token code. */
    boolean getAddPIN();

    /** Whether the seeds are derived per application. */
    boolean getAppDerivedSeeds();

    /** The application id, when seeds are derived per application. */
    String getAppID();

    /** Whether the seeds are derived from time. */
    boolean isTimeDerivedSeeds();
}
