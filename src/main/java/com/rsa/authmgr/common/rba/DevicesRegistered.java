/*
 * Buckets registered devices into two states: none, or at least one.
 */
package com.rsa.authmgr.common.rba;

public enum DevicesRegistered {
    NONE,
    ONE_OR_MORE;
}
