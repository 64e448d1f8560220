package com.rsa.authmgr.internal.radius.sbr.xui;

/**
 * XUI Connection Manager: the operations that the authentication manager's callers use.
 */
public interface XUIConnectionManager {
    void removeXUIConnection();
    /**
     * Neither method here declares a checked exception.
     */
    XUIAccess getAccess();}
