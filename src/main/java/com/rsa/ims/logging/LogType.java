package com.rsa.ims.logging;

/**
 * Declaration order fixes the ordinal values, so inserting or reordering constants changes them.
 */
public enum LogType {
    /**
     * The admin log.
     */
    ADMIN,
    /**
     * The runtime log.
     */
    RUNTIME,
    /**
     * The system log.
     */
    SYSTEM,
    /**
     * The clustering admin log.
     */
    CLU_ADMIN,
    /**
     * The clustering runtime log.
     */
    CLU_RUNTIME,
    /**
     * The clustering system log.
     */
    CLU_SYSTEM;
}
