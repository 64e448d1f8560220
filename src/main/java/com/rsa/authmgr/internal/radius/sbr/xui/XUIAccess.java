package com.rsa.authmgr.internal.radius.sbr.xui;

/**
 * XUI Access: the operations that the authentication manager's callers use.
 */
public interface XUIAccess {
    /**
     * update reports failure only through exceptions.
     */
    void update(String arg0, String arg1) throws com.rsa.common.DuplicateDataException, com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.ConcurrentUpdateException, com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
    String read(String arg0);
    /**
     * create reports its outcome as a boolean and declares no checked exception.
     */
    boolean create(String arg0, String arg1);}
