package com.rsa.authmgr.internal.admin.radius.impl;

/**
 * EJB Remote Target.
 */
public abstract class EJBRemoteTarget {
}
