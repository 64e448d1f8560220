package com.rsa.authmgr.internal.radius.local.operations;

import com.rsa.common.GUID;

/**
 * Post Promotion Administration: the operations that the authentication manager's callers use.
 */
public interface PostPromotionAdministration {
    /**
     * Declares six checked exceptions, so every caller must catch or declare each one.
     */
    void finishPromotion(GUID arg0) throws com.rsa.common.ConcurrentUpdateException, com.rsa.common.DataNotFoundException, com.rsa.common.DuplicateDataException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException, com.rsa.common.ObjectInUseException;}
