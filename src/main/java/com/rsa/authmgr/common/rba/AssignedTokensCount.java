/*
 * Buckets an assigned-token count into two states: none, or one or more.
 */
package com.rsa.authmgr.common.rba;

public enum AssignedTokensCount {
    NONE,
    ONE_OR_MORE;
}
