package com.rsa.authmgr.internal.admin.radius.impl;

/**
 * Isolated EJB Remote Target.
 */
public class IsolatedEJBRemoteTarget {
}
